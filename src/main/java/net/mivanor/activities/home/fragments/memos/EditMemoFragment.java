/*
 * Creates a new memo or edits an existing one, made of a text, a date and the users it is shared
 * with; a null memo in the arguments means a new memo. onViewCreated restores any saved state,
 * fills the text and date, attaches the user list and fetches users from the server only when none
 * were restored. onCheckedChanged and updateViewsVisibility keep the editing area hidden for a new
 * memo until a user is checked. onSaveClick sends the checked users, the date and the text, and
 * onSaveInstanceState with restoreData carries all of this across recreation as JSON strings in
 * the Bundle.
 */
package net.mivanor.activities.home.fragments.memos;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.mivanor.R;
import net.mivanor.activities.home.adapters.UserAdapter;
import net.mivanor.model.api.ApiResponse;
import net.mivanor.model.api.User;
import net.mivanor.model.api.memo.Memo;
import net.mivanor.model.api.memo.UpdateMemoResponse;
import net.mivanor.network.ApiFactory;
import net.mivanor.utilities.AuthStore;
import net.mivanor.utilities.ConnectionHelper;
import net.mivanor.utilities.NotificationHelper;
import net.mivanor.utilities.UriTypeHierarchyAdapter;
import net.mivanor.utilities.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditMemoFragment extends MemosBaseChildFragment implements UserAdapter.OnUserCheckedChanged, DatePickerDialog.OnDateSetListener {
    /**
     * Request codes passed to maintenance and noConnection; onActivityResult uses them to decide
     * whether to reload the users or repeat the save.
     */
    private static final int REQUEST_LOAD_EVENT_USERS = 1;
    private static final int REQUEST_SAVE_MEMO = 2;

    /**
     * Bundle keys; ARG_MEMO is used both in the arguments and in the saved state, and the others
     * only in the saved state.
     */
    private static final String ARG_MEMO = "arg.memo";
    private static final String ARG_USERS = "arg.users";
    private static final String ARG_CHECKED = "arg.checked";
    private static final String ARG_MEMO_TEXT = "arg.memo.text";
    private static final String ARG_DATE = "arg.date";
    /**
     * The TypeTokens keep the generic element types, so Gson rebuilds a List of User and a Set of
     * String rather than raw collections.
     */
    private static final Type USERS_LIST_TYPE = new TypeToken<List<User>>() {}.getType();
    private static final Type STRING_SET_TYPE = new TypeToken<Set<String>>() {}.getType();

    @BindView(R.id.layoutUserSelection)
    ViewGroup layoutUserSelect;
    @BindView(R.id.layoutContent)
    ViewGroup layoutContent;
    @BindView(R.id.editMemo)
    EditText memoText;
    @BindView(R.id.memoDate)
    TextView textMemoDate;
    @BindView(R.id.users)
    RecyclerView usersView;

    private UserAdapter adapter;
    /**
     * Memo date in milliseconds; it starts as the current time and is replaced by the memo's
     * start, a restored value or the date picker.
     */
    private long date;
    private Memo memo;
    /**
     * Memo text from the saved state; when set, it wins over the memo's stored comments.
     */
    private String savedText;
    private List<User> users;
    /**
     * User ids that were checked before recreation, used when the adapter is built to rebuild its
     * selection.
     */
    private Set<String> checkedIds;
    /**
     * Set by restoreData so loadNoteData keeps the restored date instead of resetting it to the
     * memo's start.
     */
    private boolean isRestored = false;

    public static EditMemoFragment newInstance(Memo memo) {
        EditMemoFragment fragment = new EditMemoFragment();
        Bundle args = new Bundle();
        // A null memo leaves the key out; onCreate then leaves memo null, which marks the fragment
        // as creating a new memo.
        if (memo != null) {
            String json = new Gson().toJson(memo, Memo.class);
            args.putString(ARG_MEMO, json);
        }
        fragment.setArguments(args);
        return fragment;
    }

    public EditMemoFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String json = getArguments().getString(ARG_MEMO);
            if (json != null) {
                try {
                    memo = new Gson().fromJson(json, Memo.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }
        }

        initDate();
    }

    private void initDate() {
        date = GregorianCalendar.getInstance().getTimeInMillis();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_edit_memo, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        // Restoring must come first, because loadNoteData and createUsersAdapter read savedText,
        // date, users and checkedIds.
        if (savedInstanceState != null) {
            restoreData(savedInstanceState);
        }

        if (memo != null) {
            loadNoteData();
        } else if (savedText != null){
            memoText.setText(savedText);
        }

        createUsersAdapter();

        // Restored users skip the network fetch; updateUsers, which applies the default checks,
        // runs only after a fetch.
        if (users == null) {
            loadMemoUsers();
        }

        updateViews();
    }

    private void loadNoteData() {
        if (!isRestored) {
            // The memo start is scaled by 1000 to milliseconds, so a start of 90 becomes 90000.
            date = memo.getStart() * 1000L;
        }

        if (savedText != null) {
            memoText.setText(savedText);
        } else if (memo.getComments() != null) {
            memoText.setText(memo.getComments());
        }
    }

    private void loadMemoUsers() {
        if (ConnectionHelper.isConnected(getContext())) {
            showWaitingDialog(R.string.waiting_loading_memos_users);
            ApiFactory.getApiService(getContext()).getMemoUsers().enqueue(new Callback<ApiResponse<List<User>>>() {
                @Override
                public void onResponse(Call<ApiResponse<List<User>>> call, Response<ApiResponse<List<User>>> response) {
                    hideWaitingDialog();
                    if (response.isSuccessful()) {
                        // Success stores the list and applies the default checks through
                        // updateUsers.
                        users = response.body().getData();
                        updateUsers();
                    } else if (response.code() == HttpURLConnection.HTTP_UNAVAILABLE) {
                        maintenance(REQUEST_LOAD_EVENT_USERS);
                    } else if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        unauthorized();
                    } else {
                        if (!NotificationHelper.showResponseError(getContext(), response.errorBody(), R.string.failed_title, R.string.failed_load_memo_users)) {
                            NotificationHelper.alert(getContext(), R.string.failed_title, R.string.failed_load_memo_users);
                        }
                    }
                }

                @Override
                public void onFailure(Call<ApiResponse<List<User>>> call, Throwable t) {
                    hideWaitingDialog();
                    if (isAdded()) {
                        NotificationHelper.alert(getContext(), getString(R.string.failed_title), t.getMessage());
                    }
                }
            });
        } else {
            noConnection(REQUEST_LOAD_EVENT_USERS);
        }
    }

    private void createUsersAdapter() {
        // The adapter is built only while the field is null, so it carries over to a new view
        // while the fragment instance lives; the layout manager and adapter are attached to each
        // new RecyclerView below.
        if (adapter == null) {
            adapter = new UserAdapter(this);

            if (users != null) {
                Set<User> userSet = new HashSet<>();
                // Maps restored ids back to User objects, and ids with no matching user are
                // dropped: with users u1, u2, u3 and checked ids u3, u9, only u3 ends up checked.
                if (checkedIds != null) {
                    for (String id : checkedIds) {
                        for (User user : users) {
                            if (user.getId().equals(id)) {
                                userSet.add(user);
                                break;
                            }
                        }
                    }
                }
                adapter.setItems(users, userSet);
            }
        }
        usersView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        usersView.setAdapter(adapter);
    }

    private boolean isNewMemo() {
        return memo == null;
    }

    private void updateViews() {
        layoutUserSelect.setVisibility(View.VISIBLE);
        updateTimeView();

        updateViewsVisibility();
    }

    private void updateTimeView() {
        DateFormat format = SimpleDateFormat.getDateInstance();
        String dateString = format.format(new Date(date));
        textMemoDate.setText(dateString);
    }

    private void updateUsers() {
        adapter.setItems(users) ;
        // When the memo lists users, those users are checked; otherwise, which includes a new
        // memo, only the user whose id AuthStore holds is checked, and only if that user is in the
        // list.
        if (memo != null && memo.getUsers() != null && users != null) {
            Set<User> userSet = new HashSet<>();
            for (String id : memo.getUsers()) {
                for (User user : users) {
                    if (user.getId().equals(id)) {
                        userSet.add(user);
                        break;
                    }
                }
            }
            adapter.setChecked(userSet);
        } else if (users != null) {
            String currentUserId = AuthStore.getInstance(getContext()).getUserId();
            for (User user : users) {
                if (user.getId().equals(currentUserId)) {
                    adapter.setChecked(Collections.singleton(user));
                    break;
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The date picker is shown in the child fragment manager; reattach its listener after recreation
        DatePickerDialog dialog = (DatePickerDialog) getChildFragmentManager().findFragmentByTag("DATE");
        if (dialog != null) {
            dialog.setOnDateSetListener(this);
        }
    }

    @Override
    public String getFragmentTitle() {
        if (isNewMemo()) {
            return getString(R.string.title_new_memo);
        }
        return getString(R.string.title_edit_memo);
    }

    @Override
    public void onCheckedChanged(Set<User> users) {
        updateViewsVisibility();
    }

    private void updateViewsVisibility() {
        boolean isVisible = true;
        // An existing memo always shows the content; a new memo shows it only once at least one
        // user is checked, and keeps it hidden while no adapter exists.
        if (isNewMemo()) {
            if (adapter != null) {
                isVisible = !adapter.getChecked().isEmpty();
            } else {
                isVisible = false;
            }
        }
        if (isVisible) {
            layoutContent.setVisibility(View.VISIBLE);
        } else {
            layoutContent.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Retry path after the maintenance or offline flow: back() and then the load or the save
        // runs again, chosen by the request code.
        if (requestCode == REQUEST_LOAD_EVENT_USERS && resultCode == Activity.RESULT_OK) {
            back();
            loadMemoUsers();
        } else if (requestCode == REQUEST_SAVE_MEMO && resultCode == Activity.RESULT_OK) {
            back();
            onSaveClick();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.memoDate)
    void onDateClicked() {
        // The tag check keeps repeated taps from stacking a second picker; the picker opens on the
        // day held in date.
        if (getChildFragmentManager().findFragmentByTag("DATE") == null) {
            Calendar calendar = GregorianCalendar.getInstance();
            calendar.setTimeInMillis(date);

            DatePickerDialog datePicker = DatePickerDialog.newInstance(this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            datePicker.setAccentColor(ContextCompat.getColor(getContext(), R.color.base_app));
            datePicker.show(getChildFragmentManager(), "DATE");
        }
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // Starting from the current date keeps its time of day and changes only the year, month
        // and day, so 14:30 on one day becomes 14:30 on the picked day.
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTimeInMillis(date);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, monthOfYear);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        date = calendar.getTimeInMillis();
        updateTimeView();
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.buttonSave)
    void onSaveClick() {
        if (ConnectionHelper.isConnected(getContext())) {
            Utils.hideKeyboard(getContext(), memoText);

            // The user id from AuthStore is left out, and the other checked ids are joined with
            // commas in the set's iteration order: checked u1, me and u2 with me as that id gives
            // "u1,u2", and only me checked gives an empty string.
            Set<User> userSet = adapter.getChecked();
            String currentUserId = AuthStore.getInstance(getContext()).getUserId();
            String userIds = "";
            for (User user : userSet) {
                if (!user.getId().equals(currentUserId)) {
                    if (userIds.length() > 0) {
                        userIds += ",";
                    }
                    userIds += user.getId();
                }
            }

            if (memo == null) {
                showWaitingDialog(R.string.waiting_saving_memo);
            } else {
                showWaitingDialog(R.string.waiting_saving_changes);
            }
            final Call<UpdateMemoResponse> call;
            // memo being null chooses create over update; the same date value is passed in both
            // date positions.
            if (memo == null) {
                call = ApiFactory.getApiService(getContext()).createMemo(userIds, date, date, memoText.getText().toString());
            } else {
                call = ApiFactory.getApiService(getContext()).updateMemo(memo.getId(), userIds, date, date, memoText.getText().toString());
            }

            call.enqueue(new Callback<UpdateMemoResponse>() {
                @Override
                public void onResponse(Call<UpdateMemoResponse> call, Response<UpdateMemoResponse> response) {
                    // memoSaveSuccess hides the waiting dialog itself; the error branch hides it
                    // before showing any alert.
                    if (response.isSuccessful()) {
                        memoSaveSuccess();
                    } else {
                        hideWaitingDialog();
                        if (response.code() == HttpURLConnection.HTTP_UNAVAILABLE) {
                            maintenance(REQUEST_SAVE_MEMO);
                        } else if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            unauthorized();
                        } else {
                            if (!NotificationHelper.showResponseError(getContext(), response.errorBody(), R.string.failed_title, R.string.failed_save_memo)) {
                                NotificationHelper.alert(getContext(), R.string.failed_title, R.string.failed_save_memo);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<UpdateMemoResponse> call, Throwable t) {
                    hideWaitingDialog();
                    if (isAdded()) {
                        NotificationHelper.alert(getContext(), getString(R.string.failed_title), t.getMessage());
                    }
                }
            });
        } else {
            noConnection(REQUEST_SAVE_MEMO);
        }
    }

    private void memoSaveSuccess() {
        hideWaitingDialog();
        // A new memo offers to write another one; an edited memo is finished, so it shows a toast
        // and goes back.
        if (memo == null) {
            // ask about another memo
            askAboutNewMemo();
        } else {
            NotificationHelper.toast(getContext(), R.string.memo_saved_success);
            back();
        }
    }

    private void askAboutNewMemo() {
        NotificationHelper.ask(getContext(), R.string.success, R.string.ask_add_another_memo, R.string.no_thanks, R.string.ok, new NotificationHelper.OnButtonClick() {
            @Override
            public void onButtonClick(@StringRes int buttonRes) {
                if (buttonRes == R.string.no_thanks) {
                    back();
                } else {
                    // memo stays null, so the next save creates a separate memo.
                    newMemo();
                }
            }
        });
    }

    /**
     * Resets the form for another new memo: empty text, the current time, default checks for the
     * AuthStore user, and then visibility that follows those checks.
     */
    private void newMemo() {
        memoText.setText("");
        initDate();
        updateUsers();
        updateViews();
    }

    /**
     * Everything is stored as a long or a string; the checked users are saved as ids only, and
     * restoreData reads them back under the same keys.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Gson gson = getGson();
        if (memo != null) {
            outState.putString(ARG_MEMO, gson.toJson(memo, Memo.class));
        }
        outState.putString(ARG_MEMO_TEXT, memoText.getText().toString());
        outState.putLong(ARG_DATE, date);

        if (users != null) {
            outState.putString(ARG_USERS, gson.toJson(users, USERS_LIST_TYPE));
        }

        if (adapter != null) {
            Set<User> users = adapter.getChecked();
            Set<String> checked = new HashSet<>();

            for (User user : users) {
                checked.add(user.getId());
            }

            outState.putString(ARG_CHECKED, gson.toJson(checked, STRING_SET_TYPE));
        }
    }

    /**
     * Registers UriTypeHierarchyAdapter so any Uri reached while serializing the memo or users
     * goes through it; a new instance is built for each save and each restore.
     */
    private Gson getGson() {
        return new GsonBuilder()
                .registerTypeHierarchyAdapter(Uri.class, new UriTypeHierarchyAdapter())
                .create();
    }

    private void restoreData(@NonNull Bundle savedInstanceState) {
        Gson gson = getGson();
        // Keys are checked because memo, users and the checked set are written only when they were
        // non-null; the text and the date are always written.
        if (savedInstanceState.containsKey(ARG_MEMO))
            memo = gson.fromJson(savedInstanceState.getString(ARG_MEMO), Memo.class);
        savedText = savedInstanceState.getString(ARG_MEMO_TEXT);
        date = savedInstanceState.getLong(ARG_DATE);
        if (savedInstanceState.containsKey(ARG_USERS))
            users = gson.fromJson(savedInstanceState.getString(ARG_USERS), USERS_LIST_TYPE);
        if (savedInstanceState.containsKey(ARG_CHECKED))
            checkedIds = gson.fromJson(savedInstanceState.getString(ARG_CHECKED), STRING_SET_TYPE);
        isRestored = true;
    }
}
