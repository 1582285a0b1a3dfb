// Stand-in for Firebase Cloud Messaging's message: the data map and the message type that the
// messaging host hands to FirebaseMessagingService.onMessageReceived.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final String messageType;
    private final Map<String, String> data;

    /**
     * The real class is built through RemoteMessage.Builder.
     */
    public RemoteMessage(String messageType, Map<String, String> data) {
        this.messageType = messageType;
        this.data = Collections.unmodifiableMap(new HashMap<>(data));
    }

    public String getMessageType() {
        return messageType;
    }

    public Map<String, String> getData() {
        return data;
    }
}
