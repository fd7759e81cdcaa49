/*
 * Gson model of one media attachment, holding image, video and thumbnail strings plus an "_id"
 * identifier. Event keeps a list of these, and any key absent from the JSON leaves its field null.
 */
package net.mivanor.model.api.event;

import com.google.gson.annotations.SerializedName;

public class MediaResponseItem {
    @SerializedName("image")
    private String image;

    @SerializedName("video")
    private String video;

    @SerializedName("thumb")
    private String thumb;

    @SerializedName("_id")
    private String id;

    public String getImage() {
        return image;
    }

    public String getThumb() {
        return thumb;
    }

    public String getId() {
        return id;
    }

    public String getVideo() {
        return video;
    }
}
