package net.mivanor.model.api.memo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A memo sent to some users; start and end are in seconds, the other texts are ready to show.
 */
public class Memo {

    @SerializedName("_id")
    private String id;

    @SerializedName("users")
    private List<String> users;

    /**
     * Seconds, as in every response; createMemo and updateMemo take milliseconds, so multiply by
     * 1000.
     */
    @SerializedName("start")
    private long start;

    @SerializedName("end")
    private long end;

    @SerializedName("comments")
    private String comments;

    /**
     * displayDay, sentTo and author are shown as they come; nothing here formats them.
     */
    @SerializedName("displayDay")
    private String displayDay;

    @SerializedName("sentTo")
    private String sentTo;

    @SerializedName("author")
    private String author;

    @SerializedName("editable")
    private boolean editable;

    public String getId() {
        return id;
    }

    /**
     * Ids of the users the memo was sent to.
     */
    public List<String> getUsers() {
        // May be null if the reply has no "users" key.
        return users;
    }

    public long getStart() {
        return start;
    }

    public String getComments() {
        return comments;
    }

    public String getDisplayDay() {
        return displayDay;
    }

    public String getSentTo() {
        return sentTo;
    }

    public String getAuthor() {
        return author;
    }

    public boolean isEditable() {
        return editable;
    }
}
