/*
 * Sign-up screen that collects name, role, email, password and an optional avatar, checks them
 * locally, then posts them as one multipart request and, when the reply carries a token, stores
 * the login and moves on. The role list comes from a separate request made while no list is held,
 * and the spinner is filled from it once both the list and the bound views exist. Avatar selection
 * is a chain: storage permission check, image chooser, an optional read-permission request, a
 * square crop, then storeImage keeps the cropped Uri for upload. Form text, role position, roles
 * (as JSON) and image Uris are written to the saved-state bundle and read back before the views
 * are refilled.
 */
package net.mivanor.activities.login.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.view.ViewCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.List;

import net.mivanor.R;
import net.mivanor.model.api.ApiResponse;
import net.mivanor.model.api.ProfileData;
import net.mivanor.model.api.Role;
import net.mivanor.network.ApiFactory;
import net.mivanor.utilities.AppSettings;
import net.mivanor.utilities.AuthStore;
import net.mivanor.utilities.ConnectionHelper;
import net.mivanor.utilities.NotificationHelper;
import net.mivanor.utilities.UriTypeHierarchyAdapter;
import net.mivanor.utilities.Utils;
import net.mivanor.widgets.BetterSpinner;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CreateAccountFragment extends BaseLoginFragment {

	/**
	 * Bundle keys for the entries written in onSaveInstanceState and read back in restoreData.
	 */
	private final static String ARG_FIRST_NAME = "arg.first.name";
	private final static String ARG_LAST_NAME = "arg.last.name";
	private final static String ARG_EMAIL = "arg.email";
	private final static String ARG_EMAIL_CONFIRM = "arg.email.confirm";
	private final static String ARG_PASSWORD = "arg.password";
	private final static String ARG_PASSWORD_CONFIRM = "arg.password.confirm";
	private final static String ARG_ROLES = "arg.roles";
	private final static String ARG_SELECTED_ROLE = "arg.selected.role";
	private final static String ARG_RESULT_URI = "arg.result.uri";
	private final static String ARG_CROP_URI = "arg.crop.uri";
	/**
	 * Full generic List<Role> type, so Gson can write the role list and rebuild it with the right
	 * element type despite erasure.
	 */
	private static final Type ROLES_LIST_TYPE = new TypeToken<List<Role>>(){}.getType();
	/**
	 * Role index restored from saved state; INVALID_POSITION means none was saved or chosen.
	 */
	private int savedRolePosition = AdapterView.INVALID_POSITION;

	/**
	 * Field text read from saved state; a key that was absent leaves null here, and onViewCreated
	 * then leaves that field as inflated.
	 */
	private String savedFirstName;
    private String savedLastName;
    private String savedEmail;
    private String savedEmailConfirm;
    private String savedPassword;
    private String savedPasswordConfirm;

	/**
	 * Roles from the server or from saved state; while null, onViewCreated and onRoleClick request
	 * them.
	 */
	@Nullable
	private List<Role> roles;

	@BindView(R.id.avatar)
	ImageView avatar;
	@BindView(R.id.firstName)
	EditText firstName;
	@BindView(R.id.lastName)
	EditText lastName;
	@BindView(R.id.role)
	BetterSpinner role;
	@BindView(R.id.email)
	EditText email;
	@BindView(R.id.emailConfirm)
	EditText emailConfirm;
	@BindView(R.id.password)
	EditText password;
	@BindView(R.id.passwordConfirm)
	EditText passwordConfirm;

	/**
	 * Codes passed to noConnection and maintenance; a RESULT_OK that comes back with one of them
	 * reruns the matching action in onActivityResult.
	 */
	private static final int REQUEST_LOAD_ROLES = 1;
	private static final int REQUEST_CREATE_ACCOUNT = 2;

	private Unbinder unbinder;
	/**
	 * Cropped avatar to upload; null when no image is chosen or the crop returned no Uri.
	 */
	private Uri resultUri;
	/**
	 * Picked image held while the read-storage permission request is pending, so
	 * onRequestPermissionsResult can still crop it.
	 */
	private Uri cropImageUri;
	private AppSettings settings;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		settings = new AppSettings(getContext());
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_create_account, container, false);
	}

    @Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		ViewCompat.setTranslationZ(getView(), 10);

        // restoreData must run before the fields are filled below, because it sets the saved*
        // fields and roles that those steps read.
        if (savedInstanceState != null) {
            restoreData(savedInstanceState);
        }

		// Show the toolbar
        setupChildActionbar(view);
        setTitle(R.string.title_create_account);

		// Binding assigns the view fields and click listeners, so it has to happen before the
		// restored text is put into the views.
		unbinder = ButterKnife.bind(this, view);

		if (savedFirstName != null) {
            firstName.setText(savedFirstName);
        }
        if (savedLastName != null) {
            lastName.setText(savedLastName);
        }
        if (savedEmail != null) {
            email.setText(savedEmail);
        }
        if (savedEmailConfirm != null) {
            emailConfirm.setText(savedEmailConfirm);
        }
        if (savedPassword != null) {
            password.setText(savedPassword);
        }
        if (savedPasswordConfirm != null) {
            passwordConfirm.setText(savedPasswordConfirm);
        }

		// When roles came back from the bundle no request is made and the spinner is filled from
		// the kept list.
		if (roles == null) {
			loadRoles();
		} else {
			updateRoleSpinner();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Unbinding sets the view fields to null, which is what the request callbacks test before
		// touching the spinner.
		unbinder.unbind();
	}

	private void updateRoleSpinner() {
		ArrayAdapter<Role> adapter = new ArrayAdapter<>(
				getContext(),
				R.layout.simple_dropdown_item_1line_inverse,
				roles);
		role.setAdapter(adapter);

		// Only the text is set here, so role.getPosition() can stay INVALID_POSITION;
		// validateFields and submitCreateAccount fall back to savedRolePosition in that case.
		if (savedRolePosition >= 0) {
		    role.setText(roles.get(savedRolePosition).getDisplay());
        }
	}

	private void loadRoles() {
		// Offline, noConnection gets REQUEST_LOAD_ROLES; a later RESULT_OK for that code calls
		// back() and then loadRoles again.
		if (ConnectionHelper.isConnected(getContext())) {
			showWaitingDialog(R.string.waiting_loading_roles);

			// Callbacks run after the request completes; the view may be gone by then, so they
			// touch the spinner only while it is bound (onViewCreated fills it from roles).
			ApiFactory.getApiService(getContext()).getRoles().enqueue(new Callback<List<Role>>() {
				@Override
				public void onResponse(Call<List<Role>> call, Response<List<Role>> response) {
					hideWaitingDialog();

					if (response.isSuccessful()) {
						roles = response.body();
						if (role != null) {
							updateRoleSpinner();
						}
					} else {
						// When showResponseError returns false, the generic load-failure alert is
						// shown in its place.
						if (!NotificationHelper.showResponseError(getContext(), response.errorBody(), R.string.failed_title, R.string.failed_load_roles)) {
							NotificationHelper.alert(getContext(), R.string.failed_title, R.string.failed_load_roles);
						}
					}
				}

				@Override
				public void onFailure(Call<List<Role>> call, Throwable t) {
					hideWaitingDialog();

					// isAdded guards getString, which needs the fragment to be attached to its
					// activity.
					if (isAdded()) {
						NotificationHelper.alert(getContext(), getString(R.string.failed_title), t.getMessage());
					}
				}
			});
		} else {
			noConnection(REQUEST_LOAD_ROLES);
		}
	}

	/**
	 * WRITE_EXTERNAL_STORAGE must be granted before the chooser opens; a denial shows a toast, and
	 * the rationale dialog either cancels or continues the pending request.
	 */
	@OnClick(R.id.avatar)
	void onAvatarClick() {
		// Use Dexter to make permission checking easy.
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
					public void onPermissionRationaleShouldBeShown(PermissionRequest request, final PermissionToken token) {
						// Let the user know why we need this permission.
						NotificationHelper.ask(getContext(), R.string.permission_required, R.string.image_select_permission_required, R.string.cancel, R.string.proceed, new NotificationHelper.OnButtonClick() {
							@Override
							public void onButtonClick(@StringRes int buttonId) {
								// Only the two named buttons act; any other id leaves the token
								// untouched.
								if (buttonId == R.string.cancel) {
									token.cancelPermissionRequest();
								} else if (buttonId == R.string.proceed) {
									token.continuePermissionRequest();
								}
							}
						});
					}
				}).check();
	}

	private void doImageSelect() {
		// The pick comes back in onActivityResult under CropImage's chooser request code.
		startActivityForResult(CropImage.getPickImageChooserIntent(getContext()), CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE);
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A chooser result goes to cropImage; a crop result either stores the image or alerts on
        // the crop error code; the two retry codes from noConnection or maintenance call back()
        // and rerun their action.
        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            cropImage(CropImage.getPickImageResultUri(getContext(), data));
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                storeImage(result.getUri());
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE && result != null) {
                Exception error = result.getError();
                NotificationHelper.alert(getContext(), getString(R.string.failed_title), getString(R.string.failed_crop_msg, error.getMessage()));
            }
        } else if (requestCode == REQUEST_LOAD_ROLES && resultCode == Activity.RESULT_OK) {
            back();
            loadRoles();
        } else if (requestCode == REQUEST_CREATE_ACCOUNT && resultCode == Activity.RESULT_OK) {
            back();
            onSubmitClick();
        }
    }

    /**
     * A null Uri keeps the avatar's current picture but still clears resultUri, so nothing is
     * uploaded.
     */
    private void storeImage(Uri resultUri) {
        if (resultUri != null) {
            avatar.setImageURI(resultUri);
        }
        this.resultUri = resultUri;
    }

    /**
     * When reading the picked Uri needs READ_EXTERNAL_STORAGE, the Uri is kept in cropImageUri and
     * the crop starts only after the grant.
     */
    private void cropImage(Uri imageUri) {
        if (CropImage.isReadExternalStoragePermissionsRequired(getContext(), imageUri)) {
            // request permissions and handle the result in onRequestPermissionsResult()
            cropImageUri = imageUri;
            requestPermissions(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE);
        } else {
            startCropImageActivity(imageUri);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE) {
            // A denied or empty result drops the pick without a message, and cropImageUri stays
            // set.
            if (cropImageUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCropImageActivity(cropImageUri);
            }
        }
    }

    private void startCropImageActivity(Uri imageUri) {
        // A square crop fixed at 1:1, scaled down to fit inside 1024x1024 and compressed at
        // quality 90; the result returns to this fragment under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        CropImage.activity(imageUri)
                .setAspectRatio(1, 1)
                .setFixAspectRatio(true)
                .setRequestedSize(1024, 1024, CropImageView.RequestSizeOptions.RESIZE_INSIDE)
                .setOutputCompressQuality(90)
                .start(getContext(), this);
    }

	@OnClick(R.id.role)
	void onRoleClick() {
		// Tapping the role field retries the roles load only while no list is held.
		if (roles == null) {
			loadRoles();
		}
	}

	@OnClick(R.id.buttonSubmit)
	void onSubmitClick() {
		// On failure validateFields has already shown its alert, and nothing is sent.
		if (validateFields()) {
			Utils.hideKeyboard(getContext(), passwordConfirm);
			submitCreateAccount();
		}
	}

	private boolean validateFields() {
		// Each name needs at least MIN_CHARS_NAME trimmed characters.
		Integer MIN_CHARS_NAME = 2;

		String firstNameText = firstName.getText().toString().trim();
		if (firstNameText.length() < MIN_CHARS_NAME) {
			NotificationHelper.alert(getContext(), getString(R.string.failed_title), getString(R.string.failed_first_name_template, MIN_CHARS_NAME));
			return false;
		}

		String lastNameText = lastName.getText().toString().trim();
		if (lastNameText.length() < MIN_CHARS_NAME) {
			NotificationHelper.alert(getContext(), getString(R.string.failed_title), getString(R.string.failed_last_name_template, MIN_CHARS_NAME));
			return false;
		}

		// A role counts as chosen when the spinner has a position or a saved index is kept from
		// restored state.
		if (role.getPosition() == AdapterView.INVALID_POSITION && (savedRolePosition < 0)) {
			NotificationHelper.alert(getContext(), getString(R.string.failed_title), getString(R.string.failed_role));
			return false;
		}

		String emailText = email.getText().toString();
		if (!Patterns.EMAIL_ADDRESS.matcher(emailText).matches()) {
			NotificationHelper.alert(getContext(), getString(R.string.failed_title), getString(R.string.failed_email));
			return false;
		}

		String emailConfirmText = emailConfirm.getText().toString().trim();
		if (emailText.trim().compareToIgnoreCase(emailConfirmText) != 0) {
			NotificationHelper.alert(getContext(), getString(R.string.failed_title), getString(R.string.failed_email_different));
			return false;
		}

		String passwordText = password.getText().toString();
		// Length is taken after trim, so "  abc  " gives 3 and fails, while a password that passes
		// is compared and sent untrimmed. Either password failure clears both fields.
		if (passwordText.trim().length() < 6) {
			NotificationHelper.alert(this.getContext(), this.getString(R.string.failed_title), this.getString(R.string.login_password_invalid, 6));
			password.setText("");
			passwordConfirm.setText("");
			return false;
		}
		if (passwordText.compareTo(passwordConfirm.getText().toString()) != 0) {
			NotificationHelper.alert(this.getContext(), this.getString(R.string.failed_title), this.getString(R.string.failed_password_match));
			password.setText("");
			passwordConfirm.setText("");
			return false;
		}

		return true;
	}

	private void submitCreateAccount() {
		if (ConnectionHelper.isConnected(getContext())) {
			// Names are sent as typed, without the trim used in validation.
			String firstNameText = firstName.getText().toString();
			String lastNameText = lastName.getText().toString();

			int index = role.getPosition();
			// Falls back to the restored index when the spinner shows only the restored text.
			if (index == AdapterView.INVALID_POSITION && savedRolePosition >= 0) {
				index = savedRolePosition;
			}
			// The role's key is sent, not its display text.
			String roleKey = roles.get(index).getKey();
			String emailText = email.getText().toString();
			String passwordText = password.getText().toString();

			showWaitingDialog(R.string.waiting_signing_up);

			// The image part stays null when no avatar was picked or the cropped file is missing,
			// and is passed as null.
			MultipartBody.Part filePart = null;
			if (resultUri != null) {
				File file = new File(resultUri.getPath());
				if (file.isFile() && file.exists()) {
					filePart = MultipartBody.Part.createFormData("image", file.getName(), RequestBody.create(MediaType.parse("image/*"), file));
				}
			}

			ApiFactory.getApiService(getContext()).createAccount(
					firstNameText,
					lastNameText,
					roleKey,
					emailText,
					passwordText,
					filePart).enqueue(new Callback<ApiResponse<ProfileData>>() {
				@Override
				public void onResponse(Call<ApiResponse<ProfileData>> call, Response<ApiResponse<ProfileData>> response) {
					hideWaitingDialog();

					// A successful reply without a token only stores the profile data and shows
					// any message, and the screen stays open.
					if (response.isSuccessful()) {
						if (response.body().hasMessage()) {
							NotificationHelper.toast(getContext(), response.body().getMessage().getMessage());
						}

						ProfileData profileData = response.body().getData();
						if (profileData != null) {
							// store in settings
							settings.storeProfileData(profileData);
						}

						// a token means the new account is logged in
						if (profileData != null && profileData.getToken() != null) {
							// save token
							AuthStore store = AuthStore.getInstance(getContext());
							// The token, the user id and the entered email make up the stored
							// login; the email is also kept in settings as the login email.
							store.setToken(response.body().getData().getToken());
							store.setUserId(response.body().getData().getId());
							store.setEmail(emailText);

							settings.setLoginEmail(emailText);

							welcomeToNotes();
						}
					} else if (response.code() == HttpURLConnection.HTTP_UNAVAILABLE) {
						maintenance(REQUEST_CREATE_ACCOUNT);
					} else {
						if (!NotificationHelper.showResponseError(getContext(), response.errorBody(), R.string.failed_title, R.string.failed_create_user)) {
							NotificationHelper.alert(getContext(), R.string.failed_title, R.string.failed_create_user);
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
			noConnection(REQUEST_CREATE_ACCOUNT);
		}
	}

	/**
	 * Roles are written as JSON through the Uri-aware Gson. Text is saved only while the views are
	 * bound (firstName non-null), so a save after onDestroyView keeps only the roles and Uris. The
	 * stored role position is the spinner's own, which is -1 when only restored text is shown.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		Gson gson = getGson();

		if (resultUri != null) {
			outState.putParcelable(ARG_RESULT_URI, resultUri);
		}
		if (cropImageUri != null) {
			outState.putParcelable(ARG_CROP_URI, cropImageUri);
		}
		if (roles != null) {
			outState.putString(ARG_ROLES, gson.toJson(roles, ROLES_LIST_TYPE));
		}

		if (firstName != null) {
			outState.putString(ARG_FIRST_NAME, firstName.getText().toString());
			outState.putString(ARG_LAST_NAME, lastName.getText().toString());
			outState.putString(ARG_EMAIL, email.getText().toString());
			outState.putString(ARG_EMAIL_CONFIRM, emailConfirm.getText().toString());
			outState.putString(ARG_PASSWORD, password.getText().toString());
			outState.putString(ARG_PASSWORD_CONFIRM, passwordConfirm.getText().toString());
			outState.putInt(ARG_SELECTED_ROLE, role.getPosition());
		}
	}

	/**
	 * Absent keys give null for the Uris and the text, and INVALID_POSITION for the role. Roles
	 * keep their current value when their key is absent, so a fresh load follows.
	 */
	private void restoreData(@NonNull Bundle savedInstanceState) {
        Gson gson = getGson();

		resultUri = savedInstanceState.getParcelable(ARG_RESULT_URI);
		cropImageUri = savedInstanceState.getParcelable(ARG_CROP_URI);
		if (savedInstanceState.containsKey(ARG_ROLES)) {
			roles = gson.fromJson(savedInstanceState.getString(ARG_ROLES), ROLES_LIST_TYPE);
		}

		savedFirstName = savedInstanceState.getString(ARG_FIRST_NAME);
        savedLastName = savedInstanceState.getString(ARG_LAST_NAME);
        savedEmail = savedInstanceState.getString(ARG_EMAIL);
        savedEmailConfirm = savedInstanceState.getString(ARG_EMAIL_CONFIRM);
        savedPassword = savedInstanceState.getString(ARG_PASSWORD);
        savedPasswordConfirm = savedInstanceState.getString(ARG_PASSWORD_CONFIRM);
        savedRolePosition = savedInstanceState.getInt(ARG_SELECTED_ROLE, AdapterView.INVALID_POSITION);
	}

    /**
     * Builds a new Gson with UriTypeHierarchyAdapter registered for Uri and its subtypes, used
     * both to save and to restore the roles so the two sides agree.
     */
    private Gson getGson() {
        return new GsonBuilder().registerTypeHierarchyAdapter(
                Uri.class,
                new UriTypeHierarchyAdapter()).create();
    }
}
