/*
 * Gson model of three integer counters read from "memo", "connection" and "event". A missing key
 * leaves its counter at 0.
 */
package net.mivanor.model.api.login;

import com.google.gson.annotations.SerializedName;

public class Count {

    @SerializedName("memo")
    private int memo;

    @SerializedName("connection")
    private int connection;

    @SerializedName("event")
    private int event;

    public int getMemo() {
        return memo;
    }

    public int getConnection() {
        return connection;
    }

    public int getEvent() {
        return event;
    }
}
