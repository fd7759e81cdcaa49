/*
 * Runs a screen that creates a note for one or more checked children, or edits an existing note,
 * with a type and subtype, a start and optional end time, free text and media slots. The fragment
 * arguments carry the note and child as JSON. onViewCreated restores saved state, fills the views
 * and fetches children and categories from the server when none are cached. The type chooser, time
 * pickers, media source chooser, gallery and camera report back through onActivityResult or
 * callbacks, which update the shared fields. Saving validates the times, uploads local media as
 * multipart parts and calls create or update. noteSaveSuccess then deletes removed remote images
 * one at a time before the screen finishes.
 */
package net.mivanor.activities.editnote.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.util.Pair;
import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.appeaser.sublimepickerlibrary.datepicker.SelectedDate;
import com.appeaser.sublimepickerlibrary.helpers.SublimeOptions;
import com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.karumi.dexter.listener.single.PermissionListener;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.mivanor.R;
import net.mivanor.activities.capture.CaptureActivity;
import net.mivanor.activities.chooser.BottomChooserDialog;
import net.mivanor.activities.chooser.adapter.ChooserAdapter;
import net.mivanor.activities.editnote.adapter.ChildAdapter;
import net.mivanor.activities.editnote.adapter.MediaAdapter;
import net.mivanor.activities.preview.MediaPreviewActivity;
import net.mivanor.model.api.ApiResponse;
import net.mivanor.model.api.child.Child;
import net.mivanor.model.api.event.Category;
import net.mivanor.model.api.event.CreateEventResponse;
import net.mivanor.model.api.event.Event;
import net.mivanor.model.api.event.EventData;
import net.mivanor.model.api.event.MediaResponseItem;
import net.mivanor.network.ApiFactory;
import net.mivanor.utilities.ConnectionHelper;
import net.mivanor.utilities.ExifUtils;
import net.mivanor.utilities.NotificationHelper;
import net.mivanor.utilities.UriTypeHierarchyAdapter;
import net.mivanor.utilities.Utils;
import net.mivanor.widgets.PicassoEngineNew;
import net.mivanor.widgets.SublimePickerFragment;
import net.mivanor.widgets.recyclerview.GridSpacesItemDecorator;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Receives selection changes from the children list, and taps and deletes from the media slot
 * grid.
 */
