/*
 * Shows and edits the signed-in user's profile: the name, e-mail and statistics fields, plus a
 * square avatar the user can pick and crop. On first view it fetches the profile from the API and
 * fills the form. Saving validates the form and posts a multipart update with an optional image
 * and password. On success it writes the new e-mail and names to local settings and the auth
 * store, then goes back. The profile, the chosen image URIs and the typed text survive recreation
 * through onSaveInstanceState and restoreData. Offline and maintenance paths hand a request code
 * to noConnection or maintenance; when onActivityResult later gets that code with RESULT_OK, it
 * calls back() and reruns the load or the save.
 */
package net.mivanor.activities.home.fragments.more;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import butterknife.BindView;
import butterknife.ButterKnife;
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

import java.io.File;
import java.net.HttpURLConnection;

import net.mivanor.R;
import net.mivanor.model.api.ApiResponse;
import net.mivanor.model.api.ProfileData;
import net.mivanor.model.api.Stats;
import net.mivanor.network.ApiFactory;
import net.mivanor.utilities.AppSettings;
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

public class MyProfileFragment extends MoreBaseChildFragment {

    /**
     * Request codes given to noConnection and maintenance; onActivityResult matches them to rerun
     * the profile load (1) or the save (2), so the two values must differ.
     */
    private final static int REQUEST_GET_PROFILE = 1;
    private final static int REQUEST_PROFILE_UPDATE = 2;

    /**
     * Bundle keys written by onSaveInstanceState and read by restoreData; each key must stay
     * identical in both places or the restored value is silently lost.
     */
    private final static String ARG_PROFILE_DATA = "arg.profile.data";
    private final static String ARG_RESULT_URI = "arg.result.uri";
    private final static String ARG_CROP_URI = "arg.crop.uri";
    private final static String ARG_FIRST_NAME = "arg.first.name";
    private final static String ARG_LAST_NAME = "arg.last.name";
    private final static String ARG_EMAIL = "arg.email";
    private final static String ARG_PASSWORD = "arg.password";
    private final static String ARG_CONFIRM_PASSWORD = "arg.confirm.password";

    @BindView(R.id.avatar)
    ImageView avatar;

    @BindView(R.id.member_since)
    TextView memberSinceDate;
    @BindView(R.id.total_notes)
    TextView totalNotes;
    @BindView(R.id.total_photos)
    TextView totalPhotos;
    @BindView(R.id.total_videos)
    TextView totalVideos;
    @BindView(R.id.total_memos)
    TextView totalMemos;

    @BindView(R.id.firstName)
    EditText firstName;
    @BindView(R.id.lastName)
    EditText lastName;
    @BindView(R.id.email)
    EditText email;
    @BindView(R.id.password)
    EditText password;
    @BindView(R.id.passwordConfirm)
    EditText passwordConfirm;

    private Unbinder unbinder;

    /**
     * Profile from the last successful getMe call or restored from saved JSON; null means it is
     * not loaded yet, and onViewCreated then fetches it.
     */
    private ProfileData profile;

    /**
     * resultUri is the cropped avatar waiting to be uploaded; cropImageUri keeps the picked image
     * while the storage permission request is pending.
     */
    private Uri resultUri;
    private Uri cropImageUri;

