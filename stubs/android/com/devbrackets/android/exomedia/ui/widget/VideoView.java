// Stand-in for VideoView of the ExoMedia 4 library (com.devbrackets.android.exomedia), which no registry
// serves (only 5.x, a rewrite with other members). Written from ExoWrapperVideoFragment's calls; playback
// is handed to the framework's android.widget.VideoView (MediaPlayer).
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.squareup.picasso.Picasso;

/**
 * A video player view: the framework's VideoView, with a preview image over it that shows until
 * playback starts. Used from layout XML.
 */
public class VideoView extends FrameLayout {

    private final android.widget.VideoView videoView;
    private final ImageView previewImageView;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new android.widget.VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                Gravity.CENTER));
        previewImageView = new ImageView(context);
        previewImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        previewImageView.setVisibility(View.GONE);
        addView(previewImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Starts preparing the video at the Uri. */
    public void setVideoURI(Uri uri) {
        videoView.setVideoURI(uri);
    }

    /** Shows the image until playback starts. */
    public void setPreviewImage(Uri uri) {
        previewImageView.setVisibility(View.VISIBLE);
        Picasso.get().load(uri).into(previewImageView);
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        videoView.setOnPreparedListener(listener == null ? null : mp -> listener.onPrepared());
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        videoView.setOnCompletionListener(listener == null ? null : mp -> listener.onCompletion());
    }

    /**
     * The listener gets the player's error codes as an exception; when it handles the error,
     * the framework shows no dialog of its own.
     */
    public void setOnErrorListener(OnErrorListener listener) {
        // The framework's codes travel in a plain exception's message; ExoMedia passes the
        // player's own exception.
        videoView.setOnErrorListener(listener == null ? null : (mp, what, extra) ->
                listener.onError(new Exception("Playback failed (what=" + what + ", extra=" + extra + ")")));
    }

    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    public void start() {
        previewImageView.setVisibility(View.GONE);
        videoView.start();
    }

    public void pause() {
        videoView.pause();
    }

    /** Plays again from the beginning. */
    public void restart() {
        videoView.seekTo(0);
        start();
    }
}
