/*
 * Base class for the preview pages. It holds the Media that a subclass restores from its
 * arguments, a selection flag set from outside, and the URI of the last bitmap a subclass saved
 * with writeBitmapToFile. Each subclass supplies updateMedia to load its content.
 */
package net.mivanor.activities.preview.fragments;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import net.mivanor.activities.base.BaseFragment;
import net.mivanor.activities.editnote.adapter.MediaAdapter.Media;
import net.mivanor.utilities.Utils;

public abstract class PreviewFragment extends BaseFragment {

    private Media media;
    private Uri bitmapUri;
    private boolean isSelected;

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    protected boolean isSelected() {
        return isSelected;
    }

    protected void setMedia(Media media) {
        this.media = media;
    }

    protected Media getMedia() {
        return media;
    }

    protected void writeBitmapToFile(Bitmap image) {
        if (media == null) return;

        // The file is named after the Media's unique name, so every save for the same item
        // overwrites one file in the external cache directory.
        File file = new File(Utils.getExternalCacheDir(getContext()), media.getUniqueName() + ".jpg");
        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(file);
            image.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            // From API 23 (M) the file is exposed through a FileProvider with authority
            // packageName + ".provider"; below that it is a plain file URI. If opening the file
            // fails, bitmapUri keeps its earlier value, which is null at first.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                bitmapUri = FileProvider.getUriForFile(getContext(), getContext().getApplicationContext().getPackageName() + ".provider", file);
            } else {
                bitmapUri = Uri.fromFile(file);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.flush();
                    fos.close();
                }
            } catch (IOException e) {
            }
        }
    }

    public Uri getBitmapUri() {
        return bitmapUri;
    }

    public abstract void updateMedia();
}
