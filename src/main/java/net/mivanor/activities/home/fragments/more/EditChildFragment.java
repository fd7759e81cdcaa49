/*
 * Lets a parent add a new child, or edit, disconnect or delete an existing one. newInstance with a
 * child id opens edit mode: onViewCreated loads the child from the API, and fillViewsForChild
 * copies it into the form. Without an id, fillViewsForNewChild shows an empty form. Saving
 * validates the fields and sends them, with an optional cropped avatar file, as a create or an
 * update call. Form values, the loaded child, the chosen image and the email time survive
 * recreation through onSaveInstanceState and restoreData. Maintenance and no-connection paths pass
 * a request code that onActivityResult uses, on RESULT_OK, to repeat the action.
 */
package net.mivanor.activities.home.fragments.more;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.Locale;

import net.mivanor.AppConstants;
import net.mivanor.R;
import net.mivanor.model.api.ApiResponse;
import net.mivanor.model.api.DailyEmail;
import net.mivanor.model.api.Notifications;
import net.mivanor.model.api.child.Child;
import net.mivanor.model.api.dashboard.DashboardChild;
import net.mivanor.network.ApiFactory;
import net.mivanor.utilities.AuthStore;
import net.mivanor.utilities.ConnectionHelper;
import net.mivanor.utilities.NotificationHelper;
import net.mivanor.utilities.UriTypeHierarchyAdapter;
import net.mivanor.utilities.Utils;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static android.app.Activity.RESULT_OK;

/**
 * Also serves as the time picker's listener: onTimeSet receives the daily email time chosen in the
 * dialog that onTimeToEmailClick opens.
 */
public class EditChildFragment extends MoreBaseChildFragment implements TimePickerDialog.OnTimeSetListener {
    /**
     * These keys serve both the arguments bundle and the saved state bundle; ARG_CHILD_ID and
     * ARG_CHILD_NAME are written by newInstance and again by onSaveInstanceState.
     */
    private static final String ARG_CHILD_ID = "child.id";
    private static final String ARG_CHILD_NAME = "child.name";
    /**
     * Holds the loaded child as JSON produced with getGson, so a recreated fragment can show it
     * without calling the API again.
     */
    private static final String ARG_CHILD = "arg.child";
    private static final String ARG_RESULT_URI = "arg.result.uri";
    private static final String ARG_CROP_IMAGE_URI = "arg.crop.uri";
    private static final String ARG_EMAIL_HOURS = "arg.email.hours";
    private static final String ARG_EMAIL_MINUTES = "arg.email.minutes";

    // State
    private static final String ARG_FIRST_NAME = "arg.first.name";
    /**
     * Form value keys, written only while the view exists; the presence of ARG_ENABLED is what
     * restoreData uses to tell that form values were saved.
     */
    private static final String ARG_LAST_NAME = "arg.last.name";
    private static final String ARG_BOY = "arg.boy";
    private static final String ARG_GIRL = "arg.girl";
    private static final String ARG_DIAPER = "arg.diaper";
    private static final String ARG_SLEEP = "arg.sleep";
    private static final String ARG_PLAY = "arg.play";
    private static final String ARG_OTHER = "arg.other";
    private static final String ARG_FOOD = "arg.food";
    private static final String ARG_EMAIL = "arg.email";
    private static final String ARG_ENABLED = "arg.enabled";

    /**
     * Request codes handed to maintenance and noConnection; onActivityResult matches them on
     * RESULT_OK to repeat loading, saving, disconnecting or deleting.
     */
    private static final int REQUEST_SAVE_CHILD = 1;
    private static final int REQUEST_LOAD_DATA = 2;
    private static final int REQUEST_DISCONNECT = 3;
    private static final int REQUEST_DELETE = 4;

