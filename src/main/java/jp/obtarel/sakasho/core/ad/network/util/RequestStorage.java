/*
 * Wraps RequestDatabaseHelper, assigning each request a priority from its type and forwarding
 * queue reads, writes and deletes. "bank" maps to 0, "analytics" to 1 and any other type to 2.
 * Because reads return the lowest number first, bank requests come out first. A one-permit
 * semaphore offers callers a non-blocking read lock, which this class never takes itself.
 */
package jp.obtarel.sakasho.core.ad.network.util;

import android.content.Context;

import java.util.concurrent.Semaphore;

import jp.obtarel.sakasho.core.ad.network.HttpRequest;

public class RequestStorage {
    
    private RequestDatabaseHelper dbHelper;
    
    /**
     * One permit. releaseReadLock does not check who holds it, and Semaphore lets an extra release
     * raise the count above one.
     */
    private Semaphore readLock = new Semaphore(1);
    
    public RequestStorage(Context context, RequestDatabaseHelper helper) {
        // A null helper makes this storage create its own.
        if (helper == null) dbHelper = new RequestDatabaseHelper(context);
        else dbHelper = helper;
    }
    
    public boolean tryAcquireReadLock() {
        // Returns false at once if the permit is taken, without waiting.
        return readLock.tryAcquire(1);
    }
    
    public void releaseReadLock() {
        readLock.release();
    }
    
    private int getPriority(String type) {
        int priority;
        if ("bank".equals(type))
            priority = 0;
        else if ("analytics".equals(type))
            priority = 1;
        else
            priority = 2;
        return priority;
    }
    
    public void updateDatabase(final String type) {
        // Each call starts a new thread. The helper's synchronized methods order the merge with
        // other database access.
        new Thread(new Runnable() {
            @Override
            public void run() {
                dbHelper.updateIfNecessary(type);
            }
        }).start();
    }

    public void addRequest(String type, HttpRequest value) {
        // -1 is a placeholder. putRecord overwrites it with the inserted row id.
        RequestRecord rr = new RequestRecord(-1, getPriority(type), type, value);
        dbHelper.putRecord(rr);
    }
    
    /**
     * Convenience.
     */
    public void addRequest(String type, String value) {
        // The string is stored as given, without serialization.
        RequestRecord rr = new RequestRecord(-1, getPriority(type), type, value);
        dbHelper.putRecord(rr);
    }
    
    public void appendToOrInsertRecordPayload(String type, String packedPayload, int maxPackedLength) {
        dbHelper.appendToOrInsertRecordPayload(type, packedPayload, maxPackedLength);
    }
    
    public RequestRecord getRequest() {
        RequestRecord highestPriority = dbHelper.getHighestPriorityRecord();
        
        return highestPriority;
    }
    
    public RequestRecord getNextRequest() {
        RequestRecord nextHighestPriority = dbHelper.getNextHighestPriorityRecord();
        
        return nextHighestPriority;
    }


    public void deleteRequest(int requestId) {
        dbHelper.deleteRecord(requestId);
    }
    
    public void deleteRequest(RequestRecord request) {
        deleteRequest(request.getId());
    }

    public void purge() {
    }
    
    public void closeDatabase() {
        dbHelper.close();
    }
}
