package net.mivanor.activities.capture;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.github.florent37.camerafragment.CameraFragmentApi;
import com.github.florent37.camerafragment.listeners.CameraFragmentResultListener;
import com.github.florent37.camerafragment.widgets.CameraSwitchView;
import com.github.florent37.camerafragment.widgets.FlashSwitchView;
import com.github.florent37.camerafragment.widgets.MediaActionSwitchView;
import com.github.florent37.camerafragment.widgets.RecordButton;

import java.io.IOException;

import net.mivanor.R;
import net.mivanor.activities.base.BaseActivity;
import net.mivanor.utilities.NotificationHelper;
import net.mivanor.utilities.Utils;

/**
 * Takes a photo or records a video into the media folder and returns it to the calling fragment
 * as RESULT_OK with "extra.file.name" = "file:" + the file's absolute path. Views and clicks are
 * bound by CaptureActivity_ViewBinding.
 */
public class CaptureActivity extends BaseActivity implements CameraFragmentResultListener {

    private static final String EXTRA_CAPTURE_MODE = "extra.capture.mode";
    private static final String EXTRA_FILE_NAME = "extra.file.name";

    /** Capture mode 1 records a video; any other mode (0) takes a photo. */
    private static final int CAPTURE_MODE_VIDEO = 1;

    FlashSwitchView flashSwitchView;
    CameraSwitchView cameraSwitchView;
    RecordButton recordButton;
    MediaActionSwitchView mediaActionSwitchView;
    TextView recordDurationText;
    TextView recordSizeText;
    View cameraLayout;

    private CameraFragmentApi camera;

    /**
     * Starts the capture screen for a result delivered to the fragment's onActivityResult.
     *
     * @param captureMode 0 takes a photo, 1 records a video
     */
    public static void show(Fragment fragment, int captureMode, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), CaptureActivity.class);
        intent.putExtra(EXTRA_CAPTURE_MODE, captureMode);
        fragment.startActivityForResult(intent, requestCode,
                getBundleTransitionSlide(fragment.getContext()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        ButterKnife.bind(this);
        // A missing extra reads as 0, a photo.
        int mode = getIntent().getIntExtra(EXTRA_CAPTURE_MODE, 0);
        // Only mode 1 records video; any other value, also an unknown one, takes a photo.
        camera = new CameraFragmentApi(this, mode == CAPTURE_MODE_VIDEO
                ? CameraFragmentApi.MEDIA_ACTION_VIDEO : CameraFragmentApi.MEDIA_ACTION_PHOTO);
        // Sets the widgets once from the camera's starting state. Every toggle below calls this
        // again so they stay in step.
        updateControls();
    }

    /** Shows the camera's state on the widgets; the record texts show only for video. */
    private void updateControls() {
        flashSwitchView.displayFlashMode(camera.getFlashMode());
        cameraSwitchView.displayCameraFace(camera.getCameraFace());
        mediaActionSwitchView.displayMediaAction(camera.getMediaAction());
        recordButton.displayMediaAction(camera.getMediaAction());
        // INVISIBLE rather than GONE keeps the texts' space, so the layout does not shift between
        // photo and video.
        int recordTextVisibility = camera.getMediaAction() == CameraFragmentApi.MEDIA_ACTION_VIDEO
                ? View.VISIBLE : View.INVISIBLE;
        recordDurationText.setVisibility(recordTextVisibility);
        recordSizeText.setVisibility(recordTextVisibility);
    }

    void onFlashSwitchClicked() {
        camera.toggleFlashMode();
        updateControls();
    }

    void onSwitchCameraClicked() {
        camera.switchCameraTypeFrontBack();
        updateControls();
    }

    /** Captures into a new file of the media folder; a failed write leaves the screen open. */
    void onRecordButtonClicked() {
        try {
            // Every capture gets a new file name. The result arrives later in onPhotoTaken or
            // onVideoRecorded, not here.
            camera.takePhotoOrCaptureVideo(this, Utils.getMediaFolder(this),
                    Utils.getMediaFileName(this));
        } catch (IOException e) {
            // The error is only logged and shown as a toast, so the user can try again.
            e.printStackTrace();
            NotificationHelper.toast(this, R.string.capture_failed);
        }
    }

    void onMediaActionSwitchClicked() {
        camera.switchActionPhotoVideo();
        updateControls();
    }

    void onSettingsClicked() {
        camera.openSettingDialog();
    }

    @Override
    public void onPhotoTaken(String filePath) {
        returnFile(filePath);
    }

    @Override
    public void onVideoRecorded(String filePath) {
        returnFile(filePath);
    }

    private void returnFile(String filePath) {
        Intent data = new Intent();
        // The "file:" prefix makes the extra a file Uri string that the caller can turn back into
        // a Uri.
        data.putExtra(EXTRA_FILE_NAME, "file:" + filePath);
        setResult(RESULT_OK, data);
        // RESULT_OK is set only here. Leaving the screen any other way gives the caller
        // RESULT_CANCELED.
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Must come after super.finish() to replace the default closing animation. Every close
        // that goes through finish() gets the slide.
        overrideTransitionSlide();
    }
}
