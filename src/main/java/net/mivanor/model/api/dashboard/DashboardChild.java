/*
 * Gson model of a child entry in the dashboard response, close to Child but with flat
 * ConnectionsItem lists and without the enabled and dailyEmail fields. fromJson and toJson
 * round-trip it through a new Gson instance, and getFullName builds the display name from the two
 * name fields.
 */
package net.mivanor.model.api.dashboard;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import net.mivanor.model.api.Notifications;
import net.mivanor.model.api.event.Event;

public class DashboardChild {

    /**
     * Bound to lowercase "notecount", unlike Child's "noteCount"; if the payload uses another
     * spelling the key is not matched and the count stays 0.
     */
    @SerializedName("notecount")
    private int noteCount;

    @SerializedName("latestNote")
    private Event latestNote;

    @SerializedName("created")
    private String created;

    /**
     * Bound to the "__v" key and exposed through getV.
     */
    @SerializedName("__v")
    private int version;

    /**
     * Entries are ConnectionsItem, so each connection id arrives as a string; the getter returns
     * this same list, so changes made by callers affect this object.
     */
    @SerializedName("pending_connections")
    private List<ConnectionsItem> pendingConnections;

    @SerializedName("sex")
    private String sex;

    @SerializedName("last_name")
    private String lastName;

    @SerializedName("_id")
    private String id;

    @SerializedName("first_name")
    private String firstName;

    @SerializedName("connections")
    private List<ConnectionsItem> connections;

    @SerializedName("notifications")
    private Notifications notifications;

    @SerializedName("primary")
    private Primary primary;

    @SerializedName("thumb")
    private String thumb;

    @SerializedName("image")
    private String image;

    public int getNoteCount() {
        return noteCount;
    }

    public Event getLatestNote() {
        return latestNote;
    }

    public String getCreated() {
        return created;
    }

    public List<ConnectionsItem> getPendingConnections() {
        return pendingConnections;
    }

    public String getSex() {
        return sex;
    }

    public int getV() {
        return version;
    }

    public String getLastName() {
        return lastName;
    }

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public List<ConnectionsItem> getConnections() {
        return connections;
    }

    public Notifications getNotifications() {
        return notifications;
    }

    public Primary getPrimary() {
        return primary;
    }

    /**
     * Labelled "ChildrenItem" and leaves out thumb and image.
     */
    @Override
    public String toString() {
        return
                "ChildrenItem{" +
                        "noteCount = '" + noteCount + '\'' +
                        ",latestNote = '" + latestNote + '\'' +
                        ",created = '" + created + '\'' +
                        ",pending_connections = '" + pendingConnections + '\'' +
                        ",sex = '" + sex + '\'' +
                        ",__v = '" + version + '\'' +
                        ",last_name = '" + lastName + '\'' +
                        ",_id = '" + id + '\'' +
                        ",first_name = '" + firstName + '\'' +
                        ",connections = '" + connections + '\'' +
                        ",notifications = '" + notifications + '\'' +
                        ",primary = '" + primary + '\'' +
                        "}";
    }

    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this, DashboardChild.class);
    }

    /**
     * Null input and malformed JSON both return null after printing the stack trace; no exception
     * reaches the caller.
     */
    public static DashboardChild fromJson(String json) {
        if (json == null) {
            return null;
        }
        try {
            Gson gson = new Gson();
            return gson.fromJson(json, DashboardChild.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same joining rule as Child.getFullName: one space only between two non-empty parts, and ""
     * when both are empty.
     */
    public String getFullName() {
        String name = "";
        if (!TextUtils.isEmpty(firstName)) {
            name += firstName;
        }
        if (!TextUtils.isEmpty(lastName)) {
            if (name.length() > 0) {
                name += " ";
            }
            name += lastName;
        }
        return name;
    }

    public String getThumb() {
        return thumb;
    }

    public String getImage() {
        return image;
    }
}
