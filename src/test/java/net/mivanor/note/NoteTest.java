/*
 * Robolectric tests that drive the note editor, the capture screen and the media preview through
 * their views against the backend fake, then read results back through the app's own API service
 * and download the stored media to compare bytes and sizes. A test usually signs in and creates
 * children on the backend, builds the activity, taps views through the helpers and waits for
 * asynchronous answers with waitFor or idle. The fields controller, activity, mia and leo are set
 * by the setup helpers and read by later helpers, so openNewNote or an explicit build must run
 * before slotView, text, pickType, pickTime or chooseSource.
 */
package net.mivanor.note;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.github.florent37.camerafragment.CameraFragmentApi;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;

import backend.Backend;
import net.mivanor.AppTest;
import net.mivanor.R;
import net.mivanor.activities.base.MaintenanceFragment;
import net.mivanor.activities.base.NoConnectionFragment;
import net.mivanor.activities.capture.CaptureActivity;
import net.mivanor.activities.editnote.EditNoteActivity;
import net.mivanor.activities.editnote.adapter.MediaAdapter;
import net.mivanor.activities.editnote.fragments.EditChildNoteFragment;
import net.mivanor.activities.login.LoginActivity;
import net.mivanor.activities.preview.MediaPreviewActivity;
import net.mivanor.activities.preview.fragments.ExoWrapperVideoFragment;
import net.mivanor.activities.preview.fragments.ImageFragment;
import net.mivanor.activities.preview.fragments.PreviewFragment;
import net.mivanor.model.api.event.Event;
import net.mivanor.model.api.event.ListEventsResponse;
import net.mivanor.model.api.event.MediaResponseItem;
import net.mivanor.network.ApiFactory;
import net.mivanor.utilities.AuthStore;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/**
 * Jobs 21-23: writing a new note and editing a saved one (EditNoteActivity), capturing a photo or video for it
 * (CaptureActivity) and previewing its media (MediaPreviewActivity), and the rules they rest on.
 */
public class NoteTest extends AppTest {

    /**
     * Set only by openNewNote; kept so a test can hand the editor's lifecycle to
     * leaveBeforeTheAnswer.
     */
    private ActivityController<EditNoteActivity> controller;
    /**
     * The editor every view helper reads; set by openNewNote or by a test that builds the editor
     * itself.
     */
    private EditNoteActivity activity;
    /**
     * Child ids returned by backend.createChild; leo is set only by signInWithTwoChildren.
     */
    private String mia, leo;

    /** Job 21. */
    @Test
    public void newNoteWithGalleryAndCapturedPhotoIsSavedForTwoChildren() throws Exception {
        openNewNote();
        RecyclerView children = activity.findViewById(R.id.children);
        // Tapping rows 0 and 1 selects both children, and the note body becomes visible only once
        // a child is selected.
        clickRow(children, 0);
        clickRow(children, 1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutContent).getVisibility());
        pickType(15); // Sleep / Nap, the one type with an end time
        assertEquals("Nap", text(R.id.selectedType));
        // 9:00 to 10:30 is 90 minutes, which the loop below checks as 90 * 60, so the stored start
        // and end are in seconds.
        pickTime(R.id.timeStart, 9, 0);
        pickTime(R.id.timeEnd, 10, 30);
        ((TextView) activity.findViewById(R.id.editNote)).setText("Slept well");

        // A 64 by 48 JPEG in the app cache, used as the gallery pick.
        File photo = jpeg("gallery.jpg", 64);
        // Row 0 of the chooser for slot 0 is the gallery, started for a result as
        // ACTION_GET_CONTENT.
        Intent pick = chooseSource(0, 0);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // A single pick comes back as the result's data Uri rather than as clip data.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitForSlot(0);
        // Row 1 of the chooser for slot 1 captures a photo.
        Intent capture = chooseSource(1, 1);
        deliverCapture(capture);
        waitForSlot(1);

