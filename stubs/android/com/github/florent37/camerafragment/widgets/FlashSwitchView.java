// Part of the stand-in for the CameraFragment library (see CameraFragmentApi, which stands in for the
// device's camera); written from what CaptureActivity's layout and binding need.
package com.github.florent37.camerafragment.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.github.florent37.camerafragment.CameraFragmentApi;

/**
 * The flash mode control: an amber pill for auto and on, a grey one for off.
 */
public class FlashSwitchView extends CaptureControlView {

    public FlashSwitchView(Context context) {
        this(context, null);
    }

    public FlashSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs, false);
        displayFlashMode(CameraFragmentApi.FLASH_MODE_AUTO);
    }

    /** @param flashMode one of CameraFragmentApi's FLASH_MODE_* values */
    public void displayFlashMode(int flashMode) {
        if (flashMode == CameraFragmentApi.FLASH_MODE_OFF) {
            display("Flash off", 0xFF616161, 0xFFFFFFFF);
        } else {
            display(flashMode == CameraFragmentApi.FLASH_MODE_ON ? "Flash on" : "Flash auto",
                    0xFFFFC107, 0xFF212121);
        }
    }
}
