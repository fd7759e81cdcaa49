/*
 * Clears the app's external cache directory in background work queued through startClearCache,
 * then removes the media-store audio entries that point into it. onHandleWork does nothing unless
 * write-external-storage permission is granted. When it is, it deletes every file in the directory
 * except .nomedia, then deletes the media-store rows whose data path lies under that directory.
 */
package net.mivanor.services;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.core.content.ContextCompat;

import java.io.File;

import net.mivanor.utilities.Utils;

public class HelperService extends JobIntentService {
    private static final String CLASSNAME = HelperService.class.getName();
    /**
     * Fixed job id for this service; JobIntentService requires the same id for every enqueue of
     * one service class.
     */
    private static final int JOB_ID = 1001;
    private static final String TAG =  HelperService.class.getSimpleName();
    private static final String ACTION_CLEAR_CACHE = CLASSNAME + ".CLEAR_CACHE";

    @Override
    protected void onHandleWork(@NonNull Intent intent) {

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            String dir = Utils.getExternalCacheDir(this);
            File directory = new File(dir);
            File[] files = directory.listFiles();
            if (files != null) {
                for (File file : files) {
                    // The .nomedia marker is kept so the folder stays excluded from media
                    // scanning.
                    if (!".nomedia".equals(file.getName())) {
                        file.delete();
                    }
                }
            }

            Uri filesUri = MediaStore.Audio.Media.getContentUriForPath(dir);
            // res stays -1 when the provider rejects the delete, so the log tells a failure apart
            // from zero rows removed.
            int res = -1;
            try {
                // The pattern dir + "/%" matches any path under the directory, e.g. dir "/x/cache"
                // matches "/x/cache/a.mp3".
                res = getContentResolver().delete(filesUri, MediaStore.MediaColumns.DATA + " LIKE ?", new String[]{dir + "/%"});
            } catch (UnsupportedOperationException e) {
                Log.e(TAG, "failed delete media reference: " + e.getMessage());
            }
            Log.d(TAG, "handleClearCache: " + res);
        }
    }

    public static void startClearCache(Context context) {
        Intent intent = new Intent(ACTION_CLEAR_CACHE);
        HelperService.enqueueWork(context, HelperService.class, JOB_ID, intent);
    }
}
