/*
 * Shows the connections of one dashboard child in a list fetched from the API, and lets the user
 * invite people or delete a connection. The child arrives as JSON in the fragment arguments, and
 * its id is used for loading and for deleting established connections. Loading starts from
 * onResume or when the host marks the fragment visible, but only while the view exists. An
 * in-flight flag and a two-second cache window guard it. Deletion goes through a confirmation
 * dialog and then reloads the list. When the server is under maintenance or the device is offline,
 * the request code passed along lets onActivityResult retry either the load or the delete.
 */
package net.mivanor.activities.home.fragments.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import net.mivanor.R;
import net.mivanor.activities.home.adapters.ConnectionsAdapter;
import net.mivanor.model.api.ApiResponse;
import net.mivanor.model.api.connection.Connection;
import net.mivanor.model.api.connection.ConnectionsResponse;
import net.mivanor.model.api.dashboard.DashboardChild;
import net.mivanor.network.ApiFactory;
import net.mivanor.utilities.AuthStore;
import net.mivanor.utilities.ConnectionHelper;
import net.mivanor.utilities.NotificationHelper;
import net.mivanor.widgets.recyclerview.ConnectionsDiffCalculator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ConnectionsFragment extends HomeBaseChildFragment implements
        ConnectionsAdapter.OnConnectionsClickListener {

    /**
     * Request codes handed to maintenance() and noConnection(); onActivityResult matches them to
     * decide whether to retry a delete or a load.
     */
    private static final int REQUEST_DELETE_CONNECTION = 2;
    private static final int REQUEST_LOAD_DATA = 1;
    /**
     * Argument key under which newInstance stores the child as JSON for onCreate to read back.
     */
    private static final String ARG_CHILD = "child";

    @BindView(R.id.connections)
    RecyclerView connectionsView;

    /**
     * isDataLoading blocks overlapping fetches; lastLoadData holds the time in milliseconds when
     * the last server response (success or error) arrived, and drives the two-second cache window.
     */
    private boolean isDataLoading = false;
    private long lastLoadData = 0;

    /**
     * Set between onViewCreated and onDestroyView; onResume, setFragmentVisible and
     * onActivityResult check it before loading.
     */
    private boolean isCreated;
    private Unbinder unbinder;
    /**
     * Last list received from the server; null until the first successful load.
     */
    private List<Connection> connections;

    private ConnectionsAdapter adapter;

    private DashboardChild child;
    /**
     * Connection chosen for deletion, kept so that a delete interrupted by maintenance or a
     * missing connection can be repeated from onActivityResult.
     */
    private Connection clickedConnection;

    /**
     * The child is serialized into the arguments, so it survives fragment recreation and is
     * restored in onCreate; with a null child no arguments are set and the child field stays null.
     */
    public static ConnectionsFragment newInstance(DashboardChild child) {
        ConnectionsFragment fragment = new ConnectionsFragment();
        if (child != null) {
            Bundle bundle = new Bundle();
            bundle.putString(ARG_CHILD, child.toJson());
            fragment.setArguments(bundle);
        }
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.child = DashboardChild.fromJson(getArguments().getString(ARG_CHILD));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_connections, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Raises the root view's elevation so it draws above the views beneath it.
        ViewCompat.setTranslationZ(getView(), 20.0f);
        // Binds connectionsView before createAdapter uses it.
        unbinder = ButterKnife.bind(this, view);
        createAdapter();
        // Set last, so visibility-driven loads start only once the adapter is attached.
        isCreated = true;
    }

    @Override
    public void onDestroyView() {
        // Cleared before unbinding so later visibility changes do not start a load for a destroyed
        // view.
        isCreated = false;
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads only when the fragment is both shown and has its view; otherwise
        // setFragmentVisible or a later onResume triggers the load.
        if (isFragmentVisible()) {
            if (isCreated) {
                loadConnections();
            }
        }
    }

    @Override
    protected void setFragmentVisible(boolean fragmentShown) {
        super.setFragmentVisible(fragmentShown);
        if (isCreated) {
            if (isFragmentVisible()) {
                loadConnections();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both retry branches require RESULT_OK and a live, visible view; any other result falls
        // through to the parent class.
        if (requestCode == REQUEST_LOAD_DATA && resultCode == Activity.RESULT_OK && isCreated && isFragmentVisible()) {
            back();
            loadConnections();
        } else if (requestCode == REQUEST_DELETE_CONNECTION && resultCode == Activity.RESULT_OK && isCreated && isFragmentVisible()) {
            back();
            // Retries with the saved clickedConnection, because the original argument is no longer
            // available when the result arrives.
            deleteConnection(clickedConnection);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void loadConnections() {
        // A request already in flight will update the list itself, so a second call is dropped.
        if (isDataLoading) {
            return;
        }
        // Within two seconds of the last response, with a cached list, the list is redrawn without
        // a network call: a response at 10,000 ms and a call at 11,500 ms gives 1,500 < 2000 and
        // reuses the cache, while a call at 12,500 ms fetches again.
        if (System.currentTimeMillis() - lastLoadData < 2000 && connections != null) {
            updateConnectionsView();
            return;
        }
        if (ConnectionHelper.isConnected(getContext())) {
            isDataLoading = true;
            showWaitingDialog(R.string.waiting_loading_connections);
            ApiFactory
                    .getApiService(getContext())
                    .getConnections(child.getId())
                    .enqueue(new Callback<ApiResponse<ConnectionsResponse>>() {
                        @Override
                        public void onResponse(Call<ApiResponse<ConnectionsResponse>> call,
                                               Response<ApiResponse<ConnectionsResponse>> response) {
                            hideWaitingDialog();
                            if (response.isSuccessful()) {
                                // Replaces the cached list entirely with all connections from the
                                // response.
                                ConnectionsFragment.this.connections = response.body().getData().getAllConnections();
                                updateConnectionsView();
                            } else {
                                // 503 leads to the maintenance flow and 401 to the unauthorized
                                // flow; any other error shows the server's message if
                                // showResponseError can produce one, otherwise a generic alert.
                                if (response.code() == HttpURLConnection.HTTP_UNAVAILABLE) {
                                    maintenance(REQUEST_LOAD_DATA);
                                } else if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                                    unauthorized();
                                } else {
                                    if (!NotificationHelper.showResponseError(getContext(), response.errorBody(), R.string.failed_title, R.string.failed_load_connections)) {
                                        NotificationHelper.alert(getContext(), R.string.failed_title, R.string.failed_load_connections);
                                    }
                                }
                            }
                            // The stamp is also set after error responses, but the cache check
                            // also needs a non-null list, so a failed first load can be retried at
                            // once.
                            lastLoadData = System.currentTimeMillis();
                            isDataLoading = false;
                        }

                        @Override
                        public void onFailure(Call<ApiResponse<ConnectionsResponse>> call, Throwable t) {
                            // Network failures leave lastLoadData untouched; the alert is skipped
                            // when the fragment is detached, since getString needs an attached
                            // context.
                            hideWaitingDialog();
                            if (isAdded()) {
                                NotificationHelper.alert(getContext(), getString(R.string.failed_title), t.getMessage());
                            }
                            isDataLoading = false;
                        }
                    });
        } else {
            noConnection(REQUEST_LOAD_DATA);
        }
    }

    /**
     * Hands the whole cached list to the adapter without computing a diff.
     */
    private void updateConnectionsView() {
        adapter.setItems(connections);
    }

    private void dispatchNewData() {
        if (adapter != null) {
            DiffUtil.DiffResult result = DiffUtil.calculateDiff(new ConnectionsDiffCalculator(
                    4, adapter.getItems(), connections == null ? new ArrayList<Connection>() : connections), true);
            adapter.setItems(connections == null ? new ArrayList<Connection>() : connections);
            result.dispatchUpdatesTo(adapter);
        }
    }

    /**
     * Keeps an existing adapter across view recreation, but attaches it and a new vertical layout
     * manager to each new RecyclerView.
     */
    private void createAdapter() {
        if (adapter == null) {
            boolean isPrimary = false;
            String primaryId = null;
            // isPrimary becomes true only when the child has a primary whose id equals the stored
            // user id, ignoring case; a missing primary or id leaves it false.
            if (child.getPrimary() != null) {
                primaryId = child.getPrimary().getId();
            }
            if (primaryId != null) {
                if (primaryId.equalsIgnoreCase(AuthStore.getInstance(getContext()).getUserId())) {
                    isPrimary = true;
                }
            }
            adapter = new ConnectionsAdapter(this, isPrimary);
        }
        connectionsView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        connectionsView.setAdapter(adapter);
    }

    @Override
    public void onExistsConnectionClick(Connection connection) {

    }

    @Override
    public String getFragmentTitle() {
        return getString(R.string.connections_title);
    }

    @Override
    public void onInviteByEmailClick() {
        inviteByEmail(child);
    }

    @Override
    public void onInviteByContactsClick() {
        inviteContacts(child);
    }

    @Override
    public void onDeleteClick(Connection details) {
        this.clickedConnection = details;
        askDelete(details);
    }

    /**
     * Only the OK button triggers the deletion; Cancel does nothing.
     */
    private void askDelete(Connection connection) {
        NotificationHelper.ask(
                getContext(),
                R.string.warning_title,
                R.string.sure_delete_connection,
                R.string.cancel,
                R.string.ok,
                new NotificationHelper.OnButtonClick() {
                    @Override
                    public void onButtonClick(@StringRes int res) {
                        if (res == R.string.ok) {
                            deleteConnection(connection);
                        }
                    }
                });
    }

    private void deleteConnection(Connection connection) {
        // A null connection is ignored, which covers a retry when clickedConnection was never set.
        if (connection == null) return;
        if (ConnectionHelper.isConnected(getContext())) {
            showWaitingDialog(R.string.waiting_deleting_connection);
            Call<ApiResponse> call;
            // Pending invites are removed by their own id; established connections by the child id
            // and the connection's email.
            if (connection.isPending()) {
                call = ApiFactory.getApiService(getContext()).deleteInvite(connection.getId());
            } else {
                call = ApiFactory.getApiService(getContext()).deleteConnection(child.getId(), connection.getEmail());
            }
            call.enqueue(new Callback<ApiResponse>() {
                @Override
                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                    hideWaitingDialog();
                    if (response.isSuccessful()) {
                        // Shows the server's message as a toast when the body carries one.
                        if (response.body().hasMessage()) {
                            NotificationHelper.toast(getContext(), response.body().getMessage().getMessage());
                        }
                        // Reloads afterwards; the stamp is cleared so the list is not redrawn from
                        // the cache that still holds the deleted item.
                        lastLoadData = 0;
                        loadConnections();
                    } else {
                        // Same error routing as the load, but with REQUEST_DELETE_CONNECTION so
                        // that a retry repeats the delete.
                        if (response.code() == HttpURLConnection.HTTP_UNAVAILABLE) {
                            maintenance(REQUEST_DELETE_CONNECTION);
                        } else if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            unauthorized();
                        } else {
                            if (!NotificationHelper.showResponseError(getContext(), response.errorBody(), R.string.failed_title, R.string.failed_delete_connection)) {
                                NotificationHelper.alert(getContext(), R.string.failed_title, R.string.failed_delete_connection);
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
        } else {
            noConnection(REQUEST_DELETE_CONNECTION);
        }
    }
}
