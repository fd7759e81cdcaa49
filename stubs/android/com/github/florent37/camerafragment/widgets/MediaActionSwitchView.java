// Part of the stand-in for the CameraFragment library (see CameraFragmentApi, which stands in for the
// device's camera); written from what CaptureActivity's layout and binding need.
package com.github.florent37.camerafragment.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.github.florent37.camerafragment.CameraFragmentApi;

/**
 * The photo/video control, naming the current action: a teal pill for photo, an orange one for
 * video.
 */
public class MediaActionSwitchView extends CaptureControlView {

    public MediaActionSwitchView(Context context) {
        this(context, null);
    }

    public MediaActionSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs, false);
        displayMediaAction(CameraFragmentApi.MEDIA_ACTION_PHOTO);
    }

    /** @param mediaAction CameraFragmentApi.MEDIA_ACTION_PHOTO or MEDIA_ACTION_VIDEO */
    public void displayMediaAction(int mediaAction) {
        if (mediaAction == CameraFragmentApi.MEDIA_ACTION_VIDEO) {
            display("Video", 0xFFE64A19, 0xFFFFFFFF);
        } else {
            display("Photo", 0xFF00897B, 0xFFFFFFFF);
        }
    }
}
