// Part of the stand-in for the device's camera (see CameraFragmentApi); replaces the CameraFragment
// library's result listener, written from what CaptureActivity needs.
package com.github.florent37.camerafragment.listeners;

/**
 * Hears of the file a capture wrote.
 */
public interface CameraFragmentResultListener {

    void onPhotoTaken(String filePath);

    void onVideoRecorded(String filePath);
}
