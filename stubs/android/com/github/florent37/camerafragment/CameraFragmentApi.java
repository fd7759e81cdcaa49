// Stands in for the device's camera, as the CameraFragment library (com.github.florent37.camerafragment,
// not served by any registry) would drive it. There is no camera here: the state is only remembered, and a
// capture writes a placeholder file. Written from what net.mivanor.activities.capture.CaptureActivity needs.
package com.github.florent37.camerafragment;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.appcompat.app.AlertDialog;

import com.github.florent37.camerafragment.listeners.CameraFragmentResultListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A camera with a front/back face, a flash mode, a photo/video action and a photo size. Taking a photo
 * writes a JPEG of one solid colour (green for the back face, purple for the front one) in the size chosen
 * in the settings dialog; recording a video writes a small placeholder file with an .mp4 name. The
 * listener hears of the file at once.
 */
public class CameraFragmentApi {

    public static final int CAMERA_FACE_BACK = 0;
    public static final int CAMERA_FACE_FRONT = 1;

    public static final int FLASH_MODE_AUTO = 0;
    public static final int FLASH_MODE_ON = 1;
    public static final int FLASH_MODE_OFF = 2;

    public static final int MEDIA_ACTION_PHOTO = 0;
    public static final int MEDIA_ACTION_VIDEO = 1;

    /** The photo sizes (width, height) the settings dialog offers; the first is the default. */
    private static final int[][] PHOTO_SIZES = {{480, 640}, {720, 960}, {960, 1280}};

    /** An MP4 "ftyp" box (brand isom), so the placeholder starts like an MP4 file. */
    private static final byte[] VIDEO_PLACEHOLDER = {
            0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
            'i', 's', 'o', 'm', 'm', 'p', '4', '1'};

    private int cameraFace = CAMERA_FACE_BACK;
    private int flashMode = FLASH_MODE_AUTO;
    private int mediaAction;
    private int photoSize;
    private final Context context;

    /**
     * @param context     the screen the settings dialog shows on
     * @param mediaAction MEDIA_ACTION_PHOTO or MEDIA_ACTION_VIDEO
     */
    public CameraFragmentApi(Context context, int mediaAction) {
        this.context = context;
        this.mediaAction = mediaAction;
    }

    /** A single-choice dialog of the photo sizes; a choice closes it and sizes the next photo. */
    public void openSettingDialog() {
        String[] labels = new String[PHOTO_SIZES.length];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = PHOTO_SIZES[i][0] + " x " + PHOTO_SIZES[i][1];
        }
        new AlertDialog.Builder(context)
                .setTitle("Photo size")
                .setSingleChoiceItems(labels, photoSize, (dialog, which) -> {
                    photoSize = which;
                    dialog.dismiss();
                })
                .show();
    }

    public void switchCameraTypeFrontBack() {
        cameraFace = cameraFace == CAMERA_FACE_BACK ? CAMERA_FACE_FRONT : CAMERA_FACE_BACK;
    }

    /** Auto, then on, then off, then auto again. */
    public void toggleFlashMode() {
        flashMode = (flashMode + 1) % 3;
    }

    public void switchActionPhotoVideo() {
        mediaAction = mediaAction == MEDIA_ACTION_PHOTO ? MEDIA_ACTION_VIDEO : MEDIA_ACTION_PHOTO;
    }

    public int getCameraFace() {
        return cameraFace;
    }

    public int getFlashMode() {
        return flashMode;
    }

    public int getMediaAction() {
        return mediaAction;
    }

    /**
     * Writes directoryPath/fileName plus ".jpg" (photo) or ".mp4" (video) and passes its absolute
     * path to the listener.
     */
    public void takePhotoOrCaptureVideo(CameraFragmentResultListener listener, String directoryPath,
                                        String fileName) throws IOException {
        if (mediaAction == MEDIA_ACTION_PHOTO) {
            File file = new File(directoryPath, fileName + ".jpg");
            Bitmap bitmap = Bitmap.createBitmap(PHOTO_SIZES[photoSize][0], PHOTO_SIZES[photoSize][1],
                    Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(cameraFace == CAMERA_FACE_BACK ? 0xFF43A047 : 0xFF8E24AA);
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                bitmap.recycle();
            }
            listener.onPhotoTaken(file.getAbsolutePath());
        } else {
            // One call writes the whole video; the library's camera starts recording on one call
            // and reports the file when a second call stops it.
            File file = new File(directoryPath, fileName + ".mp4");
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(VIDEO_PLACEHOLDER);
            }
            listener.onVideoRecorded(file.getAbsolutePath());
        }
    }
}
