package net.mivanor.utilities;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;

/**
 * Reads the EXIF orientation of an image file and turns a decoded bitmap upright to match it.
 */
public class ExifUtils {

    /**
     * The EXIF orientation value, 0 (undefined) to 8; 0 and 1 need no rotation.
     */
    public static int getExifOrientation(String path) throws IOException {
        ExifInterface exif = new ExifInterface(path);
        // A file without the tag gives ORIENTATION_UNDEFINED (0), which rotateBitmap leaves
        // unchanged.
        return exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
    }

    /**
     * Returns source rotated and/or flipped as the file's EXIF orientation says, recycling source
     * when a new bitmap was made. Returns source itself when no change is needed or the EXIF data
     * cannot be read.
     */
    public static Bitmap rotateBitmap(String path, Bitmap source) {
        int orientation;
        try {
            orientation = getExifOrientation(path);
        } catch (IOException e) {
            e.printStackTrace();
            return source;
        }

        Matrix matrix = new Matrix();
        // postScale mirrors after the rotation, so TRANSPOSE is a 90° turn then a horizontal
        // mirror, and TRANSVERSE a -90° turn then the same mirror. NORMAL and UNDEFINED reach
        // default.
        switch (orientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setScale(1, -1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90);
                break;
            default:
                return source;
        }
        // Checked after the switch, so a null source with no change needed also returns null.
        if (source == null) {
            return null;
        }
        // filter=true smooths the pixels when they are resampled.
        Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        // createBitmap can hand back source itself. Recycling it then would return a dead bitmap.
        // After a change, callers must not use source again.
        if (rotated != source) {
            source.recycle();
        }
        return rotated;
    }
}
