// Stand-in for the ImageEngine interface of the Matisse library (com.zhihu.matisse), which no registry
// serves. Written from what the app's net.mivanor.widgets.PicassoEngineNew implements.
package com.zhihu.matisse.engine;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

/**
 * Loads the picker's images into image views: grid thumbnails and full previews, still or GIF.
 */
public interface ImageEngine {

    /** Loads a square thumbnail of {@code resize} pixels, showing the placeholder meanwhile. */
    void loadThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri);

    /** Loads a square thumbnail of a GIF. */
    void loadGifThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri);

    /** Loads an image fitted into resizeX x resizeY pixels. */
    void loadImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri);

    /** Loads a GIF fitted into resizeX x resizeY pixels. */
    void loadGifImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri);

    /** Whether the engine animates GIFs. */
    boolean supportAnimatedGif();
}
