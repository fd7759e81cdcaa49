/*
 * Gson model of one reply, holding the reply text, author, thumbnail, "_id" identifier and time.
 * Each value is stored exactly as the string the JSON supplies.
 */
package net.mivanor.model.api.event;

import com.google.gson.annotations.SerializedName;

public class Reply {
    @SerializedName("reply")
    private String reply;

    @SerializedName("author")
    private String author;

    @SerializedName("thumb")
    private String thumb;

    @SerializedName("_id")
    private String id;

    /**
     * Kept as a raw string, with no date parsing done here.
     */
    @SerializedName("time")
    private String time;

    public String getThumb() {
        return thumb;
    }

    public String getAuthor() {
        return author;
    }

    public String getId() {
        return id;
    }

    public String getTime() {
        return time;
    }

    public String getReply() {
        return reply;
    }
}
