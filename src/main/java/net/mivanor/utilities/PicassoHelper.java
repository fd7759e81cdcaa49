/*
 * Builds one shared Picasso instance that can also load thumbnails for URIs with the "video"
 * scheme. VideoRequestHandler claims such URIs and renders a mini-kind thumbnail from the URI's
 * path with ThumbnailUtils.
 */
package net.mivanor.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;

public class PicassoHelper {

    private static Picasso picassoMediaInstance;

    public static Picasso getMediaPicasso(Context context) {

        // Created on the first call with the application context, so the shared instance holds no
        // activity.
        if (picassoMediaInstance == null) {
            RequestHandler videoRequestHandler = new VideoRequestHandler();
            picassoMediaInstance = new Picasso.Builder(context.getApplicationContext())
                    .addRequestHandler(videoRequestHandler)
                    .build();
        }
        return picassoMediaInstance;
    }

    public static class VideoRequestHandler extends RequestHandler {

        public String SCHEME_VIDEO =  "video";

        @Override
        public boolean canHandleRequest(Request data) {
            String scheme = data.uri.getScheme();
            // Any other scheme falls through to Picasso's built-in handlers.
            return (SCHEME_VIDEO.equals(scheme));
        }

        @Override
        public Result load(Request data, int networkPolicy) throws IOException {
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(data.uri.getPath(),
                    MediaStore.Images.Thumbnails.MINI_KIND);
            // Marked as loaded from disk because the frame comes from a local file.
            return new Result(bitmap, Picasso.LoadedFrom.DISK);
        }
    }
}