        activity.findViewById(R.id.buttonSave).performClick();
        // The save is over when the dialog asking about another note shows.
        waitFor("the question after saving", () -> activity.getString(R.string.ask_add_another_note).equals(dialogMessage()));
        // One event is created for each selected child.
        assertEquals(2, backend.eventCount());
        for (String child : new String[]{mia, leo}) {
            Event e = events(child).get(0);
            assertEquals("Sleep", e.getType());
            assertEquals("Nap", e.getSubtype());
            assertEquals("Slept well", e.getComments());
            assertEquals(90 * 60, e.getEnd() - e.getStart());
            assertEquals(2, e.getImages().size());
            // The gallery image is stored byte for byte as picked, since it has no EXIF rotation.
            assertArrayEquals(Files.readAllBytes(photo.toPath()), download(e.getImages().get(0).getImage()));
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEGATIVE).performClick(); // no thanks
        idle();
        // Declining the question closes the editor.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void savedNoteOpensForEditingAndSavesChangesAndADeletedImage() throws Exception {
        signInWithTwoChildren();
        // Seeds a Lunch note for Mia with two images, 64 and 80 pixels wide, through the same API
        // the app uses.
        ListEventsResponse day = seedNote(mia, "Food", "Lunch", "Ate well", jpeg("a.jpg", 64), jpeg("b.jpg", 80));
        Event saved = day.getEvents().get(0);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // show only starts the editor from the host; the intent it started is then used to build
        // the editor.
        EditNoteActivity.show(host, day.getChild(), saved);
        activity = Robolectric.buildActivity(EditNoteActivity.class, nextStartedActivity()).setup().get();
        idle();

        // When opened with a saved note, the editor shows the child's name instead of the list of
        // children.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textChildName).getVisibility());
        assertTrue(text(R.id.textChildName).contains("Mia"));
        assertEquals("Lunch", text(R.id.selectedType));
        assertEquals("Ate well", text(R.id.editNote));
        // Lunch has no end time, so the end field is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.timeEnd).getVisibility());
        // The two saved images fill slots 0 and 1, and the empty slot 2 has no delete button.
        waitForSlot(1);
        assertEquals(View.GONE, slotView(2).findViewById(R.id.buttonDelete).getVisibility());

        // Deleting slot 0 leaves an empty slot there that shows the add hint.
        slotView(0).findViewById(R.id.buttonDelete).performClick();
        idle();
        assertEquals(View.VISIBLE, slotView(0).findViewById(R.id.addHint).getVisibility());
        ((TextView) activity.findViewById(R.id.editNote)).setText("Ate half");
        pickTime(R.id.timeStart, 8, 15);
        // The actual text is passed as the message so a failure shows what the field held.
        assertTrue(text(R.id.timeStart), text(R.id.timeStart).endsWith("8:15 AM"));
        // Row 7 of the type list is Food / Dinner.
        pickType(7); // Food / Dinner
        assertEquals("Dinner", text(R.id.selectedType));
        activity.findViewById(R.id.buttonSave).performClick();
        // A saved edit closes the editor directly, without the question a new note gets.
        waitFor("the editor to close", () -> activity.isFinishing());

