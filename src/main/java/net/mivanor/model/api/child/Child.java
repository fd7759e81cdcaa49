/*
 * Gson data model for one child record as the server sends it. Fields are bound to JSON keys
 * through @SerializedName and exposed only through getters, so a Child is filled solely by Gson.
 * toJson and fromJson round-trip the whole object through a new Gson instance, and getFullName
 * builds a display name from the two name fields. Connections and pending connections are both
 * lists of ChildConnectionsIdItem wrappers, each holding a nested ConnectionsIdItem.
 */
package net.mivanor.model.api.child;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import net.mivanor.model.api.DailyEmail;
import net.mivanor.model.api.Notifications;
import net.mivanor.model.api.dashboard.Primary;
import net.mivanor.model.api.event.Event;

public class Child {

    @SerializedName("enabled")
    private boolean enabled;

    @SerializedName("dailyEmail")
    private DailyEmail dailyEmail;

    @SerializedName("noteCount")
    private int noteCount;

    @SerializedName("latestNote")
    private Event latestNote;

    @SerializedName("created")
    private String created;

    /**
     * Bound to the server's "__v" key and exposed through getV.
     */
    @SerializedName("__v")
    private int version;

    /**
     * Same element type as connections; the two lists differ only in their JSON key.
     */
    @SerializedName("pending_connections")
    private List<ChildConnectionsIdItem> pendingConnections;

    @SerializedName("sex")
    private String sex;

    @SerializedName("last_name")
    private String lastName;

    @SerializedName("_id")
    private String id;

    @SerializedName("first_name")
    private String firstName;

    @SerializedName("connections")
    private List<ChildConnectionsIdItem> connections;

    @SerializedName("notifications")
    private Notifications notifications;

    @SerializedName("primary")
    private Primary primary;

    @SerializedName("thumb")
    private String thumb;

    @SerializedName("image")
    private String image;

    public boolean isEnabled() {
        return enabled;
    }

    public DailyEmail getDailyEmail() {
        return dailyEmail;
    }

    public int getNoteCount() {
        return noteCount;
    }

    public Event getLatestNote() {
        return latestNote;
    }

    public String getCreated() {
        return created;
    }

    public List<ChildConnectionsIdItem> getPendingConnections() {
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

    public List<ChildConnectionsIdItem> getConnections() {
        return connections;
    }

    public Notifications getNotifications() {
        return notifications;
    }

    public Primary getPrimary() {
        return primary;
    }

    /**
     * Leaves out enabled, dailyEmail, thumb and image, and labels each value with its JSON key
     * rather than the Java field name.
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
        return gson.toJson(this, Child.class);
    }

    /**
     * Returns null for null input and for malformed JSON, printing the stack trace in the second
     * case, so callers must check for null instead of catching an exception.
     */
    public static Child fromJson(String json) {
        if (json == null) {
            return null;
        }
        try {
            Gson gson = new Gson();
            return gson.fromJson(json, Child.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Joins the non-empty parts with one space: first "Sam" and last null give "Sam", null and
     * "Park" give "Park", both give "Sam Park", and neither gives the empty string, never null.
     */
    public String getFullName() {
        String name = "";
        if (!TextUtils.isEmpty(firstName)) {
            name += firstName;
        }
        if (!TextUtils.isEmpty(lastName)) {
            // The separator is added only when a first name is already present, so a lone last
            // name gets no leading space.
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
