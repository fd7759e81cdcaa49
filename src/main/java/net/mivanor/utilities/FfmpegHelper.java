/*
 * Lazily created singleton that exposes a load status for ffmpeg. initInstance creates it with a
 * context and must run before getInstance, which otherwise throws a RuntimeException.
 */
package net.mivanor.utilities;

import android.content.Context;

public class FfmpegHelper {
    public enum FfmpegStatus {
        LOADING,
        SUCCESS,
        FAILURE
    }
    private static FfmpegHelper sInstance;

    private FfmpegStatus status = FfmpegStatus.LOADING;

    public FfmpegStatus getStatus() {
        return status;
    }

    private FfmpegHelper(Context context) {
        init(context);
    }

    /**
     * Later calls return the first instance without running init again.
     */
    public static FfmpegHelper initInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FfmpegHelper(context);
        }
        return sInstance;
    }

    public static FfmpegHelper getInstance() {
        if (sInstance == null) {
            throw new RuntimeException("You must init ffmpeg before use");
        }
        return sInstance;
    }

    public void init(Context context) {
        status = FfmpegStatus.FAILURE;
    }
}