        Event e = events(mia).get(0);
        // The same id shows the saved note was updated rather than a new one created.
        assertEquals(saved.getId(), e.getId());
        assertEquals("Ate half", e.getComments());
        assertEquals("Dinner", e.getSubtype());
        Calendar start = Calendar.getInstance();
        // The start is stored in seconds, so it is multiplied by 1000 for Calendar, which reads it
        // in local time.
        start.setTimeInMillis(e.getStart() * 1000);
        // 8:15 AM is 8 * 60 + 15 = 495 minutes after midnight.
        assertEquals(8 * 60 + 15, start.get(Calendar.HOUR_OF_DAY) * 60 + start.get(Calendar.MINUTE));
        assertEquals(1, e.getImages().size());
        // The image left is the second one seeded, kept under its own id.
        assertEquals(saved.getImages().get(1).getId(), e.getImages().get(0).getId());
    }

    @Test
    public void aSavedImageDeletedWhileOfflineIsDeletedByTheRetry() throws Exception {
        signInWithTwoChildren();
        ListEventsResponse day = seedNote(mia, "Food", "Lunch", "Ate well", jpeg("a.jpg", 64), jpeg("b.jpg", 80));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        EditNoteActivity.show(host, day.getChild(), day.getEvents().get(0));
        activity = Robolectric.buildActivity(EditNoteActivity.class, nextStartedActivity()).setup().get();
        waitForSlot(1);
        slotView(0).findViewById(R.id.buttonDelete).performClick();
        idle();
        // The current network is kept so it can be restored before Retry.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // A baseline so the loop below can tell when the save's first request reaches the backend.
        int requests = backend.requestCount();
        activity.findViewById(R.id.buttonSave).performClick();
        // Waits up to 3000 tries of 10 ms, 30 seconds in all.
        for (int i = 0; i < 3000 && backend.requestCount() == requests; i++) { // the note is saved; the app
            Thread.sleep(10);                                                    // hears it when the looper runs
        }
        // With the network gone after the note itself was sent, the editor shows the no-connection
        // screen before the image deletion is done.
        shadowOf(cm).setActiveNetworkInfo(null);
        waitFor("the no-connection screen", () -> shown() instanceof NoConnectionFragment);
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the waiting dialog leaves Retry free
        shadowOf(cm).setActiveNetworkInfo(network);
        // After the network returns, Retry repeats the outstanding work.
        activity.findViewById(R.id.buttonRetry).performClick();
        waitFor("the editor to close", () -> activity.isFinishing());
        // Only one image is left, so the deletion was carried out by the retry.
        assertEquals(1, events(mia).get(0).getImages().size());
    }

    @Test
    public void startAfterEndAndEqualTimesAreRefusedAndTypesWithoutEndSendTheStart() throws Exception {
        openNewNote();
        clickRow(activity.findViewById(R.id.children), 0);
        pickType(15); // Sleep / Nap
        // Start 11:00 and end 10:00, a start after the end.
        pickTime(R.id.timeStart, 11, 0);
        pickTime(R.id.timeEnd, 10, 0);
        int requests = backend.requestCount();
        activity.findViewById(R.id.buttonSave).performClick();
        idle();
        assertEquals(activity.getString(R.string.start_time_after_end), dialogMessage());
        // Start and end are now both 11:00.
        pickTime(R.id.timeEnd, 11, 0);
        activity.findViewById(R.id.buttonSave).performClick();
        idle();
        assertEquals(activity.getString(R.string.start_and_end_the_same), dialogMessage());
        // Neither refused save sent anything to the backend.
        assertEquals(requests, backend.requestCount());

        pickType(6); // Food / Lunch: no end time, so the start is sent as the end
        assertEquals(View.GONE, activity.findViewById(R.id.timeEnd).getVisibility());
        // The hidden end is set to 10:00 to show it is ignored; the 11:00 start is sent as both
        // start and end.
        pickTime(R.id.timeEnd, 10, 0);
        activity.findViewById(R.id.buttonSave).performClick();
        waitFor("the note to be saved", () -> backend.eventCount() == 1);
        Event e = events(mia).get(0);
        assertEquals(e.getStart(), e.getEnd());
    }

    @Test
    public void galleryFillsAtMostThreeSlotsTurnsPhotosUprightAndSendsEachSlotsParts() throws Exception {
        openNewNote();
        clickRow(activity.findViewById(R.id.children), 0);
        pickType(1);
        // Widths 64, 96 and 80, all 48 high; the order they are added to the clip below is a, c,
        // video, b.
        File a = jpeg("a.jpg", 64), c = jpeg("c.jpg", 96), b = jpeg("b.jpg", 80);
        File video = new File(app.getCacheDir(), "clip.mp4");
        // A few bytes written as the video file; the uploaded video is later compared with them
        // byte for byte.
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        // Gives the shadow retriever an 8 by 8 frame at time 0 for the video's path, so the editor
        // can make a still for it.
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 0, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        ExifInterface exif = new ExifInterface(c.getPath());
        // Marks c as rotated 90 degrees, so upright it is 48 wide and 96 high.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        Intent pick = chooseSource(0, 0);
        // The gallery pick asks for several items at once.
        assertTrue(pick.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        // Four items in all for three slots, so b has no slot.
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(a));
        for (File f : new File[]{c, video, b}) {
            clip.addItem(new ClipData.Item(Uri.fromFile(f)));
        }
        Intent result = new Intent();
        result.setClipData(clip);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, result);
        waitForSlot(2);
        // The video in slot 2 carries the video mark.
        assertEquals(View.VISIBLE, slotView(2).findViewById(R.id.videoMark).getVisibility());

        activity.findViewById(R.id.buttonSave).performClick();
        waitFor("the note to be saved", () -> backend.eventCount() == 1);
        List<MediaResponseItem> media = events(mia).get(0).getImages();
        // Three slots hold a, c and the video; b was dropped.
        assertEquals(3, media.size()); // b did not fit
        assertArrayEquals(Files.readAllBytes(a.toPath()), download(media.get(0).getImage()));
        // An image item has no video part.
        assertNull(media.get(0).getVideo());
        BufferedImage upright = ImageIO.read(new ByteArrayInputStream(download(media.get(1).getImage())));
        assertEquals(48, upright.getWidth()); // c turned upright as its EXIF says, in a copy
        // The file picked keeps its 96 pixel width, so the rotation was done on a copy.
        assertEquals(96, ImageIO.read(c).getWidth());
        assertArrayEquals(Files.readAllBytes(video.toPath()), download(media.get(2).getVideo()));
        assertTrue(download(media.get(2).getImage()).length > 0); // the video's first frame
    }

    @Test
    public void maintenanceOnLoadAndOnSaveShowsTheRetryScreenAndRetryRepeatsTheRequest() {
        Backend.Login me = signIn("ann@example.com");
        mia = backend.createChild(me.userId, "Mia", "Carer");
        // Maintenance is switched on before the editor is built, so its first load meets it.
        backend.setMaintenance(true);
        activity = Robolectric.buildActivity(EditNoteActivity.class).setup().get();
        waitFor("the maintenance screen", () -> shown() instanceof MaintenanceFragment);
        backend.setMaintenance(false);
        int requests = backend.requestCount();
        activity.findViewById(R.id.buttonRetry).performClick();
        waitFor("the children", () -> shown() instanceof EditChildNoteFragment
                && ((RecyclerView) activity.findViewById(R.id.children)).getAdapter().getItemCount() == 1);
        // The retry makes exactly one request.
        assertEquals(requests + 1, backend.requestCount()); // one getEventData

        clickRow(activity.findViewById(R.id.children), 0);
        pickType(1);
        // Maintenance again, this time for the save.
        backend.setMaintenance(true);
        activity.findViewById(R.id.buttonSave).performClick();
        waitFor("the maintenance screen", () -> shown() instanceof MaintenanceFragment);
        backend.setMaintenance(false);
        activity.findViewById(R.id.buttonRetry).performClick();
        // The retry saves the note and brings the editor back.
        waitFor("the note to be saved", () -> backend.eventCount() == 1 && shown() instanceof EditChildNoteFragment);
    }

    @Test
    public void anUnknownTokenOnLoadIsClearedAndLoginOpens() {
        signIn("ann@example.com");
        // Replaces the signed-in token with one the backend does not know.
        AuthStore.getInstance(app).setToken("expired");
        activity = Robolectric.buildActivity(EditNoteActivity.class).setup().get();
        waitFor("the token to be cleared", () -> AuthStore.getInstance(app).getToken() == null);
        // Once the token is cleared, login is the next activity started.
        assertEquals(LoginActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leavingWithinASecondOfTappingAnEmptySlotOpensNoChooser() {
        openNewNote();
        clickRow(activity.findViewById(R.id.children), 0);
        // Tapping an empty slot does not open the chooser at once; it waits about a second.
        slotView(0).findViewById(R.id.thumbnail).performClick();
        idle();
        activity.getSupportFragmentManager().popBackStackImmediate(); // the editor goes, as with its activity
        // Runs the looper past that delay, 1100 ms, after the editor is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // No chooser fragment was added to an editor that had left.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("MEDIA_SOURCE"));
    }

    @Test
    public void aSaveThatFailsAfterTheEditorWentIsLeftAlone() {
        openNewNote();
        clickRow(activity.findViewById(R.id.children), 0);
        pickType(1);
        // With the backend stopped, the save request fails.
        backend.stop(); // the save fails
        // The test asserts nothing itself and fails only if the helper throws while the editor is
        // gone before the failed answer comes back.
        leaveBeforeTheAnswer(controller, () -> activity.findViewById(R.id.buttonSave).performClick());
    }

    /** Job 22. */
    @Test
    public void captureSwitchesVideoToPhotoFlashCameraAndSizeAndReturnsTheShot() throws Exception {
        openNewNote();
        clickRow(activity.findViewById(R.id.children), 0);
        pickType(1);
        // Row 2 of the chooser captures a video, so the capture screen starts in video mode.
        Intent intent = chooseSource(0, 2); // capture a video
        // The capture screen is built from the intent the editor started for a result.
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
        View mode = capture.findViewById(R.id.photo_video_camera_switcher);
        assertEquals("Video", mode.getContentDescription());
        assertEquals(View.VISIBLE, capture.findViewById(R.id.record_duration_text).getVisibility());
        // Switches from video to photo.
        mode.performClick();
        idle();
        // One tap turns the flash on, as checked below.
        capture.findViewById(R.id.flash_switch_view).performClick();
        idle();
        // One tap switches to the front camera.
        capture.findViewById(R.id.front_back_camera_switcher).performClick();
        idle();
        // Opens the dialog listing picture sizes.
        capture.findViewById(R.id.settings_view).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1); // the second size
        idle();
        assertEquals("Photo", mode.getContentDescription());
        // The recording timer is hidden in photo mode.
        assertEquals(View.INVISIBLE, capture.findViewById(R.id.record_duration_text).getVisibility());
        CameraFragmentApi camera = camera(capture);
        assertEquals(CameraFragmentApi.FLASH_MODE_ON, camera.getFlashMode());
        assertEquals(CameraFragmentApi.CAMERA_FACE_FRONT, camera.getCameraFace());

        // In photo mode the record button takes a picture and finishes with it.
        capture.findViewById(R.id.record_button).performClick();
        idle();
        assertTrue(capture.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        Intent shot = shadowOf(capture).getResultIntent();
        // The result carries a file URI string, and substring(5) strips "file:", so "file:/x.jpg"
        // becomes "/x.jpg".
        String name = shot.getStringExtra("extra.file.name");
        assertTrue(name, name.startsWith("file:/") && name.endsWith(".jpg"));
        BufferedImage photo = ImageIO.read(new File(name.substring(5)));
        // The second size gives a 720 by 960 picture.
        assertEquals(720, photo.getWidth());
        assertEquals(960, photo.getHeight());
        // Hands the shot back to the editor as the system would.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, shot);
        waitForSlot(0);
        // A photo gets no video mark.
        assertEquals(View.GONE, slotView(0).findViewById(R.id.videoMark).getVisibility());
    }

    /** Job 23. */
    @Test
    public void previewOpensAtTheTappedItemSwipesToTheVideoAndSharesTheImage() throws Exception {
        openNewNote();
        clickRow(activity.findViewById(R.id.children), 0);
        pickType(1);
        // Two images picked at once fill slots 0 and 1.
        Intent pick = chooseSource(0, 0);
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(jpeg("a.jpg", 64)));
        clip.addItem(new ClipData.Item(Uri.fromFile(jpeg("b.jpg", 80))));
        Intent result = new Intent();
        result.setClipData(clip);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, result);
        waitForSlot(1);
        // Row 2 for slot 2 captures a video.
        Intent intent = chooseSource(2, 2);
        deliverCapture(intent);
        waitForSlot(2);

        // Tapping slot 1 opens the preview on that item.
        slotView(1).findViewById(R.id.thumbnail).performClick();
        idle();
        MediaPreviewActivity preview = Robolectric.buildActivity(MediaPreviewActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ViewPager pager = preview.findViewById(R.id.pager);
        TextView progress = preview.findViewById(R.id.progress);
        assertEquals(1, pager.getCurrentItem());
        // The counter is one-based: item 1 of 3 shows "2 of 3".
        assertEquals("2 of 3", progress.getText().toString());
        assertTrue(page(preview, 1) instanceof ImageFragment);

        pager.setCurrentItem(2); // swipe
        idle();
        assertEquals("3 of 3", progress.getText().toString());
        // The third page is a video page.
        assertTrue(page(preview, 2) instanceof ExoWrapperVideoFragment);
        // The previous button goes back one page.
        preview.findViewById(R.id.buttonPrev).performClick();
        idle();
        assertEquals("2 of 3", progress.getText().toString());

        // A one-element array lets the lambda pass the started intent out, since a lambda can only
        // capture effectively final locals.
        Intent[] started = new Intent[1];
        waitFor("the image to be shared", () -> { // share works once the image has loaded
            preview.findViewById(R.id.buttonShare).performClick();
            // peek leaves the intent queued, so a retried tap doesn't lose one already started.
            started[0] = shadowOf(preview).peekNextStartedActivity();
            return started[0] != null && Intent.ACTION_CHOOSER.equals(started[0].getAction());
        });
        Intent chooser = started[0];
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image is shared through a content Uri with the app provider's authority, not as a
        // file Uri.
        assertEquals("net.mivanor.provider", stream.getAuthority());
    }

    /** Job 23. */
    @Test
    public void aVideoPageTakenOffBeforeItsStillLoadsLeavesThePreviewRunning() throws Exception {
        // Grants the storage permission the preview uses.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File stillFile = jpeg("still.jpg", 64);
        Uri still = Uri.fromFile(stillFile);
        Uri clip = Uri.fromFile(new File(app.getCacheDir(), "clip.mp4"));
        // Glide reads the still on its own thread only once the first page is off
        CountDownLatch pageOff = new CountDownLatch(1);
        // Reading the still blocks on the latch, so its load cannot finish until page 0 has been
        // removed.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(still, () -> {
            try {
                pageOff.await();
                return new FileInputStream(stillFile);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // both pages show the same still: Glide loads it once and hands it to both in one turn of the main looper
        List<MediaAdapter.Media> medias = List.of(MediaAdapter.Media.getVideo(clip, still, null, null),
                MediaAdapter.Media.getVideo(clip, still, null, null));
        // Starts the preview on the two video items from a bare host activity.
        MediaPreviewActivity.show(Robolectric.buildActivity(Activity.class).setup().get(), medias, null, null);
        MediaPreviewActivity preview = Robolectric.buildActivity(MediaPreviewActivity.class, nextStartedActivity())
                .setup().get();
        // Page 1 stays while page 0 is taken off.
        PreviewFragment kept = (PreviewFragment) page(preview, 1);
        assertNull(kept.getBitmapUri()); // not loaded yet
        // commitNow removes page 0 at once, before the latch lets the still load.
        preview.getSupportFragmentManager().beginTransaction().remove(page(preview, 0)).commitNow();
        pageOff.countDown();
        // Passes only if the preview keeps running and the page kept still gets its still.
        waitFor("the still of the page kept", () -> kept.getBitmapUri() != null);
    }

    // ---- helpers --------------------------------------------------------------------------------

    private void signInWithTwoChildren() {
        // Signs in one carer and creates both children under that login.
        Backend.Login me = signIn("ann@example.com");
        mia = backend.createChild(me.userId, "Mia", "Carer");
        leo = backend.createChild(me.userId, "Leo", "Carer");
        // Grants the storage, camera and audio permissions used by the gallery and capture flows.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
    }

    private void openNewNote() {
        signInWithTwoChildren();
        // The controller is kept for tests that need the editor's lifecycle.
        controller = Robolectric.buildActivity(EditNoteActivity.class).setup();
        activity = controller.get();
        RecyclerView children = activity.findViewById(R.id.children);
        // Both children must be loaded before rows can be tapped.
        waitFor("the children", () -> children.getAdapter().getItemCount() == 2);
    }

    /**
     * Opens the type list and taps a row; the numbers are positions in that list, such as 15 for
     * Sleep / Nap and 7 for Food / Dinner.
     */
    private void pickType(int row) {
        activity.findViewById(R.id.selectType).performClick();
        idle();
        clickRow(activity.findViewById(R.id.noteTypes), row);
    }

    /**
     * Opens the time dialog of the field, sets hour and minute on its TimePicker (hour 0-23) and
     * confirms with OK.
     */
    private void pickTime(int field, int hour, int minute) {
        activity.findViewById(field).performClick();
        idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        TimePicker time = picker.findViewById(R.id.picker_time);
        time.setHour(hour);
        time.setMinute(minute);
        picker.findViewById(R.id.picker_ok).performClick();
        idle();
    }

    /** Taps a media slot and a row of the source chooser; returns the intent started for a result. */
    private Intent chooseSource(int slot, int row) {
        slotView(slot).findViewById(R.id.thumbnail).performClick();
        // The chooser shows only once the delay after the tap has passed, so the looper runs 1100
        // ms ahead.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        clickRow(ShadowDialog.getLatestDialog().findViewById(R.id.selection), row);
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    /** Runs the capture screen started by the note and hands its result back as the system would. */
    private void deliverCapture(Intent capture) {
        // The capture screen starts in the mode the intent asks for, so the record button takes a
        // photo or records a video to match.
        ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class, capture).setup();
        controller.get().findViewById(R.id.record_button).performClick();
        idle();
        // The capture screen's own result code and intent are forwarded unchanged.
        shadowOf(activity).receiveResult(capture, shadowOf(controller.get()).getResultCode(),
                shadowOf(controller.get()).getResultIntent());
    }

    /**
     * A slot must already be laid out, because findViewHolderForAdapterPosition returns null
     * otherwise and the call would throw.
     */
    private View slotView(int slot) {
        RecyclerView photos = activity.findViewById(R.id.photos);
        return photos.findViewHolderForAdapterPosition(slot).itemView;
    }

    /**
     * A slot counts as filled when its delete button shows; empty slots hide it.
     */
    private void waitForSlot(int slot) {
        waitFor("media in slot " + slot,
                () -> slotView(slot).findViewById(R.id.buttonDelete).getVisibility() == View.VISIBLE);
    }

    /** The camera the capture screen drives. */
    private static CameraFragmentApi camera(CaptureActivity capture) throws Exception {
        // Reads the capture screen's private camera field by reflection.
        Field camera = CaptureActivity.class.getDeclaredField("camera");
        camera.setAccessible(true);
        return (CameraFragmentApi) camera.get(capture);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * A plain black JPEG of the given width, always 48 pixels high, written to the app cache.
     */
    private File jpeg(String name, int width) throws Exception {
        File file = new File(app.getCacheDir(), name);
        ImageIO.write(new BufferedImage(width, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    /** A note made through the API as the app sends it; returns the child's events and the child. */
    private ListEventsResponse seedNote(String child, String type, String subtype, String comments, File image,
                                        File image1) throws Exception {
        // Drops the seconds and milliseconds: 1,000,059,999 ms becomes 1,000,020,000 ms, which is
        // passed as both start and end.
        long now = System.currentTimeMillis() / 60000 * 60000;
        // Arguments in order: type, subtype, start, end, comments, child, two image parts, and
        // four unused nulls.
        ApiFactory.getApiService(app).createEvent(type, subtype, now, now, comments, child, part("image", image),
                part("image1", image1), null, null, null, null).execute();
        // Reads the child's events back so the test gets the saved note and the child.
        return ApiFactory.getApiService(app).getEvents(child, null, null).execute().body().getData();
    }

    private static MultipartBody.Part part(String name, File file) {
        return MultipartBody.Part.createFormData(name, file.getName(),
                RequestBody.create(MediaType.parse("image/*"), file));
    }

    private List<Event> events(String childId) throws Exception {
        // Reads the child's events back through the app's API service after a save.
        return ApiFactory.getApiService(app).getEvents(childId, null, null).execute().body().getData().getEvents();
    }

    private static byte[] download(String url) throws Exception {
        // try-with-resources closes the stream once all bytes are read.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    private Fragment shown() {
        // Whatever fills the editor's container: the note editor, the maintenance screen or the
        // no-connection screen.
        return activity.getSupportFragmentManager().findFragmentById(R.id.childContainer);
    }

    private static Fragment page(MediaPreviewActivity preview, int position) {
        ViewPager pager = preview.findViewById(R.id.pager);
        // Finds a pager page by the tag a FragmentPagerAdapter gives it, "android:switcher:" then
        // the pager id and the position.
        return preview.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + position);
    }

    private static void clickRow(RecyclerView list, int position) {
        // Scrolls first and idles so the row has a laid-out view holder before it is tapped.
        list.scrollToPosition(position);
        idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }
}
