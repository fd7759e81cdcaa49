// Stand-in for CropImageView of the Android-Image-Cropper library (com.theartofdev.edmodo.cropper), which
// no registry serves. Written from the app's calls (CropImageView.RequestSizeOptions); the view itself is
// what this stand-in's CropImageActivity shows.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.ImageView;

/**
 * Shows the source image fitted to the view with the centre crop frame marked (the area outside
 * it is shaded), and cuts that area out of the image.
 */
public class CropImageView extends ImageView {

    /** How the cropped image is scaled to the requested size. */
    public enum RequestSizeOptions {
        /** Kept as cropped. */
        NONE,
        /** Scaled down, keeping its aspect ratio, to fit inside the requested size; never up. */
        RESIZE_INSIDE
    }

    private final Paint shadePaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap bitmap;
    private int aspectX;
    private int aspectY;
    private boolean fixAspectRatio;

    public CropImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
        shadePaint.setColor(0x99000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /** The ratio the crop keeps when it is fixed. */
    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        this.aspectX = aspectRatioX;
        this.aspectY = aspectRatioY;
        invalidate();
    }

    /** Whether the crop keeps the aspect ratio; otherwise the crop is the whole image. */
    public void setFixedAspectRatio(boolean fixAspectRatio) {
        this.fixAspectRatio = fixAspectRatio;
        invalidate();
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

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        // The image's bounds and the crop area, mapped to where the image is drawn.
        RectF image = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF crop = new RectF(getCropRect(bitmap.getWidth(), bitmap.getHeight()));
        getImageMatrix().mapRect(image);
        getImageMatrix().mapRect(crop);
        image.offset(getPaddingLeft(), getPaddingTop());
        crop.offset(getPaddingLeft(), getPaddingTop());
        canvas.drawRect(image.left, image.top, image.right, crop.top, shadePaint);
        canvas.drawRect(image.left, crop.bottom, image.right, image.bottom, shadePaint);
        canvas.drawRect(image.left, crop.top, crop.left, crop.bottom, shadePaint);
        canvas.drawRect(crop.right, crop.top, image.right, crop.bottom, shadePaint);
        canvas.drawRect(crop, framePaint);
    }
}
