/*
 * Holds one queue row: id, priority, type and a payload kept as a serialized string. HttpRequest
 * payloads are serialized with ObjectSerializer when set and deserialized on each getPayload call.
 * getSerializedPayload returns the stored string unchanged, for database writes.
 */
package jp.obtarel.sakasho.core.ad.network.util;

import jp.obtarel.sakasho.core.ad.network.HttpRequest;

import unnamed.ObjectSerializer;

public class RequestRecord {
    private int id;
    private int priority;
    private String type;
    private String payload;
    
    public RequestRecord(int id, int priority, String type, HttpRequest payload) {
        this.id = id;
        this.priority = priority;
        this.type = type;
        // A null request leaves the payload null.
        if (payload != null) {
            this.payload = ObjectSerializer.serialize(payload);
        }
    }
    
    public RequestRecord(int id, int priority, String type, String payload) {
        this.id = id;
        this.priority = priority;
        this.type = type;
        this.payload = payload;
    }
    
    /**
     * The id stays 0 until setId is called, which putRecord does after inserting.
     */
    public RequestRecord(int priority, String type, String payload) {
        this.priority = priority;
        this.type = type;
        this.payload = payload;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public HttpRequest getPayload() {
        // Deserializes a new object on every call, so changes to it are not kept in this record.
        return payload == null ? null : (HttpRequest)ObjectSerializer.deserialize(payload);
    }
    
    public String getSerializedPayload() {
        return payload;
    }

    public void setPayload(HttpRequest payload) {
        // Null is ignored and the previous payload is kept.
        if (payload != null) {
            this.payload = ObjectSerializer.serialize(payload);
        }
    }
}
