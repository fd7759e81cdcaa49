/*
 * Loading waits for two flags: isCreated, which is set in onViewCreated and cleared in
 * onDestroyView, and the visibility that the page passes through setFragmentVisible. When both
 * hold, checkLoadContacts asks for the permission, and on grant showContacts fills the adapter
 * from ContactCache or from the contact tables. The invite button builds one Invite for the child
 * read from the arguments and posts it. A 503 or no connection opens an error screen with
 * REQUEST_SEND_INVITE, and its RESULT_OK pops that screen and sends again.
 */
package net.mivanor.activities.home.fragments.home;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.mivanor.R;
import net.mivanor.activities.base.CheckableAdapter;
import net.mivanor.model.ContactItem;
import net.mivanor.model.api.ApiResponse;
import net.mivanor.model.api.dashboard.DashboardChild;
import net.mivanor.model.api.invite.Invite;
import net.mivanor.network.ApiFactory;
import net.mivanor.utilities.ConnectionHelper;
import net.mivanor.utilities.ContactCache;
import net.mivanor.utilities.NotificationHelper;
import net.mivanor.utilities.Utils;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fragment that lists the phone's contacts that have an e-mail address or a phone number (likely
 * relatives first) and invites the checked ones to the child passed to newInstance, all in one
 * request. Reading the contacts needs the READ_CONTACTS permission.
 */
public class InviteContactsFragment extends HomeBaseChildFragment {

    /**
     * Request code given to the maintenance and no-connection screens; onActivityResult matches it
     * to retry the send.
     */
    private static final int REQUEST_SEND_INVITE = 1;
    private static final String ARG_CHILD = "arg.child";

    @BindView(R.id.contacts)
    RecyclerView contactsView;
    @BindView(R.id.empty_contacts)
    View emptyView;

    private Unbinder unbinder;
    /**
     * Parsed from the arguments in onCreate; stays null when there is no JSON or the JSON does not
     * parse.
     */
    private DashboardChild child;
    private CheckableAdapter<ContactItem> adapter;
    /**
     * True only between onViewCreated and onDestroyView, while the bound views exist.
     */
    private boolean isCreated;
    /**
     * Set once the contacts are shown and never cleared. The permission request and the read
     * therefore run once per fragment instance, and a recreated view reuses the items already in
     * the adapter.
     */
    private boolean isLoaded;

    /**
     * The child travels through the arguments Bundle as Gson JSON, like in InviteEmailFragment.
     */
    public static InviteContactsFragment newInstance(DashboardChild child) {
        InviteContactsFragment fragment = new InviteContactsFragment();
        Bundle args = new Bundle();
        String json = new Gson().toJson(child, DashboardChild.class);
        args.putString(ARG_CHILD, json);
        fragment.setArguments(args);
        return fragment;
    }

