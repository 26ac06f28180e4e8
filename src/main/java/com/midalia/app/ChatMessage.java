package com.midalia.app;

/**
 * type holds one of the four constants below. For image types, message carries the image path, URL
 * or content Uri.
 */
public class ChatMessage {
    public String message;
    public String time;
    public String senderName;
    public int    type; // TYPE_SENT, TYPE_SENT_IMAGE, TYPE_RECEIVED, TYPE_RECEIVED_IMAGE
    public String imageUri; // Only set for image types

    public static final int TYPE_SENT           = 1;
    public static final int TYPE_RECEIVED        = 2;
    public static final int TYPE_SENT_IMAGE      = 3;
    public static final int TYPE_RECEIVED_IMAGE  = 4;

    public ChatMessage(String message, String time, String senderName, int type) {
        this.message    = message;
        this.time       = time;
        this.senderName = senderName;
        this.type       = type;
        // Store the URI/URL if it's an image type
        if (type == TYPE_SENT_IMAGE || type == TYPE_RECEIVED_IMAGE) {
            this.imageUri = message;
        }
    }
}
