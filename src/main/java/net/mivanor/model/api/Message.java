package net.mivanor.model.api;

import com.google.gson.annotations.SerializedName;

/**
 * A server message: a title, the text, and whether it reports success. The server may also send a
 * bare string, which becomes a failed message with an empty title (see Message(String)).
 */
public class Message {

    @SerializedName("title")
    private String title;

    @SerializedName("message")
    private String message;

    @SerializedName("success")
    private boolean success;

    public Message() {
    }

    /**
     * A bare-string message. The title is empty rather than null, because
     * NotificationHelper.alert shows nothing for a null title; the dialog then shows the text alone.
     */
    public Message(String message) {
        // Empty, not null, so the alert still shows, with the text alone.
        this.title = "";
        this.message = message;
        // A bare string always counts as a failure, whatever its text says.
        this.success = false;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    /**
     * False unless the reply sets it.
     */
    public boolean isSuccess() {
        return success;
    }
}
