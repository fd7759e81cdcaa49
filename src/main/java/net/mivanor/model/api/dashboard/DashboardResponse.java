/*
 * Gson model of the dashboard payload: the list of children with their summaries, a Timestamps
 * object and a memos count.
 */
package net.mivanor.model.api.dashboard;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@SuppressWarnings("unused")
public class DashboardResponse {

    @SerializedName("children")
    private List<DashboardChild> children;

    @SerializedName("timestamps")
    private Timestamps timestamps;

    /**
     * Primitive int, so it reads 0 when the key is absent from the JSON.
     */
    @SerializedName("memos")
    private int memos;

    public List<DashboardChild> getChildren() {
        return children;
    }

    public Timestamps getTimestamps() {
        return timestamps;
    }

    public int getMemos() {
        return memos;
    }

    @Override
    public String toString() {
        return
                "DashboardResponse{" +
                        "children = '" + children + '\'' +
                        ",timestamps = '" + timestamps + '\'' +
                        ",memos = '" + memos + '\'' +
                        "}";
    }
}
