package net.mivanor.model.api;

import com.google.gson.annotations.SerializedName;

/**
 * A child's daily e-mail setting: whether it is sent, and the time as four digits "HHMM".
 */
public class DailyEmail {

    @SerializedName("enabled")
    private boolean enabled;

    @SerializedName("time")
    private String time;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getTime() {
        return time;
    }

    /**
     * Sent as the dailyEmail[time] part of createChild and updateChild; the "HHMM" form is not
     * checked here.
     */
    public void setTime(String time) {
        this.time = time;
    }
}