    /**
     * Field text restored from saved state; any non-null value wins over the profile's value in
     * fillData, so edits survive rotation.
     */
    private String savedFirstName;
    private String savedLastName;
    private String savedEmail;
    private String savedPassword;
    private String savedPasswordConfirm;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_profile, container, false);
    }

    @Override
    public String getFragmentTitle() {
        return getString(R.string.my_profile);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Binding must come before restoreData and fillData, because fillData writes straight into
        // the bound views.
        unbinder = ButterKnife.bind(this, view);

        if (savedInstanceState != null) {
            restoreData(savedInstanceState);
        }

        // A profile restored from saved state skips the network call and refills the form
        // directly.
        if (profile == null) {
            loadProfileData();
        } else {
            fillData();
        }
    }

    private void fillData() {
        // Without profile data, for example a successful response whose data is null, there is
        // nothing to edit, so the screen leaves.
        if (profile == null) {
            back();
            return;
        }

        // Restored text takes priority; when both the saved text and the profile value are null,
        // the EditText keeps whatever it already shows.
        if (savedFirstName != null) {
            firstName.setText(savedFirstName);
        } else if (profile.getFirstName() != null) {
            firstName.setText(profile.getFirstName());
        }

        if (savedLastName != null) {
            lastName.setText(savedLastName);
        } else if (profile.getLastName() != null) {
            lastName.setText(profile.getLastName());
        }

        if (savedEmail != null) {
            email.setText(savedEmail);
        } else if (profile.getEmail() != null) {
            email.setText(profile.getEmail());
        }

        // Passwords only ever come from saved state; the profile never supplies them.
        if (savedPassword != null) {
            password.setText(savedPassword);
        }

        if (savedPasswordConfirm != null) {
            passwordConfirm.setText(savedPasswordConfirm);
        }

        if (profile.getStats() != null) {
            Stats stats = profile.getStats();

            if (stats.getSince() != null) {
                memberSinceDate.setText(stats.getSince());
            }
            // The count is passed twice: first to pick the plural category, then as the format
            // argument that prints the number.
            totalNotes.setText(getResources().getQuantityString(R.plurals.total_notes, stats.getNotes(),
                    stats.getNotes()));

            totalPhotos.setText(getResources().getQuantityString(R.plurals.total_photos, stats.getPhotos(),
                    stats.getPhotos()));

            totalVideos.setText(getResources().getQuantityString(R.plurals.total_videos, stats.getVideos(),
                    stats.getVideos()));

            totalMemos.setText(getResources().getQuantityString(R.plurals.total_memos, stats.getMemos(),
                    stats.getMemos()));
        }

        fillImage();
    }

    private void fillImage() {
        // A cropped image that has not been uploaded yet takes priority over the server image.
        if (resultUri != null) {
            avatar.setImageURI(resultUri);
        } else {
            if (profile.getImage() != null) {
                // The remote avatar is resized to a square of account_avatar_size and
                // center-cropped; the default avatar shows while loading and if loading fails.
                Picasso.get()
                        .load(profile.getImage())
                        .resizeDimen(R.dimen.account_avatar_size, R.dimen.account_avatar_size)
                        .centerCrop()
                        .placeholder(R.drawable.avatar_parent)
                        .error(R.drawable.avatar_parent)
                        .into(avatar);
            } else {
                avatar.setImageResource(R.drawable.avatar_parent);
            }
        }
    }

    private void loadProfileData() {
        // When offline, noConnection gets REQUEST_GET_PROFILE, so a later RESULT_OK retry reloads
        // the profile.
        if (ConnectionHelper.isConnected(getContext())) {
            showWaitingDialog(R.string.waiting_getting_profile);

            Call<ApiResponse<ProfileData>> call =
                    ApiFactory.getApiService(getContext()).getMe();

            call.enqueue(new Callback<ApiResponse<ProfileData>>() {
                @Override
                public void onResponse(Call<ApiResponse<ProfileData>> call, Response<ApiResponse<ProfileData>> response) {
                    hideWaitingDialog();

                    if (response.isSuccessful()) {
                        profile = response.body().getData();

                        // The answer can arrive after the fragment has detached; fillData then
                        // must not touch views that are gone.
                        if (isAdded()) {
                            fillData();
                        }
                    } else if (response.code() == HttpURLConnection.HTTP_UNAVAILABLE) {
                        maintenance(REQUEST_GET_PROFILE);

                    } else if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        unauthorized();

                    } else {
                        if (!NotificationHelper.showResponseError(getContext(), response.errorBody(),
                                R.string.failed_title, R.string.failed_get_profile)) {
                            NotificationHelper.alert(getContext(), R.string.failed_title, R.string.failed_get_profile);
                        }
                    }
                }

                @Override
                public void onFailure(Call<ApiResponse<ProfileData>> call, Throwable t) {
                    hideWaitingDialog();

                    if (isAdded()) {
                        NotificationHelper.alert(getContext(), getString(R.string.failed_title), t.getMessage());
                    }
                }
            });
        } else {
            noConnection(REQUEST_GET_PROFILE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A retry screen returning RESULT_OK first triggers back(), and then the interrupted load
        // or save runs again with the current field values.
        if (requestCode == REQUEST_GET_PROFILE && resultCode == Activity.RESULT_OK) {
            back();

            loadProfileData();

        } else if (requestCode == REQUEST_PROFILE_UPDATE && resultCode == Activity.RESULT_OK) {
            back();

            onSubmitClick();

        } else if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // Resolves the image chosen in the picker and passes it to cropping, which may first
            // need storage permission.
            Uri imageUri = CropImage.getPickImageResultUri(getContext(), data);

            cropImage(imageUri);

        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // On success, the cropped file's URI becomes the pending avatar. On the error code,
            // the library's exception message is shown. Any other result code, such as a cancel,
            // changes nothing.
            CropImage.ActivityResult result = CropImage.getActivityResult(data);

            if (resultCode == Activity.RESULT_OK) {
                storeImage(result.getUri());

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                if (result != null) {
                    Exception error = result.getError();
                    NotificationHelper.alert(getContext(),
                            getString(R.string.failed_title),
                            getString(R.string.failed_crop_msg, error.getMessage()));
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void storeImage(Uri imageUri) {
        if (imageUri != null) {
            avatar.setImageURI(imageUri);
        }
        // Assigned even when null, so a crop result without a URI clears any pending image from
        // the upload.
        resultUri = imageUri;
    }

    private void cropImage(Uri imageUri) {
        // When reading this URI needs READ_EXTERNAL_STORAGE, the URI is parked in cropImageUri and
        // cropping resumes in onRequestPermissionsResult.
        if (CropImage.isReadExternalStoragePermissionsRequired(getContext(), imageUri)) {
            cropImageUri = imageUri;
            requestPermissions(
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE);
        } else {
            startCropImageActivity(imageUri);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only the first grant result is checked, since exactly one permission was requested; a
        // denial does nothing.
        if (requestCode == CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE
                && cropImageUri != null
                && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCropImageActivity(cropImageUri);
        }

    }

    private void startCropImageActivity(Uri imageUri) {
        // The crop is locked to a 1:1 ratio, the output is scaled to fit inside 1024x1024 and
        // compressed at quality 90, and the result comes back to this fragment's onActivityResult.
        CropImage.activity(imageUri)
                .setAspectRatio(1, 1)
                .setFixAspectRatio(true)
                .setRequestedSize(1024, 1024, CropImageView.RequestSizeOptions.RESIZE_INSIDE)
                .setOutputCompressQuality(90)
                .start(getContext(), this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // After unbinding, the view fields are null; onSaveInstanceState checks firstName for
        // exactly this case.
        unbinder.unbind();
    }

    @OnClick(R.id.avatar)
    void onAvatarClick() {
        // WRITE_EXTERNAL_STORAGE must be granted before the picker opens; a denial only shows a
        // toast.
        Dexter.withActivity(getActivity())
                .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        doImageSelect();
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        NotificationHelper.toast(getContext(),
                                R.string.can_t_select_image_without_permission);
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(final PermissionRequest request, final PermissionToken token) {
                        // The rationale dialog reports which button string was pressed; cancel
                        // aborts the Dexter request and proceed lets it continue to the system
                        // prompt.
                        NotificationHelper.ask(getContext(),
                                R.string.permission_required,
                                R.string.image_select_permission_required,
                                R.string.cancel, R.string.proceed,
                                new NotificationHelper.OnButtonClick() {
                                    @Override
                                    public void onButtonClick(@StringRes int buttonText) {
                                        if (buttonText == R.string.cancel) {
                                            token.cancelPermissionRequest();
                                        } else if (buttonText == R.string.proceed) {
                                            token.continuePermissionRequest();
                                        }
                                    }
                                });
                    }
                }).check();
    }

    private void doImageSelect() {
        Intent chooserIntent = CropImage.getPickImageChooserIntent(getContext());
        // The chosen image arrives in onActivityResult under PICK_IMAGE_CHOOSER_REQUEST_CODE.
        startActivityForResult(chooserIntent, CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE);
    }

    @OnClick(R.id.buttonSave)
    void onSubmitClick() {
        if (validateFields()) {
            Utils.hideKeyboard(getContext(), passwordConfirm);

            submitAccountUpdate();
        }
    }

    /**
     * Names need at least 2 characters after trimming. The password is optional: an empty field skips its checks.
     * Otherwise it needs 6 or more trimmed characters and must match the confirmation. A failed
     * password check clears both password fields.
     */
    private boolean validateFields() {
        // The name is trimmed first: " A " becomes "A" (length 1) and fails, while "Al" passes.
        if (firstName.getText().toString().trim().length() < 2) {
            NotificationHelper.alert(getContext(), getString(R.string.failed_title),
                    getString(R.string.failed_first_name_template, 2));
            return false;
        }

        if (lastName.getText().toString().trim().length() < 2) {
            NotificationHelper.alert(getContext(), getString(R.string.failed_title),
                    getString(R.string.failed_last_name_template, 2));
            return false;
        }

        // The e-mail is not trimmed, and the pattern must match the whole string, so a trailing
        // space makes it fail.
        final String checkEmail = email.getText().toString();
        boolean isEmailValid = Patterns.EMAIL_ADDRESS
                .matcher(checkEmail)
                .matches();

        if (!isEmailValid) {
            NotificationHelper.alert(getContext(), getString(R.string.failed_title), getString(R.string.failed_email));
            return false;
        }

        final String pass = password.getText().toString();
        if (pass.length() != 0) {
            // For example, "  abcde " trims to "abcde" (5 characters) and fails. The untrimmed
            // password is compared with the trimmed confirmation, so "secret1" matches a
            // confirmation of "secret1 ".
            if (pass.trim().length() < 6) {
                NotificationHelper.alert(getContext(), getString(R.string.failed_title),
                        getString(R.string.login_password_invalid, 6));
                password.setText("");
                passwordConfirm.setText("");

                return false;
            }

            if (pass.compareTo(passwordConfirm.getText().toString().trim()) != 0) {
                NotificationHelper.alert(getContext(), getString(R.string.failed_title),
                        getString(R.string.failed_password_match));
                password.setText("");
                passwordConfirm.setText("");

                return false;
            }

        }

        return true;
    }

    private void submitAccountUpdate() {
        if (ConnectionHelper.isConnected(getContext())) {
            // The values are sent as typed, untrimmed, even though validation trimmed them.
            final String fName = firstName.getText().toString();
            final String lName = lastName.getText().toString();
            final String emailAddress = email.getText().toString();
            // The answer may come after the screen is gone; the new e-mail is stored all the same.
            final Context context = getContext().getApplicationContext();

            final String pass = password.getText().toString();
            // An empty password is sent as null rather than as an empty string.
            String profilePassword = TextUtils.isEmpty(pass) ? null : pass;

            showWaitingDialog(R.string.waiting_updating_profile);

            MultipartBody.Part partResultUri = null;
            // The URI's path is treated as a local file; the image part is attached only if that
            // path names an existing regular file, otherwise the update goes without an image.
            if (resultUri != null) {
                File image = new File(resultUri.getPath());
                if (image.isFile() && image.exists()) {
                    RequestBody requestFile =
                            RequestBody.create(MediaType.parse("image/*"), image);
                    partResultUri =
                            MultipartBody.Part.createFormData("image", image.getName(), requestFile);
                }
            }

            // The update is keyed by the user id kept in AuthStore; the image part may be null.
            Call<ApiResponse> call =
                    ApiFactory.getApiService(getContext())
                            .updateProfile(
                                    AuthStore.getInstance(getContext()).getUserId(),
                                    emailAddress,
                                    profilePassword,
                                    fName,
                                    lName,
                                    partResultUri);

            call.enqueue(new Callback<ApiResponse>() {
                @Override
                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                    hideWaitingDialog();

                    if (response.isSuccessful()) {
                        // The server's optional message is shown as a toast before the local data
                        // is updated.
                        if (response.body().hasMessage()) {
                            NotificationHelper.toast(getContext(), response.body().getMessage().getMessage());
                        }

                        // update data
                        AppSettings settings = new AppSettings(context);
                        settings.setLoginEmail(emailAddress);

                        // profile is null when its load failed; the stored names then wait for
                        // home's next profile load.
                        if (profile != null) {
                            profile.setFirstName(fName);
                            profile.setLastName(lName);
                        }

                        settings.storeProfileData(profile);

                        // The auth store gets the same new e-mail as the login e-mail in settings,
                        // so the two stay in step.
                        AuthStore.getInstance(context).setEmail(emailAddress);

                        back();
                    } else if (response.code() == HttpURLConnection.HTTP_UNAVAILABLE) {
                        // REQUEST_PROFILE_UPDATE lets a later RESULT_OK call onSubmitClick again.
                        maintenance(REQUEST_PROFILE_UPDATE);
                    } else {
                        if (!NotificationHelper.showResponseError(getContext(), response.errorBody(),
                                R.string.failed_title, R.string.failed_update_profile)) {
                            NotificationHelper.alert(getContext(), R.string.failed_title, R.string.failed_update_profile);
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
            noConnection(REQUEST_PROFILE_UPDATE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        Gson gson = getGson();

        // save our variables
        if (resultUri != null) {
            // URIs are saved as Parcelables; the profile is saved as JSON built by getGson, the
            // same setup restoreData uses to read it back.
            outState.putParcelable(ARG_RESULT_URI, resultUri);
        }

        if (cropImageUri != null) {
            outState.putParcelable(ARG_CROP_URI, cropImageUri);
        }

        if (profile != null) {
            outState.putString(ARG_PROFILE_DATA, gson.toJson(profile, ProfileData.class));
        }

        if (firstName != null) { // validate if everything ready for save
            outState.putString(ARG_FIRST_NAME, firstName.getText().toString());
            outState.putString(ARG_LAST_NAME, lastName.getText().toString());
            outState.putString(ARG_EMAIL, email.getText().toString());
            outState.putString(ARG_PASSWORD, password.getText().toString());
            outState.putString(ARG_CONFIRM_PASSWORD, passwordConfirm.getText().toString());
        }
    }

    private Gson getGson() {
        // A new Gson is built on each call; the Uri adapter lets Uri values inside ProfileData
        // survive the JSON round trip.
        return new GsonBuilder()
                .registerTypeHierarchyAdapter(Uri.class, new UriTypeHierarchyAdapter())
                .create();
    }

    private void restoreData(@NonNull Bundle savedInstanceState) {
        Gson gson = getGson();

        if (savedInstanceState.containsKey(ARG_RESULT_URI)) {
            resultUri = savedInstanceState.getParcelable(ARG_RESULT_URI);
        }

        if (savedInstanceState.containsKey(ARG_CROP_URI)) {
            cropImageUri = savedInstanceState.getParcelable(ARG_CROP_URI);
        }

        if (savedInstanceState.containsKey(ARG_PROFILE_DATA)) {
            profile = gson.fromJson(savedInstanceState.getString(ARG_PROFILE_DATA), ProfileData.class);
        }

        // getString returns null for missing keys, for example when the views were unbound at save
        // time; fillData then falls back to the profile's values.
        savedFirstName = savedInstanceState.getString(ARG_FIRST_NAME);
        savedLastName = savedInstanceState.getString(ARG_LAST_NAME);
        savedEmail = savedInstanceState.getString(ARG_EMAIL);
        savedPassword = savedInstanceState.getString(ARG_PASSWORD);
        savedPasswordConfirm = savedInstanceState.getString(ARG_CONFIRM_PASSWORD);
    }

}
