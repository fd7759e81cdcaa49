/*
 * Plays one note video in a preview page with ExoPlayer and writes a still frame of it for
 * sharing. The media arrives as JSON in the fragment arguments: onCreate decodes it and starts the
 * frame extraction, and onViewCreated sets up the player view without built-in controls, leaving
 * one play button. initializePlayer builds the player and releasePlayer tears it down, around
 * onStart and onStop above API 23 and around onResume and onPause at 23 and below, carrying the
 * play-when-ready flag across. A playback error, and the external button shown below Lollipop,
 * both lead to a view intent for another video app.
 */
package net.mivanor.activities.preview.fragments;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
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
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import net.mivanor.R;
import net.mivanor.activities.editnote.adapter.MediaAdapter;
import net.mivanor.utilities.NotificationHelper;

public class ExoVideoFragment extends PreviewFragment implements PlaybackControlView.VisibilityListener, ExoPlayer.EventListener, SimpleExoPlayer.VideoListener {

    private static final String TAG = ExoVideoFragment.class.getSimpleName();
    private static final String ARG_MEDIA = "media";

    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.buttonExternal)
    ImageButton buttonExternal;
    @BindView(R.id.error)
    ImageView error;
    @BindView(R.id.video_view)
    SimpleExoPlayerView simpleExoPlayerView;
    @BindView(R.id.buttonPlay)
    ImageButton buttonPlay;

    private boolean isPrepared = false;
    private SimpleExoPlayer player ;
    /**
     * Whether playback runs once prepared; false for a new fragment, and saved from the player in
     * releasePlayer so a rebuilt player continues in the same state.
     */
    boolean shouldAutoPlay;
    private DefaultTrackSelector trackSelector;
    private int playbackState;
    /**
     * Kept so clickPlay can prepare the same source again after stop has returned the player to
     * idle.
     */
    private MediaSource videoSource;

    public ExoVideoFragment() {
        // Required empty public constructor
        shouldAutoPlay = false;
    }

    /**
     * The media is stored as JSON in the arguments, so the fragment can be recreated from its
     * arguments alone.
     */
    public static ExoVideoFragment newInstance(MediaAdapter.Media media) {
        ExoVideoFragment fragment = new ExoVideoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MEDIA, MediaAdapter.Media.getGson().toJson(media, MediaAdapter.Media.class));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String json = getArguments().getString(ARG_MEDIA);
            if (json != null) {
                setMedia(MediaAdapter.Media.getGson().fromJson(json, MediaAdapter.Media.class));
                // Frame extraction starts here, before any view exists; it needs only a context
                // and the media.
                updateMedia();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_exo_video, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        // The root view's transition name is the media's unique name.
        ViewCompat.setTransitionName(view,getMedia().getUniqueName());

        // Built-in controls are turned off; the play button and onPlayerStateChanged drive
        // playback instead.
        simpleExoPlayerView.setUseController(false);
        simpleExoPlayerView.requestFocus();

        // The external-player button is shown only below API 21 (Lollipop).
        buttonExternal.setVisibility(Util.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? View.VISIBLE : View.GONE);
    }

    /**
     * Above API 23 the player lives from onStart to onStop; at 23 and below it lives from onResume
     * to onPause.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (Util.SDK_INT > Build.VERSION_CODES.M) {
            initializePlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The player == null check also rebuilds a player on newer APIs when none exists at
        // resume; initializePlayer returns early when one already exists, so a second call does
        // nothing.
        if (Util.SDK_INT <= Build.VERSION_CODES.M || player == null) {
            initializePlayer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (Util.SDK_INT <= Build.VERSION_CODES.M) {
            releasePlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT > Build.VERSION_CODES.M) {
            releasePlayer();
        }
    }

    /**
     * Builds a SimpleExoPlayer with adaptive track selection, prepares an extractor-based source
     * for the media's video URI, then attaches the player to the view and registers this fragment
     * for player and video events.
     */
    private void initializePlayer() {
        if (player == null) {
            Handler mainHandler = new Handler();
            // 1. Create a default TrackSelector
            BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            TrackSelection.Factory videoTrackSelectionFactory =
                    new AdaptiveTrackSelection.Factory(bandwidthMeter);
            TrackSelector trackSelector =
                    new DefaultTrackSelector(videoTrackSelectionFactory);

            // 2. Create the player
            player =
                    ExoPlayerFactory.newSimpleInstance( getContext() , trackSelector);

            // Set before prepare, so a player rebuilt after a release plays only if the old one
            // was playing when released.
            player.setPlayWhenReady(shouldAutoPlay);

            // The user agent is used by DefaultDataSourceFactory for network loads; file and
            // content URIs are read directly.
            String userAgent = Util.getUserAgent(getContext(), getString(R.string.app_name));
            // Produces DataSource instances through which media data is loaded.
            DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(getContext(), userAgent);

            // Produces Extractor instances for parsing the media data.
            ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            // This is the MediaSource representing the media to be played.

            videoSource = new ExtractorMediaSource(getMedia().getVideo(),
                    dataSourceFactory, extractorsFactory, null, null);

            // Loading runs asynchronously; the listeners registered below receive the resulting
            // state changes and errors.
            player.prepare(videoSource);

            // Bind the player to the view.
            simpleExoPlayerView.setPlayer(player);

            player.addListener(this);
            player.setVideoListener(this);

        }
    }

    /**
     * Saves play-when-ready before releasing so the next initializePlayer can restore it. Setting
     * player to null lets initializePlayer build a fresh one and makes onPlayerStateChanged ignore
     * late callbacks.
     */
    private void releasePlayer() {
        if (player != null) {
            shouldAutoPlay = player.getPlayWhenReady();
            player.removeListener(this);
            player.release();
            player = null;
        }
    }

    @Override
    public void onVisibilityChange(int visibility) {

    }

    /**
     * Toggles playback. The pause branch calls stop, which returns the player to idle and drops
     * the loaded media, so the play branch prepares videoSource again before requesting playback.
     */
    private void clickPlay(){
        if(player.getPlayWhenReady()){
            player.stop();
            player.setPlayWhenReady(false);
        }else {
            // Re-prepares only from idle; a player that is buffering, ready or ended keeps its
            // current media.
            if (player.getPlaybackState() == ExoPlayer.STATE_IDLE) {
                player.prepare(videoSource);
            }
            player.setPlayWhenReady(true);
        }
        updatePlayButton();
    }

    /**
     * The button stays visible whenever playback is not requested, including after the video has
     * ended.
     */
    private void updatePlayButton(){
        if(player.getPlayWhenReady()){
            buttonPlay.setVisibility(View.GONE);
        }else {
            buttonPlay.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.buttonPlay)
    void onPlayClick(){
        clickPlay();
    }

    /**
     * Decodes a still of the video through Glide, reading the file descriptor with
     * VideoBitmapDecoder at frame time 0 and decoding to ARGB_8888, center-cropped. getUri() is
     * loaded when set, otherwise the video URI.
     */
    @Override
    public void updateMedia() {
        Glide glide = Glide.get(getContext());
        BitmapPool bitmapPool = glide.getBitmapPool();
        // 0 asks for the frame at the very start of the video.
        VideoBitmapDecoder videoBitmapDecoder = new VideoBitmapDecoder(0);
        FileDescriptorBitmapDecoder fileDescriptorBitmapDecoder = new
                FileDescriptorBitmapDecoder(videoBitmapDecoder, bitmapPool, DecodeFormat.PREFER_ARGB_8888);

        Glide.with(getContext())
                .load(getMedia().getUri()!=null?getMedia().getUri():getMedia().getVideo())
                .asBitmap()
                .videoDecoder(fileDescriptorBitmapDecoder)
                .centerCrop()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        // The bitmap is written only while the fragment is still attached and
                        // storage write permission is held; otherwise the decoded frame is
                        // dropped, and a later updateMedia call can write it.
                        if(ExoVideoFragment.this.getContext()!=null && resource!=null && ContextCompat.checkSelfPermission(ExoVideoFragment.this.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            writeBitmapToFile(resource);
                        }
                    }
                });

    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    /**
     * When the video ends while playing, play-when-ready is cleared and the position rewound to 0,
     * so the play button reappears and the next tap replays from the start without re-preparing.
     * Clearing play-when-ready triggers this callback again, which then only refreshes the button.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        if(player==null) return;
        if(playbackState == ExoPlayer.STATE_ENDED ){
            if(playWhenReady) {
                player.setPlayWhenReady(false);
                player.seekTo(0);
            }
        }
        updatePlayButton();
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    /**
     * Any playback error offers to open the video in another app.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        askOpenExternal();
    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onSeekProcessed() {

    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        Log.d(TAG , "onVideoSizeChanged: " + unappliedRotationDegrees+", "+width+", "+height+", "+pixelWidthHeightRatio);
    }

    @Override
    public void onRenderedFirstFrame() {

    }


    /**
     * Only the open button acts; cancel or any other choice leaves the fragment as it is.
     */
    private void askOpenExternal(){
        NotificationHelper.ask(getContext(), R.string.failed_title, R.string.failed_open_video,
                R.string.cancel, R.string.open, new NotificationHelper.OnButtonClick() {
                    @Override
                    public void onButtonClick(@StringRes int text) {
                        if(text==R.string.open){
                            openExternalPlayer();
                        }
                    }
                });
    }

    private void openExternalPlayer(){
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(getMedia().getVideo(),"video/*");
        // Without an app on the device that views video for this URI, the failure is only logged.
        try {
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The button is visible only below Lollipop, where the video can be opened externally without
     * waiting for an error.
     */
    @OnClick(R.id.buttonExternal)
    void onButtonExternalClick() {
        openExternalPlayer();
    }


}
