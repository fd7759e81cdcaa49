/*
 * Shows one child's events for a time range as a list loaded from the API, and lets the user edit,
 * delete, reply to or share them. newInstance packs the child as JSON and the range in seconds
 * into arguments, and onCreate unpacks them with the range in milliseconds. Loading starts only
 * once the view exists and the fragment is visible, whether that happens on view creation, on a
 * visibility change or on resume. The per-item chooser dialog and the base class's no-connection
 * and maintenance screens report back through onActivityResult under shared request codes, and an
 * OK there repeats the matching action. Replies go through an inline comment bar, and a successful
 * reply replaces the event in the adapter.
 */
package net.mivanor.activities.home.fragments.home;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import net.mivanor.R;
import net.mivanor.activities.chooser.BottomChooserDialog;
import net.mivanor.activities.chooser.adapter.ChooserAdapter;
import net.mivanor.activities.editnote.adapter.MediaAdapter;
import net.mivanor.activities.home.adapters.DayAdapter;
import net.mivanor.activities.preview.MediaPreviewActivity;
import net.mivanor.model.api.ApiResponse;
import net.mivanor.model.api.dashboard.DashboardChild;
import net.mivanor.model.api.event.Event;
import net.mivanor.model.api.event.ListEventsResponse;
import net.mivanor.model.api.event.MediaResponseItem;
import net.mivanor.model.api.share.ShareResponse;
import net.mivanor.network.ApiFactory;
import net.mivanor.utilities.ConnectionHelper;
import net.mivanor.utilities.NotificationHelper;
import net.mivanor.utilities.Utils;
import net.mivanor.widgets.recyclerview.EventsDiffCalculation;
import net.mivanor.widgets.recyclerview.PaddingItemDecoration;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChildDayFragment extends HomeBaseChildFragment implements DayAdapter.OnDayItemClickListener {

    /**
     * The child is stored as Gson JSON so it fits in the Bundle. Start and end are written only
     * when non-null, so a missing key later reads as the -1 default and becomes null again.
     */
    public static ChildDayFragment newInstance(@NonNull DashboardChild child, Long start, Long end) {
        ChildDayFragment fragment = new ChildDayFragment();

        Bundle args = new Bundle();
        args.putString(ARG_CHILD, new Gson().toJson(child, DashboardChild.class));
        if (start != null) {
            args.putLong(ARG_START, start);
        }
        if (end != null) {
            args.putLong(ARG_END, end);
        }
        fragment.setArguments(args);

        return fragment;
    }

    private static final String ARG_CHILD = "arg.child";
    private static final String ARG_START = "arg.start";
    private static final String ARG_END = "arg.end";

    /**
     * Each code is passed to noConnection or maintenance, or set on the chooser dialog, and
     * onActivityResult uses it to tell which action to repeat.
     */
    private static final int REQUEST_LOAD_DATA = 1;
    private static final int REQUEST_EDIT_ACTION = 2;
    private static final int REQUEST_DELETE_DATA = 3;
    private static final int REQUEST_SHARE_DAY = 4;

    @BindView(R.id.day_data)
    RecyclerView dayDataView;
    @BindView(R.id.layoutAddComment)
    ViewGroup layoutAddComment;
    @BindView(R.id.editComment)
    EditText editComment;
    @BindView(R.id.buttonClose)
    ImageButton buttonClose;
    @BindView(R.id.buttonSend)
    ImageButton buttonSend;
    @BindView(R.id.progress)
    ViewGroup progress;

    private DashboardChild child;
    private DayAdapter adapter;
    private Unbinder unbinder;

    private Long start;
    private Long end;

    /**
     * Last successful load result; handleBottomMenuClick takes the child for editing from it.
     */
    private ListEventsResponse responseData;
    /**
     * Event whose comment bar is open; it is cleared only after a reply succeeds.
     */
    private Event replyEvent;

    /**
     * True from the end of onViewCreated until onDestroyView starts; it gates loads and view
     * access from callbacks that may arrive after the view is gone.
     */
    private boolean isCreated = false;
    private boolean isDataLoading = false;
    /**
     * Time the last load response arrived, or -1 before any. With isDataLoading it throttles
     * loadDayData.
     */
    private long lastLoadData = -1;
    /**
     * Id of the first event in the last non-empty list dispatched. shareDay sends it and does
     * nothing while it is null.
     */
    private String eventId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            final String childJson = getArguments().getString(ARG_CHILD);
            if (childJson != null) {
                try {
                    // If the JSON is malformed, the stack trace is printed and child stays null.
                    child = new Gson().fromJson(childJson, DashboardChild.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }
            // Arguments are in seconds; the range is kept in milliseconds
            start = getArguments().getLong(ARG_START, -1);
            // -1 is the default for an absent key, so null marks an open start.
            if (start == -1) {
                start = null;
            } else {
                start *= 1000L;
            }

            end = getArguments().getLong(ARG_END, -1);
            if (end == -1) {
                end = null;
            } else {
                // Adding 999 makes the end cover its whole last second: an end of 3600 s becomes
                // 3600999 ms.
                end = end * 1000L + 999L;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_day, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must come first because createDayAdapter reads the bound dayDataView.
        unbinder = ButterKnife.bind(this, view);

        // The adapter field outlives the view, so items survive view recreation; each new
        // RecyclerView still gets its own layout manager and decoration.
        createDayAdapter();
        // If the fragment is not shown yet, setFragmentVisible or onResume loads later. isCreated
        // is set only after this, so neither of them loads before the view is ready.
        if (isVisible()) {
            loadDayData();
        }
        isCreated = true;
    }

    private void createDayAdapter() {
        if (adapter == null) {
            adapter = new DayAdapter(this);
        }
        dayDataView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        dayDataView.addItemDecoration(
                new PaddingItemDecoration(getResources().getDimensionPixelSize(R.dimen.home_activity_margin_h),
                        getResources().getDimensionPixelSize(R.dimen.home_activity_margin_v) / 2)
        );
        dayDataView.setAdapter(adapter);
    }

    @Override
    public void onDestroyView() {
        // Cleared before unbinding so that late network callbacks stop touching the views.
        isCreated = false;
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Event whose edit chooser was opened; the chooser's edit and delete results and the delete
     * retry act on it.
     */
    private Event clickedEvent;

    /**
     * Computes the diff from the adapter's current items to the new list before swapping, then
     * dispatches it. The diff is computed with move detection, and a null list shows as empty.
     * eventId keeps its old value when the new list is empty or null.
     */
    private void dispatchNewData(final List<Event> events) {
        if (events != null && events.size() > 0) {
            eventId = events.get(0).getId();
        }

        if (adapter != null) {
            final DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new EventsDiffCalculation(adapter.getItems(), events), true);
            adapter.setItems(events == null ? new ArrayList<>() : events);
            diff.dispatchUpdatesTo(adapter);
        }
    }

    private void loadDayData() {
        // Skips the call while one is in flight or within 2 s of the last response. With a last
        // load at 10000 ms, a call at 11500 is skipped and a call at 12100 proceeds; the initial
        // -1 lets the first call through.
        if (isDataLoading || System.currentTimeMillis() - lastLoadData < 1000 * 2) {
            return;
        }

        if (!ConnectionHelper.isConnected(getContext())) {
            // The request code lets an OK result from the no-connection screen reload through
            // onActivityResult.
            noConnection(REQUEST_LOAD_DATA);
            return;
        }

        isDataLoading = true;

        showWaitingDialog(R.string.waiting_loading);
        ApiFactory.getApiService(getContext())
                .getEvents(child.getId(), start, end)
                .enqueue(new Callback<ApiResponse<ListEventsResponse>>() {
                    @Override
                    public void onResponse(@NonNull Call<ApiResponse<ListEventsResponse>> call,
                                           @NonNull Response<ApiResponse<ListEventsResponse>> response) {
                        hideWaitingDialog();

                        if (response.isSuccessful()) {
                            // A body without data dispatches null, which empties the list.
                            responseData = response.body().getData();

                            dispatchNewData(responseData != null ? responseData.getEvents() : null);
                        } else {
                            // 503 leads to maintenance and 401 to unauthorized. For other codes
                            // the server's error body is shown, with a generic alert only if
                            // showResponseError returns false.
                            if (response.code() == HttpURLConnection.HTTP_UNAVAILABLE) {
                                maintenance(REQUEST_LOAD_DATA);
                            } else if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                                unauthorized();
                            } else if (!NotificationHelper.showResponseError(getContext(), response.errorBody(),
                                    R.string.failed_title, R.string.failed_load_day_data)) {
                                NotificationHelper.alert(getContext(), R.string.failed_title, R.string.failed_load_day_data);
                            }
                        }

                        // Stamped only on a response, so a transport failure does not start the 2
                        // s throttle window.
                        lastLoadData = System.currentTimeMillis();
                        isDataLoading = false;
                    }

                    @Override
                    public void onFailure(@NonNull Call<ApiResponse<ListEventsResponse>> call,
                                          @NonNull Throwable t) {
                        hideWaitingDialog();
                        // getString needs an attached fragment, so the alert is skipped after
                        // detach.
                        if (isAdded()) {
                            NotificationHelper.alert(getContext(), getString(R.string.failed_title), t.getMessage());
                        }

                        isDataLoading = false;
                    }
                });
    }

    @Override
    protected void setFragmentVisible(boolean fragmentVisible) {
        super.setFragmentVisible(fragmentVisible);
        // Loads only after the view exists; before that, onViewCreated handles the first load.
        if (isCreated && isFragmentVisible()) {
            loadDayData();
        }
    }

    @Override
    public String getFragmentTitle() {
        return getString(R.string.tab_home);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An OK under REQUEST_LOAD_DATA calls back() and reloads, but only while the view exists
        // and the fragment is visible. The share branch below has no such check.
        if (requestCode == REQUEST_LOAD_DATA && resultCode == Activity.RESULT_OK && isCreated && isFragmentVisible()) {
            back();
            loadDayData();
        } else if (requestCode == REQUEST_DELETE_DATA && resultCode == Activity.RESULT_OK && isCreated && isFragmentVisible()) {
            back();
            deleteNote(clickedEvent);
        } else if (requestCode == REQUEST_SHARE_DAY && resultCode == Activity.RESULT_OK) {
            back();
            shareDay();
        } else if (requestCode == REQUEST_EDIT_ACTION && resultCode == Activity.RESULT_OK && data != null) {
            // The bottom chooser returns its picked item as JSON; its id picks the action.
            final String itemJson = data.getStringExtra(BottomChooserDialog.EXTRA_CLICKED_ITEM);
            if (itemJson != null) {
                try {
                    final ChooserAdapter.ChooserDataItem item = new Gson().fromJson(itemJson, ChooserAdapter.ChooserDataItem.class);
                    // The chosen item's id is a menu id that selects edit or delete.
                    handleBottomMenuClick(item.getId());
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Edit passes the child from the last response and the clicked event; delete asks for
     * confirmation first. Other ids do nothing.
     */
    private void handleBottomMenuClick(int itemId) {
        switch (itemId) {
            case R.id.action_edit: {
                editNote(responseData.getChild(), clickedEvent);
                break;
            }
            case R.id.action_delete: {
                askDeleteNote(clickedEvent);
                break;
            }
        }
    }

    /**
     * Only the OK button deletes; cancelling leaves the list untouched.
     */
    private void askDeleteNote(Event event) {
        NotificationHelper.ask(new ContextThemeWrapper(getContext(), R.style.DialogTheme) ,
                R.string.warning_title, R.string.ask_delete_note, R.string.cancel, R.string.ok, new NotificationHelper.OnButtonClick() {
            @Override
            public void onButtonClick(@StringRes int button) {
                switch (button) {
                    case R.string.ok: {
                        deleteNote(event);
                        break;
                    }
                }
            }
        });
    }

    /**
     * On success the event is removed locally from a copy of the adapter items and the copy is
     * dispatched, with no reload. remove matches by Event.equals.
     */
    private void deleteNote(Event event) {
        if (!ConnectionHelper.isConnected(getContext())) {
            noConnection(REQUEST_DELETE_DATA);
            return;
        }

        showWaitingDialog(R.string.waiting_deleting_note);
        ApiFactory.getApiService(getContext())
                .deleteEvent(event.getId())
                .enqueue(new Callback<ApiResponse>() {
                    @Override
                    public void onResponse(@NonNull Call<ApiResponse> call, @NonNull Response<ApiResponse> response) {
                        hideWaitingDialog();

                        if (response.isSuccessful()) {
                            if (response.body() != null && response.body().hasMessage()) {
                                NotificationHelper.toast(getContext(), response.body().getMessage().getMessage());
                            }

                            // A new list gives the diff separate old and new lists to compare.
                            List<Event> eventsToUpdate = new ArrayList<>();

                            eventsToUpdate.addAll(adapter.getItems());
                            eventsToUpdate.remove(event);

                            dispatchNewData(eventsToUpdate);
                        } else {
                            if (response.code() == HttpURLConnection.HTTP_UNAVAILABLE) {
                                maintenance(REQUEST_DELETE_DATA);
                            } else if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                                unauthorized();
                            } else if (!NotificationHelper.showResponseError(getContext(), response.errorBody(),
                                    R.string.failed_title, R.string.failed_delete_note)) {
                                NotificationHelper.alert(getContext(), R.string.failed_title, R.string.failed_delete_note);
                            }
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<ApiResponse> call, @NonNull Throwable t) {
                        hideWaitingDialog();
                        if (isAdded()) {
                            NotificationHelper.alert(getContext(), getString(R.string.failed_title), t.getMessage());
                        }
                    }
                });
    }

    private void showEditWindow(Event event) {
        // The dialog gets this fragment as target with REQUEST_EDIT_ACTION, so the user's pick
        // returns through onActivityResult.
        BottomChooserDialog dialog = BottomChooserDialog.newInstance(child.getFullName(), BottomChooserDialog.DEFAULT_DAY_EDIT_CLICK);
        dialog.setTargetFragment(this, REQUEST_EDIT_ACTION);
        dialog.show(getFragmentManager(), "EDIT_ACTIONS");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isFragmentVisible() && isCreated) {
            loadDayData();
        }
    }

    @Override
    public void onEditClick(Event event) {
        // The tag check stops a second chooser on quick repeated taps. clickedEvent changes only
        // when a chooser actually opens.
        if (getFragmentManager().findFragmentByTag("EDIT_ACTIONS") == null) {
            clickedEvent = event;
            showEditWindow(event);
        }
    }

    /**
     * Builds the preview list from all of the event's images and starts at the clicked one,
     * matched by id, or else at the first. With images A, B and C, a click on B opens at B, and a
     * null click opens at A. An event without images opens nothing.
     */
    @Override
    public void onMediaClick(Event event, MediaResponseItem clickedItem, View clickedView) {
        final List<MediaResponseItem> imageData = event.getImages();
        if (imageData != null) {

            final List<MediaAdapter.Media> mediaItems = new ArrayList<>();
            MediaAdapter.Media item = null;

            for (MediaResponseItem i : imageData) {
                final MediaAdapter.Media newItem = MediaAdapter.Media.from(i);
                mediaItems.add(newItem);
                if (clickedItem != null && i.getId().equals(clickedItem.getId())) {
                    item = newItem;
                }
            }

            if (item == null && mediaItems.size() > 0) {
                item = mediaItems.get(0);
            }

            if (item != null && mediaItems.size() > 0) {
                MediaPreviewActivity.show(getActivity(), mediaItems, item.getUniqueName(), clickedView);
            }
        }
    }

    @Override
    public void onCommentClick(Event event) {
        // Text typed earlier stays in the field; only the target event changes.
        replyEvent = event;
        layoutAddComment.setVisibility(View.VISIBLE);
        editComment.requestFocus();
        setCommentViewsEnable(true);
        Utils.showKeyboard(getContext(), editComment);
    }

    /**
     * Disabling the comment controls shows the progress overlay while a reply is in flight.
     */
    private void setCommentViewsEnable(boolean enabled) {
        editComment.setEnabled(enabled);
        buttonClose.setEnabled(enabled);
        buttonSend.setEnabled(enabled);
        progress.setVisibility(enabled ? View.GONE : View.VISIBLE);
    }

    @Override
    public void updateHasOptionsMenu(boolean visible) {
        Log.d(getClass().getSimpleName(), "updateHasOptionsMenu: " + visible + ", " + isAdded());
        // The menu is offered only while the fragment is visible and attached.
        setHasOptionsMenu(visible && isAdded());
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.view_day, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.action_share_day) {
            shareDay();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shares the day using the first loaded event's id, so it is a no-op until some load or delete
     * leaves a non-empty list.
     */
    private void shareDay() {
        if (eventId == null) {
            return;
        }

        if (!ConnectionHelper.isConnected(getContext())) {
            noConnection(REQUEST_SHARE_DAY);
            return;
        }

        showWaitingDialog(R.string.waiting_creating_share);
        ApiFactory.getApiService(getContext())
                .shareDay(eventId)
                .enqueue(new Callback<ApiResponse<ShareResponse>>() {
                    @Override
                    public void onResponse(@NonNull Call<ApiResponse<ShareResponse>> call,
                                           @NonNull Response<ApiResponse<ShareResponse>> response) {
                        hideWaitingDialog();

                        if (response.isSuccessful()) {
                            // A missing body, data or message gives a null text, which shows the
                            // empty-share alert.
                            final String shareText = response.body() != null && response.body().getData() != null ?
                                    response.body().getData().getMessage() : null;

                            if (shareText != null) {
                                // startActivity needs an attached fragment, so a late response is
                                // dropped.
                                if (isAdded()) {
                                    shareMessage(shareText);
                                }
                            } else {
                                NotificationHelper.alert(getContext(), R.string.failed_title, R.string.empty_share_message);
                            }
                        } else {
                            if (response.code() == HttpURLConnection.HTTP_UNAVAILABLE) {
                                maintenance(REQUEST_SHARE_DAY);
                            } else if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                                unauthorized();
                            } else if (!NotificationHelper.showResponseError(getContext(), response.errorBody(),
                                    R.string.failed_title, R.string.failed_share_day)) {
                                NotificationHelper.alert(getContext(), R.string.failed_title, R.string.failed_share_day);
                            }
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<ApiResponse<ShareResponse>> call,
                                          @NonNull Throwable t) {
                        hideWaitingDialog();
                        if (isAdded()) {
                            NotificationHelper.alert(getContext(), getString(R.string.failed_title), t.getMessage());
                        }
                    }
                });
    }

    private void shareMessage(String message) {
        // The smsto URI with no recipient plus the sms_body extra opens a messaging app with the
        // text filled in. If no app handles it, an alert is shown.
        final Uri uri = Uri.parse("smsto:");
        final Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra("sms_body", message);

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            NotificationHelper.alert(getContext(), R.string.failed_title, R.string.not_found_message_application);
        }
    }

    @OnClick(R.id.buttonSend)
    void onCommentSendClick() {
        // Nothing is sent unless a reply target is open and the text is non-empty.
        if (replyEvent == null || TextUtils.isEmpty(editComment.getText())) {
            return;
        }

        if (!ConnectionHelper.isConnected(getContext())) {
            // Unlike the other actions, no request code is passed here, so nothing retries the
            // reply automatically.
            NotificationHelper.alert(getContext(), R.string.failed_title, R.string.no_connection);
            return;
        }

        final String comment = editComment.getText().toString();
        // Kept for the callback: a tap on another event's comment changes replyEvent meanwhile.
        final Event event = replyEvent;
        // Blocks a second send while this one is in flight.
        setCommentViewsEnable(false);

        ApiFactory.getApiService(getContext())
                .addReply(event.getId(), comment)
                .enqueue(new Callback<ApiResponse<Event>>() {
                    @Override
                    public void onResponse(@NonNull Call<ApiResponse<Event>> call,
                                           @NonNull Response<ApiResponse<Event>> response) {
                        // Controls are re-enabled on every outcome so the user can edit and resend
                        // after a failure; views unbound meanwhile are left alone.
                        if (isCreated) {
                            setCommentViewsEnable(true);
                        }

                        if (response.isSuccessful()) {
                            if (isCreated) {
                                replyAdded();
                            }
                            // Swaps the old event for the server's updated copy. This runs even
                            // after the view is destroyed, since the adapter is a field.
                            adapter.updateEvent(event, response.body().getData());
                            // replyEvent is kept on failure, so the bar stays aimed at the same
                            // event for a resend.
                            replyEvent = null;
                        } else if (!NotificationHelper.showResponseError(getContext(), response.errorBody(),
                                R.string.failed_title, R.string.failed_send_comment)) {
                            NotificationHelper.alert(getContext(),
                                    R.string.failed_title,
                                    R.string.failed_send_comment);
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<ApiResponse<Event>> call, @NonNull Throwable t) {
                        if (isCreated) {
                            setCommentViewsEnable(true);
                        }
                        if (isAdded()) {
                            NotificationHelper.alert(getContext(), getString(R.string.failed_title), t.getMessage());
                        }
                    }
                });
    }

    /**
     * Clears the text, hides the bar and hides the keyboard after a successful reply.
     */
    private void replyAdded() {
        editComment.setText("");
        layoutAddComment.setVisibility(View.GONE);
        Utils.hideKeyboard(getContext(), editComment);
    }

    @OnClick(R.id.buttonClose)
    void onCommentCloseClick() {
        // Closing keeps both the typed text and replyEvent, so reopening the bar for the same
        // event resumes the draft.
        layoutAddComment.setVisibility(View.GONE);
        Utils.hideKeyboard(getContext(), editComment);
    }

    @Override
    public boolean onBackHandled() {
        // The first back press closes an open comment bar and reports it as consumed. Otherwise
        // false lets the caller handle back.
        if (isAdded() && layoutAddComment.getVisibility() == View.VISIBLE) {
            layoutAddComment.setVisibility(View.GONE);
            return true;
        }

        return false;
    }
}
