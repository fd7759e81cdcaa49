// Part of the stand-in for the CameraFragment library (see CameraFragmentApi, which stands in for the
// device's camera); written from what CaptureActivity's layout and binding need.
package com.github.florent37.camerafragment.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.github.florent37.camerafragment.CameraFragmentApi;

/**
 * The shutter: a white circle marked "Shoot" for photos, a red one marked "Rec" for video.
 */
public class RecordButton extends CaptureControlView {

    public RecordButton(Context context) {
        this(context, null);
    }

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs, true);
        displayMediaAction(CameraFragmentApi.MEDIA_ACTION_PHOTO);
    }

    /** @param mediaAction CameraFragmentApi.MEDIA_ACTION_PHOTO or MEDIA_ACTION_VIDEO */
    public void displayMediaAction(int mediaAction) {
        if (mediaAction == CameraFragmentApi.MEDIA_ACTION_VIDEO) {
            display("Rec", 0xFFD32F2F, 0xFFFFFFFF);
        } else {
            display("Shoot", 0xFFFFFFFF, 0xFF212121);
        }
    }
}