    public InviteContactsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are kept with the fragment, so the child is parsed again after the fragment is
        // recreated.
        if (getArguments() != null) {
            String json = getArguments().getString(ARG_CHILD);
            if (json != null) {
                try {
                    // On malformed JSON the stack trace is printed and child keeps its previous
                    // value.
                    child = new Gson().fromJson(json, DashboardChild.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_invite_contacts, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Raises this fragment's view above the screen underneath, like InviteEmailFragment.
        ViewCompat.setTranslationZ(getView(), 30);
        // The Unbinder is kept so onDestroyView can clear the bound views.
        unbinder = ButterKnife.bind(this, view);
        // The adapter outlives the view, so the checked contacts survive a view recreation.
        if (adapter == null) {
            adapter = new CheckableAdapter<ContactItem>(R.drawable.avatar_parent) {
                @Override
                protected void onCheckedChanged(Set<ContactItem> checked) {
                    // The checked contacts are read when the invite is sent.
                }

                @Override
                protected String getName(ContactItem contact) {
                    return contact.getDisplayName();
                }

                @Override
                protected String getThumb(ContactItem contact) {
                    // toString turns the avatar into the string passed on as the thumbnail; a
                    // contact without an avatar gives null.
                    return contact.getAvatar() != null ? contact.getAvatar().toString() : null;
                }
            };
        }
        // The RecyclerView is new with each view, so it gets a new layout manager and the adapter
        // that was kept.
        contactsView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        contactsView.setAdapter(adapter);
        isCreated = true;
        // Before loading this hides the empty view. After a view recreation with isLoaded true, it
        // shows it only if the kept list is empty.
        updateEmptyView();
        // Loads now only if the page has already marked this screen visible; otherwise
        // setFragmentVisible starts the load later.
        checkLoadContacts();
    }

    @Override
    public void onDestroyView() {
        // Cleared before the views are unbound, so a permission answer that arrives afterwards is
        // ignored by showContacts.
        isCreated = false;
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public String getFragmentTitle() {
        return getString(R.string.contacts_title);
    }

    /**
     * Declared here so HomePageFragment may call it (it is protected in another package); the
     * contacts load once the view exists and the screen is shown.
     */
    @Override
    protected void setFragmentVisible(boolean isVisible) {
        super.setFragmentVisible(isVisible);
        // Becoming hidden calls this as well, but then it does nothing because isFragmentVisible
        // is false.
        checkLoadContacts();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK from the maintenance or no-connection screen means retry.
        if (requestCode == REQUEST_SEND_INVITE && resultCode == Activity.RESULT_OK) {
            // The error screen is popped before resending, so a new failure puts a fresh error
            // screen over this one again.
            back();
            sendInvite();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Asks for the permission and shows the contacts, once: later calls find them in the adapter.
     */
    private void checkLoadContacts() {
        // Any call while the view is gone, while the screen is hidden, or once loaded does
        // nothing. Dexter then reports grant, denial, or a need for a rationale to the listener
        // below.
        if (isCreated && isFragmentVisible() && !isLoaded) {
            Dexter.withActivity(getActivity())
                    .withPermission(Manifest.permission.READ_CONTACTS)
                    .withListener(new PermissionListener() {
                        @Override
                        public void onPermissionGranted(PermissionGrantedResponse response) {
                            showContacts();
                        }

                        @Override
                        public void onPermissionDenied(PermissionDeniedResponse response) {
                            // Nothing can be shown here without the contacts.
                            NotificationHelper.toast(getContext(), R.string.contacts_permission_denied);
                            // Pops the top screen of the page, which is this one, since the list
                            // would stay empty.
                            back();
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(PermissionRequest request, final PermissionToken token) {
                            NotificationHelper.ask(getContext(), R.string.permission_required, R.string.contacts_permission_required, R.string.cancel, R.string.proceed, new NotificationHelper.OnButtonClick() {
                                @Override
                                public void onButtonClick(@StringRes int buttonId) {
                                    // The dialog reports which button was pressed by its string
                                    // resource id.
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
    }

    /**
     * The contacts come from ContactCache when it holds them, else they are read from the phone.
     */
    private void showContacts() {
        // The permission answer may come after the view is gone.
        if (!isCreated) {
            return;
        }
        // A null cache means nothing has been read yet. The first read from the tables fills the
        // cache, and later visits reuse that list instead of querying again.
        List<ContactItem> contacts = ContactCache.getInstance().getContacts();
        if (contacts == null) {
            contacts = readContacts();
            ContactCache.getInstance().setContacts(contacts);
        }
        adapter.setItems(contacts);
        isLoaded = true;
        updateEmptyView();
    }

    private void updateEmptyView() {
        // Loaded with no contacts shows the empty view; not yet loaded, or loaded with any
        // contact, hides it.
        emptyView.setVisibility(isLoaded && adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Contacts with at least one e-mail address or phone number, those whose name looks like a
     * relative (Utils.isRelatedContact) first, each group sorted by name.
     */
    private List<ContactItem> readContacts() {
        ContentResolver resolver = getContext().getContentResolver();
        // Both data tables are read whole up front, so the loop below finds each contact's values
        // with a map lookup instead of one query per contact.
        Map<Long, List<String>> emails = readContactData(resolver,
                ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                ContactsContract.CommonDataKinds.Email.CONTACT_ID,
                ContactsContract.CommonDataKinds.Email.ADDRESS);
        Map<Long, List<String>> phones = readContactData(resolver,
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.NUMBER);

        List<ContactItem> related = new ArrayList<>();
        List<ContactItem> others = new ArrayList<>();
        // Only the id and the primary display name are fetched; getLong(0) and getString(1) below
        // rely on this column order.
        Cursor cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME_PRIMARY},
                null, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(0);
                    List<String> contactEmails = emails.get(id);
                    List<String> contactPhones = phones.get(id);
                    // Someone with neither cannot be invited.
                    if (contactEmails == null && contactPhones == null) {
                        continue;
                    }
                    // A missing list becomes an empty list, so every ContactItem built here has
                    // non-null e-mail and phone lists.
                    ContactItem contact = new ContactItem(null, null, cursor.getString(1), null,
                            contactEmails != null ? contactEmails : new ArrayList<String>(),
                            contactPhones != null ? contactPhones : new ArrayList<String>());
                    if (Utils.isRelatedContact(contact.getDisplayName())) {
                        related.add(contact);
                    } else {
                        others.add(contact);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        // Each group is sorted with ContactItem's natural ordering, and then the others are
        // appended, so every relative stays ahead of every non-relative.
        Collections.sort(related);
        Collections.sort(others);
        related.addAll(others);
        // The related list now holds both groups.
        return related;
    }

    /**
     * Values of one column of a ContactsContract data table, grouped by contact id, without
     * repeats (a merged contact can hold the same number twice).
     */
    private static Map<Long, List<String>> readContactData(ContentResolver resolver, Uri uri,
                                                           String idColumn, String valueColumn) {
        Map<Long, List<String>> result = new HashMap<>();
        Cursor cursor = resolver.query(uri, new String[]{idColumn, valueColumn}, null, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String value = cursor.getString(1);
                    // Blank values are skipped, so a contact whose only number is blank gets no
                    // map entry and is dropped by readContacts.
                    if (value == null || value.trim().isEmpty()) {
                        continue;
                    }
                    List<String> values = result.get(cursor.getLong(0));
                    if (values == null) {
                        values = new ArrayList<>();
                        result.put(cursor.getLong(0), values);
                    }
                    // Matching is exact, so the same number written with and without spaces is
                    // kept twice.
                    if (!values.contains(value)) {
                        values.add(value);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return result;
    }

    @OnClick(R.id.buttonInvite)
    void onInviteClick() {
        // With nothing checked no request is made, only an alert.
        if (adapter.getChecked().isEmpty()) {
            NotificationHelper.alert(getContext(), R.string.failed_title, R.string.contacts_none_checked);
            return;
        }
        sendInvite();
    }

    /**
     * One request for all checked contacts: one person per contact, with all of its e-mail
     * addresses and phone numbers.
     */
    private void sendInvite() {
        if (ConnectionHelper.isConnected(getContext())) {
            // The Invite is rebuilt on every send, retries included, from the contacts checked at
            // that moment.
            Invite invite = new Invite(child.getId());
            for (ContactItem contact : adapter.getChecked()) {
                // Adds one person per checked contact.
                invite.addPerson(contact.getEmails(), contact.getPhones());
            }

            // The waiting dialog is hidden on every outcome: on success through inviteSentSuccess,
            // and on an error response or a failure directly.
            showWaitingDialog(R.string.waiting_sending_invitation);
            // The Invite's JSON text is posted as an application/json body.
            RequestBody json = RequestBody.create(MediaType.parse("application/json"), invite.asJson());
            ApiFactory.getApiService(getContext()).invite(json).enqueue(new Callback<ApiResponse>() {
                @Override
                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                    if (response.isSuccessful()) {
                        inviteSentSuccess();
                    } else {
                        hideWaitingDialog();
                        // 503 opens the maintenance screen with a retry and 401 goes to
                        // unauthorized. Any other error shows the server's message, or the generic
                        // failed_send_invite alert when showResponseError returns false.
                        if (response.code() == HttpURLConnection.HTTP_UNAVAILABLE) {
                            maintenance(REQUEST_SEND_INVITE);
                        } else if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            unauthorized();
                        } else {
                            if (!NotificationHelper.showResponseError(getContext(), response.errorBody(), R.string.failed_title, R.string.failed_send_invite)) {
                                NotificationHelper.alert(getContext(), R.string.failed_title, R.string.failed_send_invite);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<ApiResponse> call, Throwable t) {
                    hideWaitingDialog();
                    // A transport failure only shows the exception message; unlike 503 or no
                    // connection, it opens no error screen with a retry.
                    NotificationHelper.alert(getContext(), getString(R.string.failed_title), t.getMessage());
                }
            });
        } else {
            // Offline no request is made; the no-connection screen's retry returns through
            // onActivityResult.
            noConnection(REQUEST_SEND_INVITE);
        }
    }

    private void inviteSentSuccess() {
        hideWaitingDialog();
        // The sent contacts are unchecked, so "OK" starts another invite from a clean list; only
        // "No thanks" leaves the screen.
        adapter.setChecked(Collections.<ContactItem>emptySet());
        NotificationHelper.ask(getContext(), R.string.success, R.string.ask_add_another_invite, R.string.no_thanks, R.string.ok, new NotificationHelper.OnButtonClick() {
            @Override
            public void onButtonClick(@StringRes int buttonRes) {
                // Only "No thanks" pops this screen; the "OK" button leaves it open with the
                // cleared list.
                if (buttonRes == R.string.no_thanks) {
                    back();
                }
            }
        });
    }
}
