package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;

/**
 * Stand-in for Google Play Services' GoogleCloudMessaging (the service is not served here):
 * registration returns a token made from the sender id.
 */
public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private static final GoogleCloudMessaging INSTANCE = new GoogleCloudMessaging();

    public static GoogleCloudMessaging getInstance(final Context context) {
        return INSTANCE;
    }

    public String register(final String... senderIds) throws IOException {
        return "gcm-token-" + String.join(",", senderIds);
    }

    /** null unless the intent is a received message; then its "message_type" extra, or "gcm". */
    public String getMessageType(final Intent intent) {
        if (!"com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
            return null;
        }
        final String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