    /**
     * Views are bound by ButterKnife in onViewCreated and released in onDestroyView; outside that
     * span they are null, which onSaveInstanceState checks through firstName.
     */
    @BindView(R.id.avatar)
    ImageView avatar;
    @BindView(R.id.firstName)
    EditText firstName;
    @BindView(R.id.lastName)
    EditText lastName;
    @BindView(R.id.rbBoy)
    RadioButton rbBoy;
    @BindView(R.id.rbGirl)
    RadioButton rbGirl;
    @BindView(R.id.checkNotificationDiaper)
    CheckBox checkDiaper;
    @BindView(R.id.checkNotificationSleep)
    CheckBox checkSleep;
    @BindView(R.id.checkNotificationPlay)
    CheckBox checkPlay;
    @BindView(R.id.checkNotificationOther)
    CheckBox checkOther;
    @BindView(R.id.checkNotificationFood)
    CheckBox checkFood;
    /**
     * Set from child.isEnabled() when filled from the API and sent back with every create or
     * update call.
     */
    @BindView(R.id.checkAppearEnabled)
    CheckBox appearEnabled;
    @BindView(R.id.checkEmailEnabled)
    CheckBox checkEmail;
    /**
     * Shown only in edit mode; fillViewsForChild labels it Delete for the primary parent and
     * Disconnect for anyone else.
     */
    @BindView(R.id.buttonDisconnect)
    Button buttonDisconnect;
    @BindView(R.id.spacing)
    View spacing;
    /**
     * Shows the daily email time; a click opens the picker, and onCheckEmailChanged enables it
     * only while checkEmail is checked.
     */
    @BindView(R.id.timeToEmail)
    TextView timeToEmail;
    @BindView(R.id.buttonSave)
    Button buttonSave;
    private Unbinder unbinder;

    /**
     * Null means new-child mode; set from the arguments in onCreate and again from the saved state
     * in restoreData.
     */
    private String childId;
    private String childName;
    /**
     * The child as loaded by loadChild or rebuilt from JSON; null for a new child and until
     * loading succeeds. doSaveChild chooses update over create by whether this is set.
     */
    private Child child;
    /**
     * Local Uri of the cropped avatar, set by storeImage; while set it is shown instead of the API
     * image and uploaded on save.
     */
    private Uri resultUri;
    private Uri cropImageUri;

    /**
     * Daily email time in 24-hour form; 18:00 until the child's saved time, a restored value or
     * the picker replaces it.
     */
    private int emailHours = 18;
    private int emailMinutes = 0;

    // State
    private String savedFirstName;
    /**
     * Form values read back by restoreData; null strings and false sex flags mean nothing was
     * saved, so the fill methods fall back to the child's values or leave the form as laid out.
     */
    private String savedLastName;
    private boolean savedBoy;
    private boolean savedGirl;
    private boolean savedDiaper;
    private boolean savedSleep;
    private boolean savedPlay;
    private boolean savedOther;
    private boolean savedFood;
    private boolean savedEmail;
    private boolean savedEnabled;
    /**
     * True only when the saved state carried checkbox values; the fill methods then use them
     * instead of the child's.
     */
    private boolean isRestored;

    /**
     * With a null childId no arguments are set, so onCreate leaves childId null and the add-child
     * form opens; childName is stored only together with an id.
     */
    public static EditChildFragment newInstance(String childId, String childName) {
        final EditChildFragment fragment = new EditChildFragment();
        if (childId != null) {
            Bundle args = new Bundle();
            args.putString(ARG_CHILD_ID, childId);
            args.putString(ARG_CHILD_NAME, childName);
            fragment.setArguments(args);
        }
        return fragment;
    }

    /**
     * Opens the form for adding a new child.
     */
    public static EditChildFragment newInstance() {
        return newInstance(null, null);
    }

    /**
     * Reads the id and name given to newInstance; with no arguments both stay null.
     */
    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        if (getArguments() != null) {
            childId = getArguments().getString(ARG_CHILD_ID);
            childName = getArguments().getString(ARG_CHILD_NAME);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        return inflater.inflate(R.layout.fragment_edit_child, container, false);
    }