public class EditChildNoteFragment extends BaseEditNoteFragment implements ChildAdapter.OnChildCheckedChanged,
        MediaAdapter.OnMediaClickListener {

    /**
     * The same keys serve the fragment arguments and the saved instance state. ARG_NOTE and
     * ARG_CHILD appear in both, always as Gson JSON strings.
     */
    private static final String ARG_NOTE = "arg.note";
    private static final String ARG_CHILD = "arg.child";
    private static final String ARG_NOTE_TYPE = "arg.note.type";
    private static final String ARG_NOTE_SUBTYPE = "arg.note.subtype";
    private static final String ARG_TYPES = "arg.types";
    private static final String ARG_START_TIME = "arg.start.time";
    private static final String ARG_END_TIME = "arg.end.time";
    private static final String ARG_TO_DELETE = "arg.todelete";
    private static final String ARG_CLICKED_POSITION = "arg.clicked.position";
    private static final String ARG_CHECKED = "arg.checked";
    private static final String ARG_CHILDREN = "arg.children";
    private static final String ARG_MEDIAS = "arg.medias";
    private static final String ARG_NOTE_TEXT = "arg.note.text";

    /**
     * Request codes passed back through onActivityResult. REQUEST_LOAD_EVENT_DATA,
     * REQUEST_SAVE_NOTE and REQUEST_DELETE_MEDIA are also given to the no-connection and
     * maintenance prompts, so a positive result reruns the matching step.
     */
    private static final int REQUEST_LOAD_EVENT_DATA = 1;
    private static final int REQUEST_NOTE_TYPE = 2;
    private static final int REQUEST_MEDIA_SOURCE = 3;
    private static final int REQUEST_MEDIA_GALLERY_CHOOSE = 4;
    private static final int REQUEST_MEDIA_CAPTURE = 5;
    private static final int REQUEST_SAVE_NOTE = 6;
    private static final int REQUEST_DELETE_MEDIA = 7;

    /**
     * Generic element types are erased at runtime, so Gson needs these tokens to rebuild the
     * collections written in onSaveInstanceState. Each token pairs with one saved entry.
     */
    private static final Type TYPES_TYPE = new TypeToken<Map<String, List<String>>>() {}.getType();
    private static final Type QUEUE_TYPE = new TypeToken<Queue<MediaAdapter.Media>>() {}.getType();
    private static final Type LIST_TYPE = new TypeToken<List<Child>>() {}.getType();
    private static final Type SET_TYPE = new TypeToken<Set<String>>() {}.getType();
    private static final Type ARRAY_TYPE = new TypeToken<MediaAdapter.Media[]>() {}.getType();

    /**
     * Holds the editable part of the form. For a new note it stays hidden until at least one child
     * is checked.
     */
    @BindView(R.id.layoutContent) ViewGroup layoutContent;

    @BindView(R.id.textChildName) TextView textChildName;
    @BindView(R.id.layoutChildSelection) ViewGroup layoutChildSelect;
    @BindView(R.id.children) RecyclerView childrenView;

    @BindView(R.id.selectedType) TextView selectedType;
    @BindView(R.id.editNote) EditText notes;

    @BindView(R.id.photos) RecyclerView photos;

    /**
     * Shown only after a subtype has been chosen. Within it, the end time and its "to" label
     * depend on Event.isEndTimeAvailable.
     */
    @BindView(R.id.layoutContentTime) ViewGroup layoutContentTime;
    @BindView(R.id.textTo) TextView textTo;
    @BindView(R.id.timeStart) TextView textTimeStart;
    @BindView(R.id.timeEnd) TextView textTimeEnd;

    /**
     * A null note means a new note is being created; every isNewNote check reads this field.
     */
    private Event note;
    /**
     * Text typed before the view was recreated. When set, it takes priority over the note's stored
     * comments.
     */
    private String noteText;
    /**
     * Supplies the first name for the edit header. In edit mode updateViews dereferences it, so it
     * must be present there.
     */
    private Child child;
    /**
     * Child list from the server or saved state. While it is null, onViewCreated starts a fetch.
     */
    private List<Child> children;
    /**
     * Ids of checked children read back from saved state. createChildrenAdapter uses them only
     * when it first builds the adapter.
     */
    private Set<String> checkedIds;
    /**
     * Categories from the event data call, handed to the type chooser. They stay null until that
     * call succeeds or saved state supplies them.
     */
    private ArrayList<Category> categories;
    /**
     * Media slots restored from saved state. When present, they are used in place of the note's
     * images.
     */
    private MediaAdapter.Media[] medias;

    private String noteType;
    private String noteSubType;
    /**
     * Set by restoreData and once loadNoteData has read the note's times. Once true, loadNoteData
     * keeps the current start and end times instead of resetting them from the note.
     */
    private boolean dataRestored;
    /**
     * Both times are milliseconds since the epoch. The note itself stores seconds, which
     * loadNoteData multiplies by 1000.
     */
    private long startDateTime;
    private long endDateTime;

    /**
     * Media the user removed from a slot. Nothing is deleted on the server until a save succeeds.
     * Local items are then discarded, and remote ones are deleted one per request.
     */
    private Queue<MediaAdapter.Media> toDelete = new ConcurrentLinkedQueue<>();

    /**
     * Index of the slot last tapped, or -1. The next picked or captured item replaces this slot,
     * and later items fill empty slots.
     */
    private int clickedPosition = -1;

    private ChildAdapter adapter;
    private MediaAdapter mediaAdapter;
    /**
     * Runs the one-second delay before the media source chooser opens.
     */
    private Handler foregroundHandler = new Handler();
    /**
     * Counts retries of showing the media source chooser. Only one retry is made per tap.
     */
    private int attempt = 0;
    /**
     * Collects the image-processing subscriptions so that onDestroy can unsubscribe them together.
     */
    private CompositeSubscription disposables = new CompositeSubscription();

    /**
     * Message returned by a successful save. After an edit it is shown as a toast before leaving.
     */
    private String responseMessage;

    /**
     * Either argument may be null. A null note opens the screen in new-note mode, and a null child
     * is only acceptable for a new note.
     */
    public static EditChildNoteFragment newInstance(Child child, Event note) {
        EditChildNoteFragment fragment = new EditChildNoteFragment();
        Bundle args = new Bundle();
        if (note != null) {
            args.putString(ARG_NOTE, new Gson().toJson(note, Event.class));
        }
        if (child != null) {
            args.putString(ARG_CHILD, new Gson().toJson(child, Child.class));
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String json = getArguments().getString(ARG_NOTE);
            if (json != null) {
                try {
                    note = new Gson().fromJson(json, Event.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }
            json = getArguments().getString(ARG_CHILD);
            if (json != null) {
                try {
                    child = new Gson().fromJson(json, Child.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }
        }
        // Sets default times. loadNoteData or restoreData may replace them later, once the view
        // exists.
        initStartTime();
    }

    /**
     * Start is now and end is one hour later, unless that hour crosses midnight. For example,
     * starting at 23:30 gives 00:30 on the next day, so end is set equal to start. validateFields
     * then blocks the save until the user picks a different end time, whenever the type allows
     * one.
     */
    private void initStartTime() {
        Calendar calendar = GregorianCalendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        startDateTime = calendar.getTimeInMillis();
        calendar.add(Calendar.HOUR_OF_DAY, 1);
        if (calendar.get(Calendar.DAY_OF_MONTH) == day) {
            endDateTime = calendar.getTimeInMillis();
        } else {
            endDateTime = startDateTime;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_child_note, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        if (savedInstanceState != null) {
            restoreData(savedInstanceState);
        }
        // In edit mode the note fills any fields that are still empty. For a new note, only text
        // restored from saved state is put back.
        if (note != null) {
            loadNoteData();
        } else if (noteText != null) {
            notes.setText(noteText);
        }
        updateType();
        createChildrenAdapter();
        createMediaAdapter();
        // Children are null on a first start, or when saved state had none, so the fetch runs.
        // Otherwise the cached list is reused.
        if (children == null) {
            loadEventData();
        }
        updateViews();
    }

    /**
     * Type and subtype are taken from the note only when not already set by restore or by the
     * chooser. Times are converted from seconds, so a stored start of 1700000000 becomes
     * 1700000000000 ms.
     */
    private void loadNoteData() {
        if (noteType == null) {
            noteType = note.getType();
        }
        if (noteSubType == null) {
            noteSubType = note.getSubtype();
        }
        // After the first run, or after a restore, the user's edited times are kept and the note
        // does not reset them.
        if (!dataRestored) {
            long timeInSeconds = note.getStart();
            Calendar value = GregorianCalendar.getInstance();
            value.setTimeInMillis(timeInSeconds * 1000);
            startDateTime = value.getTimeInMillis();

            timeInSeconds = note.getEnd();
            value = GregorianCalendar.getInstance();
            value.setTimeInMillis(timeInSeconds * 1000);
            endDateTime = value.getTimeInMillis();
            dataRestored = true;
        }
        if (noteText != null) {
            notes.setText(noteText);
        } else if (!TextUtils.isEmpty(note.getComments()) && TextUtils.isEmpty(notes.getText())) {
            notes.setText(note.getComments());
        }
    }

    /**
     * The adapter field outlives a view recreation, so an existing adapter is reused and only
     * reattached to the new RecyclerView. On first build, restored slots are preferred over the
     * note's images.
     */
    private void createMediaAdapter() {
        if (mediaAdapter == null) {
            mediaAdapter = new MediaAdapter(this);
            if (medias != null) {
                mediaAdapter.setItems(medias);
            } else if (note != null) {
                for (MediaResponseItem image : note.getImages()) {
                    mediaAdapter.addMedia(MediaAdapter.Media.from(image));
                }
            }
        }
        // The media grid always has three columns. The spacing comes from the widget_margin_h
        // dimension.
        photos.setLayoutManager(new GridLayoutManager(getContext(), 3));
        photos.addItemDecoration(new GridSpacesItemDecorator(
                getResources().getDimensionPixelSize(R.dimen.widget_margin_h),
                false));
        photos.setAdapter(mediaAdapter);
    }

    /**
     * Fetches the children and categories for the form. Offline, the no-connection prompt uses
     * this step's request code so it can be rerun. A 503 response opens the maintenance prompt,
     * and a 401 response goes to unauthorized(). Other errors show the server's error text when
     * NotificationHelper can read it, and a generic message otherwise.
     */
    private void loadEventData() {
        if (!ConnectionHelper.isConnected(getContext())) {
            noConnection(REQUEST_LOAD_EVENT_DATA);
        } else {
            showWaitingDialog(R.string.waiting_loading_event_data);
            ApiFactory.getApiService(getContext()).getEventData()
                    .enqueue(new retrofit2.Callback<ApiResponse<EventData>>() {
                        @Override
                        public void onResponse(Call<ApiResponse<EventData>> call,
                                               Response<ApiResponse<EventData>> response) {
                            hideWaitingDialog();
                            if (response.isSuccessful()) {
                                // The new list replaces the adapter items through updateChildren.
                                // Checked ids from saved state are applied only in
                                // createChildrenAdapter.
                                children = response.body().getData().getChildren();
                                categories = response.body().getData().getCategories();
                                updateChildren();
                            } else if (response.code() == HttpURLConnection.HTTP_UNAVAILABLE) {
                                maintenance(REQUEST_LOAD_EVENT_DATA);
                            } else if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                                unauthorized();
                            } else {
                                if (!NotificationHelper.showResponseError(getContext(), response.errorBody(),
                                        R.string.failed_title, R.string.failed_load_event_data)) {
                                    NotificationHelper.alert(getContext(), R.string.failed_title,
                                            R.string.failed_load_event_data);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ApiResponse<EventData>> call, Throwable t) {
                            hideWaitingDialog();
                            // An asynchronous failure may arrive after the fragment has left its
                            // activity, so the alert is shown only while it is still added.
                            if (isAdded()) {
                                NotificationHelper.alert(getContext(), getString(R.string.failed_title), t.getMessage());
                            }
                        }
                    });
        }
    }

    /**
     * Turns the saved ids back into Child objects by matching getId against the current list. Ids
     * with no match are dropped. With no saved ids, the adapter starts with nothing checked. The
     * loop variable child shadows the field of the same name.
     */
    private void createChildrenAdapter() {
        if (adapter == null) {
            adapter = new ChildAdapter(this);
            if (children != null) {
                Set<Child> checked = new HashSet<>();
                if (checkedIds != null) {
                    for (String id : checkedIds) {
                        for (Child child : children) {
                            if (child.getId().equals(id)) {
                                checked.add(child);
                                break;
                            }
                        }
                    }
                }
                adapter.setItems(children, checked);
            }
        }
        childrenView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL,
                false));
        childrenView.setAdapter(adapter);
    }

    private boolean isNewNote() {
        return note == null;
    }

    /**
     * A new note shows the child picker. An edited note shows only a fixed header with the child's
     * first name, because the children of an existing note are not changeable here.
     */
    private void updateViews() {
        if (isNewNote()) {
            textChildName.setVisibility(View.GONE);
            layoutChildSelect.setVisibility(View.VISIBLE);
        } else {
            textChildName.setVisibility(View.VISIBLE);
            layoutChildSelect.setVisibility(View.GONE);
            textChildName.setText(getString(R.string.edit_note_name_template, child.getFirstName()));
        }

        updateTimeView();
        updateViewsVisibility();
    }

    /**
     * Each time is formatted separately. A time falling today shows only the clock time, and any
     * other day shows the date with an ordinal.
     */
    private void updateTimeView() {
        if (DateUtils.isToday(startDateTime)) {
            textTimeStart.setText(Utils.getFormattedTime(startDateTime));
        } else {
            textTimeStart.setText(Utils.getFormattedDateTimeOrdinal(startDateTime));
        }
        if (DateUtils.isToday(endDateTime)) {
            textTimeEnd.setText(Utils.getFormattedTime(endDateTime));
        } else {
            textTimeEnd.setText(Utils.getFormattedDateTimeOrdinal(endDateTime));
        }
    }

    private void updateChildren() {
        adapter.setItems(children);
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle();
    }

    private void setTitle() {
        if (isNewNote()) {
            setTitle(R.string.title_new_note);
        } else {
            setTitle(R.string.title_edit_note);
        }
    }

    @Override
    public void onCheckedChanged(Set<Child> checked) {
        updateViewsVisibility();
    }

    /**
     * An existing note always shows the form. A new note shows it only while at least one child is
     * checked. The adapter may still be null on the first call, and that counts as nothing
     * checked.
     */
    private void updateViewsVisibility() {
        boolean needShow;
        if (!isNewNote()) {
            needShow = true;
        } else {
            needShow = adapter != null && !adapter.getChecked().isEmpty();
        }
        // updateType can run before ButterKnife has bound the views, so the method stops here
        // without touching them.
        if (layoutContent == null) {
            return;
        }
        if (needShow) {
            layoutContent.setVisibility(View.VISIBLE);
        } else {
            layoutContent.setVisibility(View.GONE);
        }

        // No subtype means no time row at all. The end time and its "to" label are hidden on their
        // own when the current type has no end time.
        needShow = noteSubType != null;
        if (needShow) {
            layoutContentTime.setVisibility(View.VISIBLE);
        } else {
            layoutContentTime.setVisibility(View.GONE);
        }
        if (isEndTimeAvailable()) {
            textTimeEnd.setVisibility(View.VISIBLE);
            textTo.setVisibility(View.VISIBLE);
        } else {
            textTimeEnd.setVisibility(View.GONE);
            textTo.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.selectType)
    void onSelectTypeClick() {
        // Categories may still be null if event data has not loaded yet. The chooser returns its
        // result under REQUEST_NOTE_TYPE.
        selectNoteType(categories, REQUEST_NOTE_TYPE);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_LOAD_EVENT_DATA && resultCode == Activity.RESULT_OK) {
            back(); // the editor's view comes back, and onViewCreated loads the children it lacks
        } else if (requestCode == REQUEST_SAVE_NOTE && resultCode == Activity.RESULT_OK) {
            // A positive answer on the save prompt runs the save again directly, without
            // validating the fields a second time.
            back();
            doSave();
        } else if (requestCode == REQUEST_DELETE_MEDIA && resultCode == Activity.RESULT_OK) {
            back();
            // Resumes draining the delete queue. The item that failed was put back into the queue
            // before the prompt was shown.
            noteSaveSuccess();
        } else if (requestCode == REQUEST_NOTE_TYPE && resultCode == Activity.RESULT_OK && data != null) {
            // Both extras are read together, so a type chosen without a subtype clears any earlier
            // subtype.
            noteType = data.getStringExtra(SelectNoteTypeFragment.EXTRA_TYPE);
            noteSubType = data.getStringExtra(SelectNoteTypeFragment.EXTRA_SUB_TYPE);
            updateType();
        } else if (requestCode == REQUEST_MEDIA_SOURCE && resultCode == Activity.RESULT_OK && data != null) {
            String json = data.getStringExtra(BottomChooserDialog.EXTRA_CLICKED_ITEM);
            if (json != null) {
                try {
                    ChooserAdapter.ChooserDataItem item = new Gson().fromJson(json,
                            ChooserAdapter.ChooserDataItem.class);
                    // The chooser item's id picks the media source: library, photo or video.
                    getMediaFrom(item.getId());
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == REQUEST_MEDIA_GALLERY_CHOOSE && resultCode == Activity.RESULT_OK && data != null) {
            List<String> filePaths = Matisse.obtainPathResult(data);
            processGalleryResult(filePaths);
        } else if (requestCode == REQUEST_MEDIA_CAPTURE && resultCode == Activity.RESULT_OK && data != null) {
            // The capture screen returns the path of the file it wrote under this extra.
            String fileName = data.getStringExtra("extra.file.name");
            processPhotoResult(fileName);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Rewrites an image so its pixels match its EXIF orientation. If saveInMediaFolder is true,
     * the copy goes to a new file in the media folder and the source is left alone. Otherwise the
     * file is replaced in place through a temporary file. If the EXIF data cannot be read or the
     * rotated copy cannot be written, the input path is returned unchanged.
     */
    private String rotateImageIfNeeded(String filePath, boolean saveInMediaFolder) {
        // Accepts both a plain path and a file URI string. For example, "file:/sdcard/a.jpg"
        // becomes "/sdcard/a.jpg".
        if (filePath.startsWith("file:")) {
            filePath = filePath.substring(5);
        }
        int orientation;
        try {
            orientation = ExifUtils.getExifOrientation(filePath);
        } catch (IOException e) {
            e.printStackTrace();
            return filePath;
        }
        // ExifInterface uses 0 for undefined and 1 for normal orientation, so neither value needs
        // any rotation.
        if (orientation <= ExifInterface.ORIENTATION_NORMAL) {
            return filePath;
        }

        Bitmap rotated = ExifUtils.rotateBitmap(filePath, BitmapFactory.decodeFile(filePath));
        // The extension is copied from the source name. When there is no dot after the first
        // character, ".jpg" is used instead.
        int dotPos = filePath.lastIndexOf('.');
        String ext = dotPos > 0 ? filePath.substring(dotPos) : ".jpg";
        // In-place mode writes to a sibling temporary file, for example "/x/a.jpg" is written to
        // "/x/a.jpg_".
        File dest = saveInMediaFolder ? new File(Utils.getMediaFolder(getContext()),
                Utils.getMediaFileName(getContext()) + ext)
                : new File(filePath + "_");
        // A leftover file at the destination is removed before writing.
        if (dest.exists()) {
            //noinspection ResultOfMethodCallIgnored
            dest.delete();
        }

        boolean deleteOld = false;
        OutputStream out = null;
        try {
            out = new FileOutputStream(dest);
            // Writes the rotated bitmap as JPEG at quality 100, whatever the source format was.
            rotated.compress(Bitmap.CompressFormat.JPEG, 100, out);
            // Reached only when the output stream opened, so the original is replaced only after a
            // copy was written.
            deleteOld = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return filePath;
        } finally {
            // The stream is flushed and closed on every path. Errors while closing are ignored.
            if (out != null) {
                try {
                    out.flush();
                    out.close();
                } catch (IOException ignoredException) {
                }
            }
        }
        // In place, the original file is deleted and the temporary file is renamed to the original
        // name.
        if (deleteOld && !saveInMediaFolder) {
            //noinspection ResultOfMethodCallIgnored
            new File(filePath).delete();
            //noinspection ResultOfMethodCallIgnored
            dest.renameTo(new File(filePath));
        }
        return dest.getAbsolutePath();
    }

    /**
     * Rotation reads and writes files, so it runs on the io scheduler, and the results are handled
     * on the main thread. Each returned path is prefixed with "file:" to form a URI. A null list
     * yields no URIs.
     */
    private void processGalleryResult(List<String> filePaths) {
        if (isAdded()) {
            showWaitingDialog(R.string.waiting_updating_media);
        }
        disposables.add(Observable.fromCallable(() -> {
            List<Uri> result = new ArrayList<>();
            if (filePaths != null) {
                for (int i = 0; i < filePaths.size(); i++) {
                    // Image comes from the media library, so the rotated copy goes to the media folder
                    // instead of overwriting the original
                    result.add(Uri.parse("file:" + rotateImageIfNeeded(filePaths.get(i), true)));
                }
            }
            return result;
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(uris -> {
                    // Results that arrive after the fragment has been detached are ignored.
                    if (isAdded()) {
                        processMediaPathResult(uris);
                        hideWaitingDialog();
                    }
                }, throwable -> {
                    if (isAdded()) {
                        hideWaitingDialog();
                        NotificationHelper.alert(getContext(), R.string.failed_title,
                                R.string.failed_to_update_media);
                    }
                }));
    }

    /**
     * The rotation's return value is not used. The original path, which now holds the rotated
     * image, is parsed directly into a URI without a "file:" prefix.
     */
    private void processPhotoResult(String filePath) {
        if (isAdded()) {
            showWaitingDialog(R.string.waiting_updating_media);
        }
        disposables.add(Observable.fromCallable(() -> {
            // Photo taken inside this application, new file is created and it is fine to save
            // rotated photo directly with the same name
            rotateImageIfNeeded(filePath, false);
            return filePath;
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(path -> {
            if (isAdded()) {
                processMediaPathResult(Collections.singletonList(Uri.parse(path)));
                hideWaitingDialog();
            }
        }, throwable -> {
            if (isAdded()) {
                hideWaitingDialog();
                NotificationHelper.alert(getContext(), R.string.failed_title,
                        R.string.failed_to_update_media);
            }
        }));
    }

    /**
     * Turns a content URI into a file URI through the MediaStore DATA column. When no path is
     * found, the original URI is returned.
     */
    private Uri scan(Uri uri) {
        String path = getRealPathFromURI(getContext(), uri);
        if (TextUtils.isEmpty(path)) {
            return uri;
        }
        return Uri.fromFile(new File(path));
    }

    /**
     * Queries only the DATA column of the first row. A null cursor gives null, and the cursor is
     * closed in every case.
     */
    public String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            if (cursor == null) {
                return null;
            }
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Each URI is tested against Matisse's video types first and image types second. A URI that
     * matches neither is skipped. The first accepted item replaces the tapped slot, and each later
     * one goes into the first empty slot. When no slot is empty, the item is dropped. For example,
     * with slot 1 tapped and three URIs, the first replaces slot 1 and the other two fill the
     * lowest empty slots.
     */
    private void processMediaPathResult(List<Uri> uris) {
        if (uris != null && uris.size() > 0) {
            for (Uri uri : uris) {
                boolean isVideo = false;
                boolean isImage = false;
                for (MimeType type : MimeType.ofVideo()) {
                    if (type.checkType(getContext().getContentResolver(), uri)) {
                        isVideo = true;
                        break;
                    }
                }
                if (!isVideo) {
                    for (MimeType type : MimeType.ofImage()) {
                        if (type.checkType(getContext().getContentResolver(), uri)) {
                            isImage = true;
                            break;
                        }
                    }
                }
                MediaAdapter.Media addMedia = null;
                if (isVideo) {
                    addMedia = MediaAdapter.Media.getVideo(uri, null,
                            null, null);
                } else if (isImage) {
                    addMedia = MediaAdapter.Media.getPhoto(uri, null,
                            null);
                }
                if (addMedia != null) {
                    if (clickedPosition >= 0) {
                        mediaAdapter.setMedia(clickedPosition, addMedia);
                        // Only single image can be updated, so reset clicked position
                        clickedPosition = -1;
                    } else {
                        for (int i = 0; i < mediaAdapter.getItemCount(); i++) {
                            if (mediaAdapter.isMediaEmpty(i)) {
                                mediaAdapter.setMedia(i, addMedia);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Ids other than the three media actions are ignored.
     */
    private void getMediaFrom(int id) {
        switch (id) {
            case R.id.action_media_library:
                chooseFromGallery();
                break;
            case R.id.action_media_photo:
                takePhoto();
                break;
            case R.id.action_media_video:
                captureVideo();
                break;
        }
    }

    /**
     * Capture needs storage, camera and microphone access together, and any denial ends with a
     * toast. When a rationale is due, the user's answer either continues or cancels the pending
     * request.
     */
    private void checkCapturePermissions(int captureMode) {
        Dexter.withActivity(getActivity())
                .withPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {
                            startCapture(captureMode);
                        } else {
                            NotificationHelper.toast(getContext(),
                                    R.string.can_t_capture_media_without_permission);
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions,
                                                                   final PermissionToken token) {
                        NotificationHelper.ask(getContext(), R.string.permission_required,
                                R.string.media_capture_permission_required,
                                R.string.cancel, R.string.proceed, new NotificationHelper.OnButtonClick() {
                                    @Override
                                    public void onButtonClick(@StringRes int choice) {
                                        if (choice == R.string.cancel) {
                                            token.cancelPermissionRequest();
                                        } else if (choice == R.string.proceed) {
                                            token.continuePermissionRequest();
                                        }
                                    }
                                });
                    }
                }).check();
    }

    private void startCapture(int mode) {
        // The capture screen returns its file path under REQUEST_MEDIA_CAPTURE.
        CaptureActivity.show(this, mode, REQUEST_MEDIA_CAPTURE);
    }

    private void captureVideo() {
        // capture mode 1 records video
        checkCapturePermissions(1);
    }

    private void takePhoto() {
        // capture mode 0 takes a photo
        checkCapturePermissions(0);
    }

    /**
     * The gallery opens only after a slot has been tapped. The selection limit is the number of
     * free slots, plus one when the tapped slot is occupied, because the first pick replaces it.
     * For example, an occupied tapped slot with two free slots allows three picks.
     */
    private void chooseFromGallery() {
        if (clickedPosition < 0) {
            return;
        }
        int count = 0;
        if (!mediaAdapter.isMediaEmpty(clickedPosition)) {
            count++;
        }
        count += mediaAdapter.getFreeItemsCount();
        Matisse.from(this)
                .choose(MimeType.ofAll())
                .countable(true)
                .maxSelectable(count)
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .imageEngine(new PicassoEngineNew())
                .spanCount(3)
                .theme(R.style.MediaSelectionTheme)
                .forResult(REQUEST_MEDIA_GALLERY_CHOOSE);
    }

    /**
     * The label shows the subtype in preference to the type, or a prompt when neither is set.
     * Visibility is refreshed afterwards because the time row depends on the subtype.
     */
    private void updateType() {
        if (selectedType != null) {
            if (noteSubType != null) {
                selectedType.setText(noteSubType);
            } else if (noteType != null) {
                selectedType.setText(noteType);
            } else {
                selectedType.setText(R.string.tap_to_select);
            }
        }
        updateViewsVisibility();
    }

    /**
     * Opens on the time picker, and a range cannot be selected.
     */
    private SublimeOptions getGeneralOptions() {
        SublimeOptions options = new SublimeOptions();
        options.setPickerToShow(SublimeOptions.Picker.TIME_PICKER);
        options.setDisplayOptions(3);
        options.setCanPickDateRange(false);

        return options;
    }

    /**
     * Seeds the picker with the given time, using the current time when the value is 0. The
     * Calendar is created in UTC.
     */
    private Pair<Boolean, SublimeOptions> getOptions(long dateTimeMillis) {
        SublimeOptions options = getGeneralOptions();
        Calendar cal = GregorianCalendar.getInstance(TimeZone.getTimeZone("UTC"));
        if (dateTimeMillis == 0) {
            dateTimeMillis = System.currentTimeMillis();
        }
        cal.setTimeInMillis(dateTimeMillis);
        options.setDateParams(cal);

        return new Pair<>(true, options);
    }

    /**
     * The start and end pickers share the same tag and options key. Only the callback decides
     * which field receives the result.
     */
    private void selectStartTime() {
        SublimePickerFragment pickerFrag = new SublimePickerFragment();
        pickerFrag.setCallback(onStartDateTimeChanged);

        Pair<Boolean, SublimeOptions> optionsPair = getOptions(startDateTime);

        Bundle bundle = new Bundle();
        bundle.putParcelable("SUBLIME_OPTIONS", optionsPair.second);
        pickerFrag.setArguments(bundle);

        pickerFrag.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        pickerFrag.show(getChildFragmentManager(), "SUBLIME_PICKER");
    }

    /**
     * Combines the picked date with the chosen hour and minute, and zeroes seconds and
     * milliseconds. A cancel leaves the start unchanged. Order against the end time is checked
     * only at save.
     */
    private SublimePickerFragment.Callback onStartDateTimeChanged = new SublimePickerFragment.Callback() {
        @Override
        public void onCancelled() {
        }

        @Override
        public void onDateTimeRecurrenceSet(SelectedDate selectedDate, int hourOfDay, int minute,
                                            SublimeRecurrencePicker.RecurrenceOption recurrenceOption,
                                            String recurrenceRule) {
            Calendar c = selectedDate.getFirstDate();
            c.set(Calendar.HOUR_OF_DAY, hourOfDay);
            c.set(Calendar.MINUTE, minute);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);

            startDateTime = c.getTimeInMillis();
            updateTimeView();
        }
    };

    private void selectEndTime() {
        SublimePickerFragment pickerFrag = new SublimePickerFragment();
        pickerFrag.setCallback(onEndDateTimeChanged);

        Pair<Boolean, SublimeOptions> optionsPair = getOptions(endDateTime);

        Bundle bundle = new Bundle();
        bundle.putParcelable("SUBLIME_OPTIONS", optionsPair.second);
        pickerFrag.setArguments(bundle);

        pickerFrag.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        pickerFrag.show(getChildFragmentManager(), "SUBLIME_PICKER");
    }

    /**
     * Mirrors the start callback but writes endDateTime.
     */
    private SublimePickerFragment.Callback onEndDateTimeChanged = new SublimePickerFragment.Callback() {
        @Override
        public void onCancelled() {
        }

        @Override
        public void onDateTimeRecurrenceSet(SelectedDate selectedDate, int hourOfDay, int minute,
                                            SublimeRecurrencePicker.RecurrenceOption recurrenceOption,
                                            String recurrenceRule) {
            Calendar c = selectedDate.getFirstDate();
            c.set(Calendar.HOUR_OF_DAY, hourOfDay);
            c.set(Calendar.MINUTE, minute);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);

            endDateTime = c.getTimeInMillis();
            updateTimeView();
        }
    };

    @OnClick(R.id.timeStart)
    void onStartTimeClicked() {
        selectStartTime();
    }

    @OnClick(R.id.timeEnd)
    void onEndTimeClicked() {
        selectEndTime();
    }

    private boolean isEndTimeAvailable() {
        return Event.isEndTimeAvailable(noteType, noteSubType);
    }

    @OnClick(R.id.buttonSave)
    void onSaveClick() {
        if (validateFields()) {
            doSave();
        }
    }

    /**
     * Runs only when the type has an end time, otherwise the end time is ignored. A start after
     * the end is rejected, for example 10:00 to 09:30. An end equal to the start is rejected too,
     * and the two cases show different messages.
     */
    private boolean validateFields() {
        if (isEndTimeAvailable()) {
            if (startDateTime > endDateTime) {
                NotificationHelper.alert(getContext(), R.string.failed_title, R.string.start_time_after_end);
                return false;
            } else if (endDateTime == startDateTime) {
                NotificationHelper.alert(getContext(), R.string.failed_title, R.string.start_and_end_the_same);
                return false;
            }
        }
        return true;
    }

    /**
     * Offline, the no-connection prompt carries REQUEST_SAVE_NOTE, and a positive answer calls
     * this method again. The seconds and milliseconds of both times are cleared before they are
     * sent in milliseconds.
     */
    private void doSave() {
        if (!ConnectionHelper.isConnected(getContext())) {
            noConnection(REQUEST_SAVE_NOTE);
        } else {
            Calendar start = GregorianCalendar.getInstance();
            start.setTimeInMillis(startDateTime);
            start.set(Calendar.SECOND, 0);
            start.set(Calendar.MILLISECOND, 0);
            Calendar end = GregorianCalendar.getInstance();
            end.setTimeInMillis(endDateTime);
            end.set(Calendar.SECOND, 0);
            end.set(Calendar.MILLISECOND, 0);

            // Checked child ids are joined with commas, for example "12,15". The string is empty
            // when none is checked. Only the create call sends it.
            String checkedIds = "";
            for (Child child : adapter.getChecked()) {
                if (checkedIds.length() > 0) {
                    checkedIds += ",";
                }
                checkedIds += child.getId();
            }

            if (note == null) {
                showWaitingDialog(R.string.waiting_saving_note);
            } else {
                showWaitingDialog(R.string.waiting_saving_changes);
            }
            // Each array has three entries, indexed by slot. Slot 0 uses the part name "image" or
            // "video", and slot i uses "image"+i or "video"+i. File names are "image_"+i or
            // "video_"+i.
            MultipartBody.Part[] images = new MultipartBody.Part[3];
            MultipartBody.Part[] videos = new MultipartBody.Part[3];

            for (int i = 0; i < mediaAdapter.getItemCount(); i++) {
                if (!mediaAdapter.isMediaEmpty(i)) {
                    MediaAdapter.Media media = mediaAdapter.getMedia(i);
                    // Remote media already exists on the server and is skipped. Only local files
                    // that exist are attached.
                    if (!media.isRemote()) {
                        if (media.isVideo()) {
                            File file = new File(media.getVideo().getPath());
                            if (file.isFile() && file.exists()) {
                                videos[i] = MultipartBody.Part.createFormData(i == 0 ? "video" : "video" + i, "video_" + i,
                                        RequestBody.create(MediaType.parse("video/*"), file));
                            }
                            // A local video also sends the file behind its getUri() as the image
                            // part of the same slot.
                            if (media.getUri() != null) {
                                file = new File(media.getUri().getPath());
                                if (file.exists()) {
                                    images[i] = MultipartBody.Part.createFormData(i == 0 ? "image" : "image" + i, "image_" + i,
                                            RequestBody.create(MediaType.parse("image/*"), file));
                                }
                            }
                        } else {
                            File file = new File(media.getUri().getPath());
                            if (file.isFile() && file.exists()) {
                                images[i] = MultipartBody.Part.createFormData(i == 0 ? "image" : "image" + i, "image_" + i,
                                        RequestBody.create(MediaType.parse("image/*"), file));
                            }
                        }
                    }
                }
            }

            // Without an end time, the start is sent as the end. Empty note text is sent as null.
            Call<ApiResponse<CreateEventResponse>> call = note == null ?
                    ApiFactory.getApiService(getContext()).createEvent(noteType, noteSubType,
                            start.getTimeInMillis(),
                            isEndTimeAvailable() ? end.getTimeInMillis() : start.getTimeInMillis(),
                            TextUtils.isEmpty(notes.getText()) ? null : notes.getText().toString(),
                            checkedIds,
                            images[0], images[1], images[2], videos[0], videos[1], videos[2])
                    : ApiFactory.getApiService(getContext()).updateEvent(note.getId(), noteType, noteSubType,
                            start.getTimeInMillis(),
                            isEndTimeAvailable() ? end.getTimeInMillis() : start.getTimeInMillis(),
                            !TextUtils.isEmpty(notes.getText()) ? notes.getText().toString() : null,
                            images[0], images[1], images[2], videos[0], videos[1], videos[2]);
            call.enqueue(new retrofit2.Callback<ApiResponse<CreateEventResponse>>() {
                @Override
                public void onResponse(Call<ApiResponse<CreateEventResponse>> call,
                                       Response<ApiResponse<CreateEventResponse>> response) {
                    if (response.isSuccessful()) {
                        // The waiting dialog stays up here, and noteSaveSuccess hides it after any
                        // media deletions are done.
                        responseMessage = response.body().hasMessage() ? response.body().getMessage().getMessage() : null;
                        noteSaveSuccess();
                    } else {
                        hideWaitingDialog();
                        if (response.code() == HttpURLConnection.HTTP_UNAVAILABLE) {
                            // A 503 response opens the maintenance prompt under REQUEST_SAVE_NOTE,
                            // so a positive answer retries the save.
                            maintenance(REQUEST_SAVE_NOTE);
                        } else if (!NotificationHelper.showResponseError(getContext(), response.errorBody(),
                                R.string.failed_title, R.string.failed_save_note)) {
                            NotificationHelper.alert(getContext(), R.string.failed_title,
                                    R.string.failed_save_note);
                        }
                    }
                }

                @Override
                public void onFailure(Call<ApiResponse<CreateEventResponse>> call, Throwable t) {
                    hideWaitingDialog();
                    if (isAdded()) {
                        NotificationHelper.alert(getContext(), getString(R.string.failed_title), t.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Drains the delete queue. Local items are thrown away. The first remote item is sent to
     * deleteMedia, and this method returns. A successful delete calls back here, so remote
     * deletions run one after another. For example, the queue [local A, remote B, remote C] drops
     * A, deletes B, then deletes C, and then finishes.
     */
    private void noteSaveSuccess() {
        while (toDelete.peek() != null) {
            MediaAdapter.Media media = toDelete.poll();
            if (media.isRemote()) {
                deleteMedia(media);
                return;
            }
        }
        hideWaitingDialog();
        // A new note offers to start another one. An edit shows the server message, if any, and
        // leaves.
        if (note == null) {
            askAboutNewNote();
        } else {
            if (!TextUtils.isEmpty(responseMessage)) {
                NotificationHelper.toast(getContext(), responseMessage);
            }
            back();
        }
    }

    /**
     * Deletes one remote image from the saved note. It needs the note id and so applies only to an
     * existing note. Without connection or during maintenance the item goes back into the queue
     * for the retry.
     */
    private void deleteMedia(MediaAdapter.Media media) {
        if (!ConnectionHelper.isConnected(getContext())) {
            toDelete.add(media);
            hideWaitingDialog();
            noConnection(REQUEST_DELETE_MEDIA);
        } else {
            // Identifies the image to remove by the note id and the image id held in the media
            // item.
            ApiFactory.getApiService(getContext()).deleteImage(note.getId(), media.getImageId())
                    .enqueue(new retrofit2.Callback<ApiResponse>() {
                        @Override
                        public void onResponse(Call<ApiResponse> call,
                                               Response<ApiResponse> response) {
                            if (response.isSuccessful()) {
                                noteSaveSuccess();
                            } else {
                                hideWaitingDialog();
                                if (response.code() == HttpURLConnection.HTTP_UNAVAILABLE) {
                                    // Re-queued before the prompt, so a positive answer in
                                    // onActivityResult retries this same item.
                                    toDelete.add(media);
                                    maintenance(REQUEST_DELETE_MEDIA);
                                } else if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                                    unauthorized();
                                } else {
                                    // For other errors the item is not re-queued, and the rest of
                                    // the queue stays unprocessed until the next save.
                                    if (!NotificationHelper.showResponseError(getContext(), response.errorBody(),
                                            R.string.failed_title, R.string.failed_save_note)) {
                                        NotificationHelper.alert(getContext(), R.string.failed_title,
                                                R.string.failed_save_note);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ApiResponse> call, Throwable t) {
                            hideWaitingDialog();
                            if (isAdded()) {
                                NotificationHelper.alert(getContext(), getString(R.string.failed_title), t.getMessage());
                            }
                        }
                    });
        }
    }

    private void askAboutNewNote() {
        // "No thanks" leaves the screen. The other button resets the form for another note.
        NotificationHelper.ask(getContext(), R.string.success,
                R.string.ask_add_another_note, R.string.no_thanks, R.string.ok, new NotificationHelper.OnButtonClick() {
                    @Override
                    public void onButtonClick(@StringRes int choice) {
                        if (choice == R.string.no_thanks) {
                            back();
                        } else {
                            newNote();
                        }
                    }
                });
    }

    /**
     * note stays null, so the screen stays in new-note mode. Type, subtype, times and media slots
     * are reset, and the child list is set into the adapter again.
     */
    private void newNote() {
        noteType = null;
        noteSubType = null;
        initStartTime();
        updateChildren();
        mediaAdapter.clear();
        updateType();
        updateViews();
    }

    @Override
    public void onMediaClick(int index, final MediaAdapter.Media media, final View thumbnail) {
        clickedPosition = index;
        Dexter.withActivity(getActivity()).withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        onWriteExternalStorageGrantedAction(media, thumbnail);
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        NotificationHelper.toast(getContext(), R.string.can_t_select_image_without_permission);
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission,
                                                                   final PermissionToken token) {
                        NotificationHelper.ask(getContext(), R.string.permission_required,
                                R.string.image_select_permission_required,
                                R.string.cancel, R.string.proceed, new NotificationHelper.OnButtonClick() {
                                    @Override
                                    public void onButtonClick(@StringRes int choice) {
                                        if (choice == R.string.cancel) {
                                            token.cancelPermissionRequest();
                                        } else if (choice == R.string.proceed) {
                                            token.continuePermissionRequest();
                                        }
                                    }
                                });
                    }
                }).check();
    }

    private void onWriteExternalStorageGrantedAction(MediaAdapter.Media media, final View thumbnail) {
        if (media == null) {
            // Resetting the counter gives each tap one fresh retry.
            attempt = 0;
            selectMediaWithDelay();
        } else {
            viewMedia(media, thumbnail);
        }
    }

    private void selectMediaWithDelay() {
        // Waits one second before showing the chooser. The isAdded check skips it if the fragment
        // has gone in the meantime.
        foregroundHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    selectMedia();
                }
            }
        }, 1000);
    }

    private void selectMedia() {
        // An existing dialog with the "MEDIA_SOURCE" tag means one is already showing, so no
        // second one is opened.
        Fragment fragment = getFragmentManager().findFragmentByTag("MEDIA_SOURCE");
        if (fragment == null) {
            BottomChooserDialog dialog = BottomChooserDialog.newInstance(getString(R.string.add_photo_video_to_note),
                    BottomChooserDialog.DEFAULT_MEDIA_SELECTION);
            // The chooser reports the picked item back through onActivityResult with
            // REQUEST_MEDIA_SOURCE.
            dialog.setTargetFragment(this, REQUEST_MEDIA_SOURCE);
            try {
                dialog.show(getFragmentManager(), "MEDIA_SOURCE");
            } catch (IllegalStateException e) {
                e.printStackTrace();
                if (attempt == 0) {
                    attempt++;
                    selectMediaWithDelay();
                }
            }
        }
    }

    /**
     * Collects the non-empty slots in order and opens the preview at the tapped item's unique
     * name, with the thumbnail view passed along.
     */
    private void viewMedia(MediaAdapter.Media media, final View thumbnail) {
        List<MediaAdapter.Media> medias = new ArrayList<>();
        for (int i = 0; i < mediaAdapter.getItemCount(); i++) {
            if (!mediaAdapter.isMediaEmpty(i)) {
                medias.add(mediaAdapter.getMedia(i));
            }
        }
        MediaPreviewActivity.show(getActivity(), medias, media.getUniqueName(), thumbnail);
    }

    @Override
    public void onDeleteClick(int index, MediaAdapter.Media media) {
        if (media != null) {
            toDelete.add(media);
            mediaAdapter.setMedia(index, null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Gson gson = getGson();
        if (noteType != null) {
            outState.putString(ARG_NOTE_TYPE, noteType);
        }
        if (noteSubType != null) {
            outState.putString(ARG_NOTE_SUBTYPE, noteSubType);
        }
        if (this.categories != null) {
            outState.putParcelableArrayList(ARG_TYPES, this.categories);
        }
        outState.putLong(ARG_START_TIME, startDateTime);
        outState.putLong(ARG_END_TIME, endDateTime);
        if (toDelete != null) {
            outState.putString(ARG_TO_DELETE, gson.toJson(toDelete, QUEUE_TYPE));
        }
        outState.putInt(ARG_CLICKED_POSITION, clickedPosition);
        if (child != null) {
            outState.putString(ARG_CHILD, gson.toJson(child, Child.class));
        }
        if (children != null) {
            outState.putString(ARG_CHILDREN, gson.toJson(children, LIST_TYPE));
        }
        if (adapter != null) {
            Set<Child> checked = adapter.getChecked();
            Set<String> ids = new HashSet<>();
            for (Child child : checked) {
                ids.add(child.getId());
            }
            outState.putString(ARG_CHECKED, gson.toJson(ids, SET_TYPE));
        }

        if (mediaAdapter != null) {
            outState.putString(ARG_MEDIAS,
                    gson.toJson(mediaAdapter.getItems(), ARRAY_TYPE));
        }
        if (note != null) {
            outState.putString(ARG_NOTE, gson.toJson(note, Event.class));
        }
        // The current text is always saved, so it can override the note's stored comments after
        // recreation.
        outState.putString(ARG_NOTE_TEXT, notes.getText().toString());
    }

    /**
     * Note, child and children are filled only while still null, so values parsed from the
     * arguments in onCreate win. Type, subtype, times and the delete queue are overwritten.
     * Missing time keys keep the values from initStartTime. Setting dataRestored stops
     * loadNoteData from resetting the restored times.
     */
    private void restoreData(@NonNull Bundle savedInstanceState) {
        Gson gson = getGson();
        noteType = savedInstanceState.getString(ARG_NOTE_TYPE);
        noteSubType = savedInstanceState.getString(ARG_NOTE_SUBTYPE);
        if (savedInstanceState.containsKey(ARG_TYPES)) {
            categories = savedInstanceState.getParcelableArrayList(ARG_TYPES);
        }
        startDateTime = savedInstanceState.getLong(ARG_START_TIME, startDateTime);
        endDateTime = savedInstanceState.getLong(ARG_END_TIME, endDateTime);
        if (savedInstanceState.containsKey(ARG_TO_DELETE)) {
            // The restored queue replaces the field's object, so any earlier queue contents are
            // dropped.
            toDelete = gson.fromJson(savedInstanceState.getString(ARG_TO_DELETE), QUEUE_TYPE);
        }
        clickedPosition = savedInstanceState.getInt(ARG_CLICKED_POSITION, clickedPosition);

        if (child == null && savedInstanceState.containsKey(ARG_CHILD)) {
            child = gson.fromJson(savedInstanceState.getString(ARG_CHILD), Child.class);
        }
        if (children == null && savedInstanceState.containsKey(ARG_CHILDREN)) {
            children = gson.fromJson(savedInstanceState.getString(ARG_CHILDREN), LIST_TYPE);
        }
        if (savedInstanceState.containsKey(ARG_CHECKED)) {
            checkedIds = gson.fromJson(savedInstanceState.getString(ARG_CHECKED), SET_TYPE);
        }
        if (note == null && savedInstanceState.containsKey(ARG_NOTE)) {
            note = gson.fromJson(savedInstanceState.getString(ARG_NOTE), Event.class);
        }

        if (savedInstanceState.containsKey(ARG_MEDIAS)) {
            medias = gson.fromJson(savedInstanceState.getString(ARG_MEDIAS),
                    ARRAY_TYPE);
        }
        noteText = savedInstanceState.getString(ARG_NOTE_TEXT);
        dataRestored = true;
    }

    /**
     * Registers a Uri adapter, so Uri values inside the saved objects can be written to and read
     * back from JSON.
     */
    private Gson getGson() {
        return new GsonBuilder()
                .registerTypeHierarchyAdapter(Uri.class, new UriTypeHierarchyAdapter())
                .create();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unsubscribes any image job still running, so its callbacks do not fire after the
        // fragment is destroyed.
        disposables.clear();
    }
}
