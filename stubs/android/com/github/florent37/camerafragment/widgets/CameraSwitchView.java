// Part of the stand-in for the CameraFragment library (see CameraFragmentApi, which stands in for the
// device's camera); written from what CaptureActivity's layout and binding need.
package com.github.florent37.camerafragment.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.github.florent37.camerafragment.CameraFragmentApi;

/**
 * The front/back camera control: a blue pill for the back camera, a purple one for the front.
 */
public class CameraSwitchView extends CaptureControlView {

    public CameraSwitchView(Context context) {
        this(context, null);
    }

    public CameraSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs, false);
        displayCameraFace(CameraFragmentApi.CAMERA_FACE_BACK);
    }

    /** @param cameraFace CameraFragmentApi.CAMERA_FACE_BACK or CAMERA_FACE_FRONT */
    public void displayCameraFace(int cameraFace) {
        if (cameraFace == CameraFragmentApi.CAMERA_FACE_FRONT) {
            display("Front camera", 0xFF7B1FA2, 0xFFFFFFFF);
        } else {
            display("Back camera", 0xFF1976D2, 0xFFFFFFFF);
        }
    }
}
