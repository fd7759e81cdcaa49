/*
 * Settings wrapper whose only content is the notification settings read from "notifications".
 */
package net.mivanor.model.api.login;

import com.google.gson.annotations.SerializedName;

public class Settings {

    @SerializedName("notifications")
    private NotificationsSettings notifications;

    public NotificationsSettings getNotifications() {
        return notifications;
    }
}
