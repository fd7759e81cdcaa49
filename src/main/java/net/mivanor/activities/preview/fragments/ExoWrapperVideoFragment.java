/*
 * Plays one Media item's video with the ExoMedia VideoView and lets the user fall back to an
 * external player. The Media comes as JSON in the arguments and is restored in onCreate, where its
 * thumbnail is also fetched so the base class can cache it as a file. The view is wired in
 * onViewCreated, with the fragment itself listening to the player. Two flags set by those
 * callbacks, isPrepared and completed, decide what a tap does and whether the play button shows.
 */
package net.mivanor.activities.preview.fragments;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.FileDescriptorBitmapDecoder;
import com.bumptech.glide.load.resource.bitmap.VideoBitmapDecoder;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.google.android.exoplayer2.util.Util;

import net.mivanor.R;
import net.mivanor.activities.editnote.adapter.MediaAdapter.Media;
import net.mivanor.utilities.NotificationHelper;

public class ExoWrapperVideoFragment extends PreviewFragment implements OnPreparedListener, OnErrorListener, OnCompletionListener {

    private static final String ARG_MEDIA = "media";

    @BindView(R.id.video_view)
    VideoView videoView;
    @BindView(R.id.buttonPlay)
    ImageButton buttonPlay;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.error)
    ImageView error;
    @BindView(R.id.buttonExternal)
    ImageButton buttonExternal;

    /**
     * False until onPrepared fires. Until then taps are ignored and the play button stays hidden.
     */
    private boolean isPrepared = false;
    /**
     * Set by onCompletion and cleared on the next start, so a tap after the video ends replays
     * from the beginning instead of resuming at the end.
     */
    private boolean completed;

    public static ExoWrapperVideoFragment newInstance(Media media) {
        ExoWrapperVideoFragment fragment = new ExoWrapperVideoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MEDIA, Media.getGson().toJson(media, Media.class));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String json = getArguments().getString(ARG_MEDIA);
            if (json != null) {
                setMedia(Media.getGson().fromJson(json, Media.class));
                // Runs before the view exists because it only needs a context. The thumbnail it
                // caches lets getBitmapUri return a file soon after creation.
                updateMedia();
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_exo_wrapper_video, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        ViewCompat.setTransitionName(view, getMedia().getUniqueName());

        progressBar.setVisibility(View.VISIBLE);
        // The external-player button is shown only below API 21 (Lollipop). On newer devices the
        // fallback is offered only through the error dialog.
        buttonExternal.setVisibility(Util.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? View.GONE : View.VISIBLE);
        videoView.setOnPreparedListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setVideoURI(getMedia().getVideo());

        videoView.setOnClickListener(click -> clickPlay());
        if (getMedia().getUri() != null) {
            videoView.setPreviewImage(getMedia().getUri());
        }
        updatePlayButton();
    }

    /**
     * Tap handler shared by the video surface and the play button. If prepared and playing, a tap
     * pauses. If prepared, paused and not completed, a tap starts from the current position. After
     * onCompletion, a tap calls restart and clears completed. Before preparation nothing happens.
     */
    private void clickPlay() {
        if (isPrepared) {
            if (videoView.isPlaying()) {
                videoView.pause();
            } else {
                if (completed) {
                    videoView.restart();
                } else {
                    videoView.start();
                }
                completed = false;
            }
            updatePlayButton();
        }
    }

    private void updatePlayButton() {
        // Visible only when prepared and not playing: hidden while loading, shown once ready,
        // hidden during playback, shown again after a pause or completion.
        if (!videoView.isPlaying() && isPrepared) {
            buttonPlay.setVisibility(View.VISIBLE);
        } else {
            buttonPlay.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.buttonPlay)
    void onPlayClick() {
        clickPlay();
    }

    @Override
    public void updateMedia() {
        final BitmapPool bitmapPool = Glide.get(getContext()).getBitmapPool();

        final VideoBitmapDecoder videoBitmapDecoder = new VideoBitmapDecoder(0);
        final FileDescriptorBitmapDecoder bitmapDecoder = new FileDescriptorBitmapDecoder(videoBitmapDecoder, bitmapPool, DecodeFormat.PREFER_ARGB_8888);

        // Loads the Media's image URI when present, otherwise a frame of the video itself. The
        // result is never displayed; it is only written to the cache file, and only while the
        // fragment has a context and storage write permission is granted.
        Glide.with(getContext())
                .load(getMedia().getUri() != null ? getMedia().getUri() : getMedia().getVideo())
                .asBitmap()
                .videoDecoder(bitmapDecoder)
                .centerCrop()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        if (getContext() != null && resource != null && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            writeBitmapToFile(resource);
                        }
                    }
                });
    }

    private void askOpenExternal() {
        // The callback receives the string id of the pressed button, so only the Open choice
        // launches the external player. Cancel leaves the failed view as it is.
        NotificationHelper.ask(getContext(), R.string.failed_title, R.string.failed_open_video, R.string.cancel, R.string.open, (choice) -> {
            if (choice == R.string.open)
                openExternalPlayer();
        });
    }

    private void openExternalPlayer() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(getMedia().getVideo(), "video/*");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.buttonExternal)
    void onButtonExternalClick() {
        openExternalPlayer();
    }

    @Override
    public void onPrepared() {
        isPrepared = true;
        progressBar.setVisibility(View.GONE);
        updatePlayButton();
    }

    @Override
    public boolean onError(Exception e) {
        // Returning true reports the error as handled. The user is then asked whether to open the
        // video in an external player.
        askOpenExternal();
        return true;
    }

    @Override
    public void onCompletion() {
        completed = true;
        updatePlayButton();
    }
}
