package net.mivanor.model.api.dashboard;

import com.google.gson.annotations.SerializedName;

/**
 * Start and end of the dashboard's current day, in seconds.
 */
public class Timestamps {

    /**
     * Seconds; requests take milliseconds, so multiply by 1000 before sending either value back.
     */
    @SerializedName("start")
    private long start;

    @SerializedName("end")
    private long end;

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }
}
