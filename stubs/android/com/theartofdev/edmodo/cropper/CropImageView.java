// Stand-in for CropImageView of the Android-Image-Cropper library (com.theartofdev.edmodo.cropper), which
// no registry serves. Written from the app's calls (CropImageView.RequestSizeOptions); the view itself is
// what this stand-in's CropImageActivity shows.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.widget.ImageView;

/**
 * Shows the source image fitted to the view, and cuts the centre crop area out of it.
 */
public class CropImageView extends ImageView {

    /** How the cropped image is scaled to the requested size. */
    public enum RequestSizeOptions {
        /** Kept as cropped. */
        NONE,
        /** Scaled down, keeping its aspect ratio, to fit inside the requested size; never up. */
        RESIZE_INSIDE
    }

    private Bitmap bitmap;
    private int aspectX;
    private int aspectY;
    private boolean fixAspectRatio;

    public CropImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }

    /** The ratio the crop keeps when it is fixed. */
    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        this.aspectX = aspectRatioX;
        this.aspectY = aspectRatioY;
    }

    /** Whether the crop keeps the aspect ratio; otherwise the crop is the whole image. */
    public void setFixedAspectRatio(boolean fixAspectRatio) {
        this.fixAspectRatio = fixAspectRatio;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        this.bitmap = bm;
        super.setImageBitmap(bm);
    }

    /**
     * The crop area, in the image's pixels: the largest centred rectangle with the aspect ratio,
     * or the whole image when the ratio is not fixed.
     */
    Rect getCropRect(int width, int height) {
        int cropWidth = width;
        int cropHeight = height;
        if (fixAspectRatio && aspectX > 0 && aspectY > 0) {
            if ((long) width * aspectY > (long) height * aspectX) {
                cropWidth = Math.max(1, Math.round((float) height * aspectX / aspectY));
            } else {
                cropHeight = Math.max(1, Math.round((float) width * aspectY / aspectX));
            }
        }
        int left = (width - cropWidth) / 2;
        int top = (height - cropHeight) / 2;
        return new Rect(left, top, left + cropWidth, top + cropHeight);
    }

    /**
     * Cuts the crop area out of the shown image and scales it as the options say.
     */
    public Bitmap getCroppedImage(int reqWidth, int reqHeight, RequestSizeOptions options) {
        if (bitmap == null) {
            return null;
        }
        Rect crop = getCropRect(bitmap.getWidth(), bitmap.getHeight());
        Bitmap result = Bitmap.createBitmap(bitmap, crop.left, crop.top, crop.width(), crop.height());
        if (options == RequestSizeOptions.RESIZE_INSIDE && reqWidth > 0 && reqHeight > 0
                && (result.getWidth() > reqWidth || result.getHeight() > reqHeight)) {
            float scale = Math.min((float) reqWidth / result.getWidth(),
                    (float) reqHeight / result.getHeight());
            int width = Math.max(1, Math.round(result.getWidth() * scale));
            int height = Math.max(1, Math.round(result.getHeight() * scale));
            Bitmap scaled = Bitmap.createScaledBitmap(result, width, height, true);
            if (scaled != result && result != bitmap) {
                result.recycle();
            }
            result = scaled;
        }
        return result;
    }
}
