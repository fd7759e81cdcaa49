/*
 * Notification settings model. The per-platform lists under "ios" and "android" are untyped
 * Objects, so Gson keeps whatever JSON they hold. A Count of counters sits alongside them.
 */
package net.mivanor.model.api.login;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NotificationsSettings {

    @SerializedName("ios")
    private List<Object> ios;

    @SerializedName("android")
    private List<Object> android;

    @SerializedName("count")
    private Count count;

    public List<Object> getAndroid() {
        return android;
    }

    public Count getCount() {
        return count;
    }

    public List<Object> getIos() {
        return ios;
    }
}
