/*
 * Plays one Media item's video in a ScalableVideoView backed by Android's MediaPlayer. As in the
 * other preview pages, the Media is read back from argument JSON in onCreate, and a thumbnail is
 * fetched then so it can be cached as a file. onViewCreated sets the data source and prepares the
 * player asynchronously. isPrepared, set in the prepared callback, gates every play, pause and
 * rewind. onPause pauses playback and onResume rewinds it.
 */
package net.mivanor.activities.preview.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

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
import com.yqritc.scalablevideoview.ScalableVideoView;

import java.io.IOException;

import net.mivanor.R;
import net.mivanor.activities.editnote.adapter.MediaAdapter.Media;

public class VideoFragment extends PreviewFragment {

    private static final String ARG_MEDIA = "media";

    @BindView(R.id.video_view)
    ScalableVideoView videoView;
    @BindView(R.id.buttonPlay)
    ImageButton buttonPlay;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.error)
    ImageView error;

    /**
     * Set in the prepared callback and never reset in this class, so it stays true for the life of
     * the fragment instance.
     */
    private boolean isPrepared = false;

    public static VideoFragment newInstance(Media media) {
        VideoFragment fragment = new VideoFragment();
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
                updateMedia();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        ViewCompat.setTransitionName(view, getMedia().getUniqueName());

        try {
            // setDataSource can throw IOException. The catch shows the error image and the play
            // button, then returns early, so the click and completion listeners are never attached
            // and taps do nothing.
            videoView.setDataSource(getContext(), getMedia().getVideo());
            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Returning true marks the error as handled, which in MediaPlayer keeps the
                    // completion listener from being called for it.
                    progressBar.setVisibility(View.GONE);
                    error.setVisibility(View.VISIBLE);
                    return true;
                }
            });
            videoView.prepareAsync(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    isPrepared = true;
                    progressBar.setVisibility(View.GONE);
                    videoView.seekTo(0);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            progressBar.setVisibility(View.GONE);
            error.setVisibility(View.VISIBLE);
            updatePlayButton();
            return;
        }

        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickPlay();
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Rewinding on completion means the next tap, which calls start, plays from the
                // beginning. updatePlayButton then shows the button because nothing is playing.
                videoView.seekTo(0);
                updatePlayButton();
            }
        });
    }

    /**
     * Ignored until prepared. After that, each tap toggles between pause and start, continuing
     * from the current position, and refreshes the button.
     */
    private void clickPlay() {
        if (isPrepared) {
            if (videoView.isPlaying()) {
                videoView.pause();
            } else {
                videoView.start();
            }
            updatePlayButton();
        }
    }

    private void updatePlayButton() {
        // Unlike the ExoMedia wrapper, this does not check isPrepared: the button shows whenever
        // the video is not playing, including while it is still loading.
        if (videoView.isPlaying()) {
            buttonPlay.setVisibility(View.GONE);
        } else {
            buttonPlay.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses only an active playback. The play button then reappears so the user can resume.
        if (isPrepared && videoView.isPlaying()) {
            // pause() keeps the player prepared, so onResume can rewind it to 0.
            videoView.pause();
            updatePlayButton();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume rewinds to the start, so a video paused by leaving the page, or by the
        // user, restarts from 0 on return.
        if (isPrepared) {
            videoView.seekTo(0);
            updatePlayButton();
        }
    }

    @OnClick(R.id.buttonPlay)
    void onPlayClick() {
        clickPlay();
    }

    @Override
    public void updateMedia() {
        // Same thumbnail pipeline as the ExoMedia fragment: the image URI if set, otherwise the
        // video frame at time 0, cropped to fill. It is saved only with storage permission and a
        // live context, and nothing is displayed.
        final BitmapPool bitmapPool = Glide.get(getContext()).getBitmapPool();

        final VideoBitmapDecoder videoBitmapDecoder = new VideoBitmapDecoder(0);
        final FileDescriptorBitmapDecoder bitmapDecoder = new FileDescriptorBitmapDecoder(videoBitmapDecoder, bitmapPool, DecodeFormat.PREFER_ARGB_8888);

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
}