    /**
     * Binding must come before restoreData and the fill methods, which write into the bound views.
     * restoreData runs before filling so saved values win over the child's, and a child rebuilt
     * from JSON is shown without a reload.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Raises this view by 30 px on the z axis so it draws above sibling views with a lower z.
        ViewCompat.setTranslationZ(getView(), 30);
        this.unbinder = ButterKnife.bind(this, view);

        if (savedInstanceState != null) {
            restoreData(savedInstanceState);
        }

        // Edit mode calls loadChild only when no child was restored; new-child mode never calls
        // the API here.
        if (childId != null) {
            if (child == null) {
                loadChild();
            } else {
                fillViewsForChild();
            }
        } else {
            fillViewsForNewChild();
        }
    }

    /**
     * ButterKnife's unbind sets the bound view fields back to null once the view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.unbinder.unbind();
    }

    /**
     * Fetches the child by childId and fills the form on success. A 503 goes to maintenance and a
     * 401 to unauthorized; without a connection noConnection gets REQUEST_LOAD_DATA, so
     * onActivityResult can call this again.
     */
    private void loadChild() {
        if (ConnectionHelper.isConnected(getContext())) {
            showWaitingDialog(R.string.waiting_loading_child);
            ApiFactory.getApiService(getContext()).getChild(childId).enqueue(new Callback<ApiResponse<Child>>() {
                @Override
                public void onResponse(Call<ApiResponse<Child>> call, Response<ApiResponse<Child>> response) {
                    hideWaitingDialog();
                    if (response.isSuccessful()) {
                        child = response.body().getData();
                        // The reply can arrive after the user has left; filling is skipped when
                        // the fragment is no longer attached.
                        if (isAdded()) {
                            fillViewsForChild();
                        }
                    } else if (response.code() == HttpURLConnection.HTTP_UNAVAILABLE) {
                        maintenance(REQUEST_LOAD_DATA);
                    } else if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        unauthorized();
                    } else {
                        // Shows the error the API returned if showResponseError manages to show
                        // one; when it reports false, a generic load-failed alert is shown
                        // instead.
                        if (!NotificationHelper.showResponseError(getContext(), response.errorBody(), R.string.failed_title, R.string.failed_load_child_data)) {
                            NotificationHelper.alert(getContext(), R.string.failed_title, R.string.failed_load_child_data);
                        }
                    }
                }

                @Override
                public void onFailure(Call<ApiResponse<Child>> call, Throwable t) {
                    hideWaitingDialog();
                    if (isAdded()) {
                        NotificationHelper.alert(getContext(), getString(R.string.failed_title), t.getMessage());
                    }
                }
            });
        } else {
            noConnection(REQUEST_LOAD_DATA);
        }
    }

    private void fillViewsForChild() {
        // Load state
        if (savedFirstName != null) {
            firstName.setText(savedFirstName);
        } else {
            if (child.getFirstName() != null) {
                firstName.setText(child.getFirstName());
            }
        }
        if (savedLastName != null) {
            lastName.setText(savedLastName);
        } else {
            if (child.getLastName() != null) {
                lastName.setText(child.getLastName());
            }
        }

        // Saved sex flags win if either is true. Otherwise Boy is checked when child.getSex()
        // equals the Boy constant, and Girl is checked for any other value, including null.
        if (savedBoy || savedGirl) {
            rbBoy.setChecked(savedBoy);
            rbGirl.setChecked(savedGirl);
        } else if (AppConstants.API.Constants.Boy.equals(child.getSex())) {
            rbBoy.setChecked(true);
        } else {
            rbGirl.setChecked(true);
        }

        // Checkboxes take the saved values only after a restore with form values. Otherwise they
        // take the child's notification flags, enabled flag and daily email; missing notifications
        // leave those boxes as the layout set them.
        if (isRestored) {
            checkDiaper.setChecked(savedDiaper);
            checkSleep.setChecked(savedSleep);
            checkPlay.setChecked(savedPlay);
            checkOther.setChecked(savedOther);
            checkFood.setChecked(savedFood);
            appearEnabled.setChecked(savedEnabled);
            checkEmail.setChecked(savedEmail);
        } else {
            if (child.getNotifications() != null) {
                Notifications notifications = child.getNotifications();
                checkDiaper.setChecked(notifications.isDiaper());
                checkSleep.setChecked(notifications.isSleep());
                checkPlay.setChecked(notifications.isPlay());
                checkOther.setChecked(notifications.isOther());
                checkFood.setChecked(notifications.isFood());
            }
            appearEnabled.setChecked(child.isEnabled());
            if (child.getDailyEmail() != null) {
                checkEmail.setChecked(child.getDailyEmail().isEnabled());
                // The time is four digits, HHMM: "0705" gives substring(0,2) "07", which is 7
                // hours, and substring(2,4) "05", which is 5 minutes. A null or shorter string
                // keeps the current time.
                String time = child.getDailyEmail().getTime();
                if (time != null && time.length() >= 4) {
                    String hours = time.substring(0, 2);
                    String minutes = time.substring(2, 4);
                    try {
                        emailHours = Integer.parseInt(hours);
                        emailMinutes = Integer.parseInt(minutes);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Runs for both branches, so a restored, parsed or default time is shown alike.
        timeToEmail.setText(Utils.getFormattedTime(emailHours, emailMinutes));

        updateImageView();

        buttonDisconnect.setVisibility(View.VISIBLE);
        spacing.setVisibility(View.VISIBLE);
        // A primary parent may delete the child; any other parent may only remove their own
        // connection.
        if (isPrimaryParent()) {
            buttonDisconnect.setText(R.string.delete);
        } else {
            buttonDisconnect.setText(R.string.disconnect);
        }
    }

    /**
     * True only when the child has a primary parent whose id equals the signed-in user's id from
     * AuthStore; a null anywhere along that chain gives false.
     */
    private boolean isPrimaryParent() {
        return child != null && (child.getPrimary() != null && child.getPrimary().getId() != null && child.getPrimary().getId().equals(AuthStore.getInstance(getContext()).getUserId()));
    }

    /**
     * The cropped local file comes first, then the child's image through Picasso, then the default
     * avatar. Picasso resizes to the avatar dimension on both sides and centre-crops, showing the
     * default avatar while loading and on error.
     */
    private void updateImageView() {
        if (resultUri != null) {
            avatar.setImageURI(resultUri);
        } else if (child != null && child.getImage() != null) {
            Picasso.get()
                    .load(
                            child.getImage())
                    .resizeDimen(R.dimen.edit_child_avatar_size, R.dimen.edit_child_avatar_size)
                    .centerCrop()
                    .placeholder(R.drawable.avatar_child)
                    .error(R.drawable.avatar_child)
                    .into(avatar);

        } else {
            avatar.setImageResource(R.drawable.avatar_child);
        }
    }

    /**
     * Fills only what was saved, so a fresh form keeps the layout's defaults. The disconnect
     * button and its spacing are hidden because a new child has nothing to disconnect from.
     */
    private void fillViewsForNewChild() {
        if (savedFirstName != null) {
            firstName.setText(savedFirstName);
        }

        if (savedLastName != null) {
            lastName.setText(savedLastName);
        }

        if (savedBoy || savedGirl) {
            rbBoy.setChecked(savedBoy);
            rbGirl.setChecked(savedGirl);
        }

        if (isRestored) {
            checkDiaper.setChecked(savedDiaper);
            checkSleep.setChecked(savedSleep);
            checkPlay.setChecked(savedPlay);
            checkOther.setChecked(savedOther);
            checkFood.setChecked(savedFood);
            appearEnabled.setChecked(savedEnabled);
            checkEmail.setChecked(savedEmail);
        }

        buttonDisconnect.setVisibility(View.GONE);
        spacing.setVisibility(View.GONE);
        updateImageView();
        timeToEmail.setText(Utils.getFormattedTime(emailHours, emailMinutes));

    }

    /**
     * Shows the add-child label in new-child mode, otherwise the name passed to newInstance.
     */
    @Override
    public String getFragmentTitle() {
        if (childId == null) {
            return getString(R.string.menu_add_a_child);
        }
        return childName;
    }

    /**
     * When one sex button becomes checked the other is cleared, so at most one is on. Clearing it
     * fires this handler again with isChecked false, which does nothing, so no loop occurs.
     */
    @OnCheckedChanged({R.id.rbBoy, R.id.rbGirl})
    void onSexCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            if (buttonView.getId() == R.id.rbBoy) {
                rbGirl.setChecked(false);
            } else {
                rbBoy.setChecked(false);
            }
        }
    }

    /**
     * Also reached from onActivityResult on a REQUEST_SAVE_CHILD retry, so the fields are
     * validated again before every save attempt.
     */
    @OnClick(R.id.buttonSave)
    void onSaveChildClick() {
        if (validateFields()) {
            Utils.hideKeyboard(getContext(), firstName);
            doSaveChild();
        }
    }


    /**
     * Stores the picked hour and minute, ignoring seconds, and shows them; doSaveChild later
     * formats these two fields.
     */
    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        emailHours = hourOfDay;
        emailMinutes = minute;
        timeToEmail.setText(Utils.getFormattedTime(emailHours, emailMinutes));
    }

    /**
     * Builds the request from the current views, not from child: names as typed, sex Boy only if
     * rbBoy is checked and Girl otherwise, the five notification flags and the daily email.
     * Whether child is null decides between createChild and updateChild.
     */
    void doSaveChild() {
        if (ConnectionHelper.isConnected(getContext())) {
            final String firstName = this.firstName.getText().toString();
            final String lastName = this.lastName.getText().toString();
            final String sex = this.rbBoy.isChecked() ? AppConstants.API.Constants.Boy : AppConstants.API.Constants.Girl;
            final Notifications notifications = new Notifications();
            notifications.setDiaper(checkDiaper.isChecked());
            notifications.setFood(checkFood.isChecked());
            notifications.setOther(checkOther.isChecked());
            notifications.setPlay(checkPlay.isChecked());
            notifications.setSleep(checkSleep.isChecked());

            final DailyEmail email = new DailyEmail();
            email.setEnabled(checkEmail.isChecked());
            // Sends the time as four ASCII digits, HHMM, zero-padded. For example, 7:05 becomes "0705".
            // fillViewsForChild parses this same format back.
            email.setTime(String.format(Locale.US, "%02d%02d", emailHours, emailMinutes));

            if (child != null) {
                showWaitingDialog(R.string.waiting_saving_changes);
            } else {
                showWaitingDialog(R.string.waiting_saving_child);
            }
            MultipartBody.Part part = null;
            if (resultUri != null) {
                File file = new File(resultUri.getPath());
                if (file.isFile() && file.exists()) {
                    RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), file);
                    part = MultipartBody.Part.createFormData("image", file.getName(), requestBody);
                }
            }
            Call<ApiResponse<DashboardChild>> call;
            if (child == null) {
                call = ApiFactory.getApiService(getContext())
                        .createChild(
                                firstName, lastName, sex, appearEnabled.isChecked(),
                                notifications.isDiaper(),
                                notifications.isFood(),
                                notifications.isOther(),
                                notifications.isPlay(),
                                notifications.isSleep(),
                                email.isEnabled(),
                                email.getTime(),
                                part);
            } else {
                call = ApiFactory.getApiService(getContext())
                        .updateChild(child.getId(),
                                firstName, lastName, sex, appearEnabled.isChecked(),
                                notifications.isDiaper(),
                                notifications.isFood(),
                                notifications.isOther(),
                                notifications.isPlay(),
                                notifications.isSleep(),
                                email.isEnabled(),
                                email.getTime(),
                                part);
            }

            // On success, the API's optional message is shown as a toast and toRoot is called. A
            // 503 goes to maintenance with REQUEST_SAVE_CHILD; every other error code shows the
            // returned error or a generic save-failed alert.
            call.enqueue(new Callback<ApiResponse<DashboardChild>>() {
                @Override
                public void onResponse(Call<ApiResponse<DashboardChild>> call, Response<ApiResponse<DashboardChild>> response) {
                    hideWaitingDialog();
                    if (response.isSuccessful()) {
                        if (response.body().hasMessage()) {
                            NotificationHelper.toast(getContext(), response.body().getMessage().getMessage());
                        }
                        toRoot();
                    } else if (response.code() == HttpURLConnection.HTTP_UNAVAILABLE) {
                        maintenance(REQUEST_SAVE_CHILD);
                    } else {
                        if (!NotificationHelper.showResponseError(getContext(), response.errorBody(), R.string.failed_title, R.string.failed_save_child)) {
                            NotificationHelper.alert(getContext(), R.string.failed_title, R.string.failed_save_child);
                        }
                    }
                }

                @Override
                public void onFailure(Call<ApiResponse<DashboardChild>> call, Throwable t) {
                    hideWaitingDialog();
                    if (isAdded()) {
                        NotificationHelper.alert(getContext(), getString(R.string.failed_title), t.getMessage());
                    }
                }
            });
        } else {
            noConnection(REQUEST_SAVE_CHILD);
        }
    }

    /**
     * Each name needs at least two characters after trimming: " Al " passes with 2 and " A" fails
     * with 1. Checks stop at the first failure in the order first name, last name, sex, so only
     * one alert is shown.
     */
    private boolean validateFields() {
        final int minNameLength = 2;
        if (firstName.getText().toString().trim().length() < minNameLength) {
            NotificationHelper.alert(getContext(), getString(R.string.failed_title), getString(R.string.failed_first_name_template, minNameLength));
            return false;
        }
        if (lastName.getText().toString().trim().length() < minNameLength) {
            NotificationHelper.alert(getContext(), getString(R.string.failed_title), getString(R.string.failed_last_name_template, minNameLength));
            return false;
        }
        if (!rbBoy.isChecked() && !rbGirl.isChecked()) {
            NotificationHelper.alert(getContext(), getString(R.string.failed_title), getString(R.string.failed_sex));
            return false;
        }
        return true;
    }

    /**
     * Asks Dexter for WRITE_EXTERNAL_STORAGE before picking. When a rationale is due, Cancel ends
     * the request and Proceed lets Dexter continue to the system prompt; a grant then opens the
     * chooser, and a denial shows a toast.
     */
    @OnClick(R.id.avatar)
    void onAvatarClick() {
        Dexter.withActivity(getActivity())
                .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        doImageSelect();
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        NotificationHelper.toast(getContext(), R.string.can_t_select_image_without_permission);
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                        NotificationHelper.ask(getContext(), R.string.permission_required,
                                R.string.image_select_permission_required,
                                R.string.cancel, R.string.proceed, stringResId -> {
                                    if (stringResId == R.string.cancel) {
                                        token.cancelPermissionRequest();
                                    } else if (stringResId == R.string.proceed) {
                                        token.continuePermissionRequest();
                                    }
                                });
                    }
                }).check();
    }

    /**
     * Launches the picker intent that CropImage builds; its result returns to onActivityResult
     * under PICK_IMAGE_CHOOSER_REQUEST_CODE.
     */
    private void doImageSelect() {
        Intent intent = CropImage.getPickImageChooserIntent(getContext());
        startActivityForResult(intent, CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE);
    }

    /**
     * Handles three flows: a picked image goes on to cropping, a crop result becomes the avatar,
     * and RESULT_OK under one of this fragment's request codes repeats the failed action.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // The picked image goes to the cropper; the cropped file Uri becomes resultUri, which is
        // uploaded on save.
        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == RESULT_OK) { // opened image chooser
            // getPickImageResultUri resolves the picked image's Uri from the returned intent
            // before it goes to cropImage.
            Uri imageUri = CropImage.getPickImageResultUri(getContext(), data);
            cropImage(imageUri);
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) { // opened cropping
            // The result is read before the code is checked; on the error path it may be null,
            // hence the null check below.
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) { // cropped
                Uri resultUri = result.getUri();
                storeImage(resultUri);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) { // fail
                if (result != null) {
                    Exception error = result.getError();
                    NotificationHelper.alert(getContext(), getString(R.string.failed_title), getString(R.string.failed_crop_msg, error.getMessage()));
                }
            }
        } else if (requestCode == REQUEST_LOAD_DATA && resultCode == RESULT_OK) {
            back();
            loadChild();
        } else if (requestCode == REQUEST_SAVE_CHILD && resultCode == RESULT_OK) {
            back();
            onSaveChildClick();
        } else if (requestCode == REQUEST_DELETE && resultCode == RESULT_OK) {
            back();
            doDelete();
        } else if (requestCode == REQUEST_DISCONNECT && resultCode == RESULT_OK) {
            back();
            doDisconnect();
        }
    }

    /**
     * Shows the cropped image at once and records it for upload. A null Uri clears resultUri, so
     * updateImageView would fall back to the child's image or the default.
     */
    private void storeImage(Uri resultUri) {
        if (resultUri != null) {
            avatar.setImageURI(resultUri);
        }
        this.resultUri = resultUri;
    }

    private void cropImage(Uri imageUri) {
        // When reading the picked Uri needs READ_EXTERNAL_STORAGE, the Uri is kept in
        // cropImageUri. This lets onRequestPermissionsResult start the crop after the user grants
        // it. cropImageUri is also saved across recreation for the same reason.
        if (CropImage.isReadExternalStoragePermissionsRequired(getContext(), imageUri)) {
            cropImageUri = imageUri;
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE);
        } else {
            startCropImageActivity(imageUri);
        }
    }

    /**
     * Handles only the crop read-permission request. The crop starts when a Uri is waiting and the
     * first result is a grant; on a denial nothing more happens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE) {
            if (cropImageUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCropImageActivity(cropImageUri);
            }
        }
    }

    /**
     * Crops to a locked square, resizes the output to fit inside 1024 by 1024 and compresses at
     * quality 90. Starting with this fragment brings the result back to its onActivityResult under
     * CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    private void startCropImageActivity(Uri imageUri) {
        CropImage.activity(imageUri)
                .setAspectRatio(1, 1)
                .setFixAspectRatio(true)
                .setRequestedSize(1024, 1024, CropImageView.RequestSizeOptions.RESIZE_INSIDE)
                .setOutputCompressQuality(90)
                .start(getContext(), this);
    }

    /**
     * Because binding precedes the fill methods, their setChecked calls also reach this handler
     * whenever they change the box.
     */
    @OnCheckedChanged(R.id.checkEmailEnabled)
    void onCheckEmailChanged(boolean isChecked) {
        timeToEmail.setEnabled(isChecked);
    }

    /**
     * Opens the picker at the current email time, in 24-hour mode if the device uses it, under the
     * tag "TIME" that onResume looks for.
     */
    @OnClick(R.id.timeToEmail)
    void onTimeToEmailClick() {

        TimePickerDialog tpd = TimePickerDialog.newInstance(
                this,
                emailHours,
                emailMinutes,
                DateFormat.is24HourFormat(getContext())
        );
        tpd.setAccentColor(ContextCompat.getColor(getContext(), R.color.base_app));
        tpd.show(getChildFragmentManager(), "TIME");
    }

    /**
     * Reattaches this fragment as listener to any picker found under "TIME", such as one restored
     * after recreation, so onTimeSet still gets the chosen time.
     */
    @Override
    public void onResume() {
        super.onResume();
        TimePickerDialog tpd = (TimePickerDialog) getChildFragmentManager().findFragmentByTag("TIME");
        if (tpd != null) {
            tpd.setOnTimeSetListener(this);
        }
    }

    /**
     * Uses child directly: fillViewsForChild shows this button only after child is set, and
     * fillViewsForNewChild hides it. Both prompts name the child by first name, falling back to
     * the full name when the first name is null.
     */
    @OnClick(R.id.buttonDisconnect)
    void onButtonDisconnectClick() {
        if (isPrimaryParent()) {
            NotificationHelper.ask(getContext(),
                    getString(R.string.warning_title),
                    getString(R.string.delete_ask, child.getFullName(), child.getFirstName() != null ? child.getFirstName() : child.getFullName())
                    , R.string.cancel, R.string.button_delete, stringResId -> {
                        if (stringResId == R.string.button_delete) {
                            doDelete();
                        }
                    }
            );
        } else {
            NotificationHelper.ask(getContext(), getString(R.string.are_you_sure), getString(R.string.disconnect_ask, child.getFirstName() != null ? child.getFirstName() : child.getFullName()),
                    R.string.cancel, R.string.ok, stringResId -> {
                        if (stringResId == R.string.ok) {
                            doDisconnect();
                        }
                    });
        }
    }

    /**
     * Removes the signed-in user's connection to the child by sending childId and the user's email
     * from AuthStore; on success back() leaves the screen.
     */
    private void doDisconnect() {
        if (ConnectionHelper.isConnected(getContext())) {
            showWaitingDialog(R.string.waiting_disconnecting);
            ApiFactory.getApiService(getContext())
                    .deleteConnection(childId, AuthStore.getInstance(getContext()).getEmail())
                    .enqueue(new Callback<ApiResponse>() {
                        @Override
                        public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                            hideWaitingDialog();
                            if (response.isSuccessful()) {
                                back();
                            } else if (response.code() == HttpURLConnection.HTTP_UNAVAILABLE) {
                                maintenance(REQUEST_DISCONNECT);
                            } else if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                                unauthorized();
                            } else {
                                if (!NotificationHelper.showResponseError(getContext(), response.errorBody(), R.string.failed_title, R.string.failed_disconnect)) {
                                    NotificationHelper.alert(getContext(), R.string.failed_title, R.string.failed_disconnect);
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
        } else {
            noConnection(REQUEST_DISCONNECT);
        }
    }

    /**
     * Deletes the child by childId; the reply handling follows doDisconnect, with REQUEST_DELETE
     * for the maintenance and no-connection retries.
     */
    private void doDelete() {
        if (ConnectionHelper.isConnected(getContext())) {
            showWaitingDialog(R.string.waiting_delete_child);

            ApiFactory.getApiService(getContext())
                    .deleteChild(childId)
                    .enqueue(new Callback<ApiResponse>() {
                        @Override
                        public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                            hideWaitingDialog();
                            if (response.isSuccessful()) {
                                back();
                            } else if (response.code() == HttpURLConnection.HTTP_UNAVAILABLE) {
                                maintenance(REQUEST_DELETE);
                            } else if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                                unauthorized();
                            } else {
                                if (!NotificationHelper.showResponseError(getContext(), response.errorBody(), R.string.failed_title, R.string.failed_deleting_child)) {
                                    NotificationHelper.alert(getContext(), R.string.failed_title, R.string.failed_deleting_child);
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
        } else {
            noConnection(REQUEST_DELETE);
        }
    }

    /**
     * Registers UriTypeHierarchyAdapter for Uri and its subclasses. Saving and restoring both
     * build Gson here, so JSON written by one is read with the same setup by the other.
     */
    private Gson getGson() {
        return new GsonBuilder().registerTypeHierarchyAdapter(Uri.class, new UriTypeHierarchyAdapter()).create();
    }

    /**
     * Saves the child as JSON, the image Uris as parcelables, and the ids only when they are
     * non-null. The email time is always written.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        final Gson gson = getGson();
        if (child != null) {
            outState.putString(ARG_CHILD, gson.toJson(child, Child.class));
        }
        if (resultUri != null) {
            outState.putParcelable(ARG_RESULT_URI, resultUri);
        }
        if (cropImageUri != null) {
            outState.putParcelable(ARG_CROP_IMAGE_URI, cropImageUri);
        }
        if (childId != null) {
            outState.putString(ARG_CHILD_ID, childId);
        }
        if (childName != null) {
            outState.putString(ARG_CHILD_NAME, childName);
        }
        outState.putInt(ARG_EMAIL_HOURS, emailHours);
        outState.putInt(ARG_EMAIL_MINUTES, emailMinutes);

        // firstName is bound only while the view exists. Without a view there are no field values
        // to save, and the fill methods then use the server's values.
        if (firstName != null) { // view is created
            // Save state
            outState.putString(ARG_FIRST_NAME, firstName.getText().toString());
            outState.putString(ARG_LAST_NAME, lastName.getText().toString());
            outState.putBoolean(ARG_BOY, rbBoy.isChecked());
            outState.putBoolean(ARG_GIRL, rbGirl.isChecked());
            outState.putBoolean(ARG_DIAPER, checkDiaper.isChecked());
            outState.putBoolean(ARG_FOOD, checkFood.isChecked());
            outState.putBoolean(ARG_OTHER, checkOther.isChecked());
            outState.putBoolean(ARG_PLAY, checkPlay.isChecked());
            outState.putBoolean(ARG_SLEEP, checkSleep.isChecked());
            outState.putBoolean(ARG_EMAIL, checkEmail.isChecked());
            outState.putBoolean(ARG_ENABLED, appearEnabled.isChecked());
        }
    }

    /**
     * Copies everything saved in onSaveInstanceState back into fields before the views are filled.
     * isRestored is set only when the field values were saved (the view existed then), so the fill
     * methods then use the saved checkbox values instead of the server's. Sex values default to
     * false so no radio button is forced on.
     */
    private void restoreData(@NonNull Bundle savedInstanceState) {
        final Gson gson = getGson();
        if (savedInstanceState.containsKey(ARG_CHILD)) {
            String childJson = savedInstanceState.getString(ARG_CHILD);
            child = gson.fromJson(childJson, Child.class);
        }
        // getParcelable returns null for an absent key, so a Uri that was null before recreation
        // stays null.
        resultUri = savedInstanceState.getParcelable(ARG_RESULT_URI);
        cropImageUri = savedInstanceState.getParcelable(ARG_CROP_IMAGE_URI);
        // An absent key resets childId to null, overriding the argument, but onSaveInstanceState
        // wrote it whenever it was non-null, so the id before recreation is kept.
        childId = savedInstanceState.getString(ARG_CHILD_ID);
        childName = savedInstanceState.getString(ARG_CHILD_NAME);
        emailHours = savedInstanceState.getInt(ARG_EMAIL_HOURS);
        emailMinutes = savedInstanceState.getInt(ARG_EMAIL_MINUTES);

        //Restore State
        savedFirstName = savedInstanceState.getString(ARG_FIRST_NAME);
        savedLastName = savedInstanceState.getString(ARG_LAST_NAME);
        savedBoy = savedInstanceState.getBoolean(ARG_BOY, false);
        savedGirl = savedInstanceState.getBoolean(ARG_GIRL, false);

        // All form keys are written together, so these true defaults apply only when no form
        // values were saved; isRestored is then false and the fill methods ignore these fields.
        savedDiaper = savedInstanceState.getBoolean(ARG_DIAPER, true);
        savedFood = savedInstanceState.getBoolean(ARG_FOOD, true);
        savedOther = savedInstanceState.getBoolean(ARG_OTHER, true);
        savedPlay = savedInstanceState.getBoolean(ARG_PLAY, true);
        savedSleep = savedInstanceState.getBoolean(ARG_SLEEP, true);
        savedEmail = savedInstanceState.getBoolean(ARG_EMAIL, true);
        savedEnabled = savedInstanceState.getBoolean(ARG_ENABLED, true);

        isRestored = savedInstanceState.containsKey(ARG_ENABLED);
    }
}
