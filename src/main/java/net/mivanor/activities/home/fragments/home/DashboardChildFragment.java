/*
 * Shows the dashboard's children on the home tab, or an empty placeholder with an add button when
 * there are none. The dashboard is fetched in three cases: when the view is created while visible,
 * on resume, and when the host marks the fragment visible. Each fetch uses the same in-flight flag
 * and two-second cache window as the connections list. New children are applied to the adapter
 * through a DiffUtil diff. Tapping an avatar opens a bottom chooser, and its pick comes back
 * through onActivityResult to open connections, edit or history for the tapped child.
 */
package net.mivanor.activities.home.fragments.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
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

import net.mivanor.R;
import net.mivanor.activities.chooser.BottomChooserDialog;
import net.mivanor.activities.chooser.adapter.ChooserAdapter;
import net.mivanor.activities.home.adapters.DashboardAdapter;
import net.mivanor.model.api.ApiResponse;
import net.mivanor.model.api.dashboard.DashboardChild;
import net.mivanor.model.api.dashboard.DashboardResponse;
import net.mivanor.network.ApiFactory;
import net.mivanor.utilities.ConnectionHelper;
import net.mivanor.utilities.NotificationHelper;
import net.mivanor.widgets.recyclerview.ChildDiffCalculation;
import net.mivanor.widgets.recyclerview.PaddingItemDecoration;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DashboardChildFragment extends HomeBaseChildFragment implements
        DashboardAdapter.OnDashboardChildClick {

    /**
     * REQUEST_LOAD_DATA serves maintenance and no-connection retries; REQUEST_AVATAR_ACTION
     * identifies the bottom chooser's result.
     */
    private static final int REQUEST_LOAD_DATA = 1;
    private static final int REQUEST_AVATAR_ACTION = 2;

    private static final String TAG = DashboardChildFragment.class.getSimpleName();

    @BindView(R.id.empty_home)
    ViewGroup emptyHome;

    @BindView(R.id.data_home)
    ViewGroup dataHome;

    @BindView(R.id.dashboard)
    RecyclerView dashboard;

    private boolean isDataLoading;
    /**
     * Last dashboard from the server; kept across view recreation so createDashboardAdapter can
     * redraw it at once.
     */
    private DashboardResponse dashboardResponse;
    private Unbinder unbinder;
    private DashboardAdapter adapter;
    private boolean isCreated = false;
    /**
     * Starts at -1, so the first call's elapsed time is far above two seconds; dashboardResponse
     * is also null then.
     */
    private long lastLoadData = -1;

    /**
     * Child whose avatar was tapped, needed when the chooser's result arrives later in
     * onActivityResult.
     */
    private DashboardChild clickedChild;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dashboard, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
        createDashboardAdapter();
        // Loads directly when already visible; isCreated is set afterwards, so setFragmentVisible
        // and onResume only start loads once this has run.
        if (isFragmentVisible()) {
            loadDashboardData();
        }
        isCreated = true;
    }

    private void createDashboardAdapter() {
        // A fresh adapter is built for each view; items are padded using the horizontal margin and
        // half the vertical margin.
        adapter = new DashboardAdapter(this);
        dashboard.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        dashboard.addItemDecoration(new PaddingItemDecoration(
                getResources().getDimensionPixelSize(R.dimen.home_activity_margin_h),
                getResources().getDimensionPixelSize(R.dimen.home_activity_margin_v) / 2
        ));
        dashboard.setAdapter(adapter);
        // Redraws from a cached response when the view is recreated, without waiting for a new
        // load.
        if (dashboardResponse != null)
            updateDashboardView();
    }

    @Override
    public void onDestroyView() {
        // Cleared before unbinding so visibility changes stop triggering loads.
        isCreated = false;
        super.onDestroyView();
        unbinder.unbind();
    }

    private void updateDashboardView() {
        // emptyHome is null after unbind, so a response arriving after the view is destroyed only
        // updates the cache.
        if (emptyHome == null) return;

        // A null response, a null list or an empty list all show the placeholder; otherwise the
        // list is shown and diffed.
        if (dashboardResponse != null && dashboardResponse.getChildren() != null && dashboardResponse.getChildren().size() != 0) {
            emptyHome.setVisibility(View.GONE);
            dataHome.setVisibility(View.VISIBLE);
            dispatchNewData();
        } else {
            emptyHome.setVisibility(View.VISIBLE);
            dataHome.setVisibility(View.GONE);
        }
    }

    private void dispatchNewData() {
        if (adapter != null) {
            // Diffs the adapter's current items against the new children with move detection, then
            // swaps the list in before dispatching so the notifications match the adapter's data.
            DiffUtil.DiffResult result = DiffUtil.calculateDiff(
                    new ChildDiffCalculation(adapter.getItems(), dashboardResponse != null ? dashboardResponse.getChildren() : null)
                    , true);
            adapter.setItems(dashboardResponse != null ? dashboardResponse.getChildren() : new ArrayList<DashboardChild>());
            result.dispatchUpdatesTo(adapter);
        }
    }

    private void loadDashboardData() {
        // Logs the in-flight flag and the milliseconds since the last response.
        Log.d(TAG, "loadDashboardData: " + isDataLoading + ", " + (System.currentTimeMillis() - lastLoadData));
        if (isDataLoading) {
            return;
        }
        // Same window as the connections list: with a cached dashboard, a call less than 2000 ms
        // after the last response only redraws.
        if (System.currentTimeMillis() - lastLoadData < 2000 && dashboardResponse != null) {
            updateDashboardView();
            return;
        }
        if (ConnectionHelper.isConnected(getContext())) {
            isDataLoading = true;
            showWaitingDialog(R.string.waiting_loading);
            ApiFactory.getApiService(getContext()).getDashboard().enqueue(new Callback<ApiResponse<DashboardResponse>>() {
                @Override
                public void onResponse(Call<ApiResponse<DashboardResponse>> call, Response<ApiResponse<DashboardResponse>> response) {
                    hideWaitingDialog();
                    if (response.isSuccessful()) {
                        dashboardResponse = response.body().getData();
                        updateDashboardView();
                    } else {
                        if (response.code() == HttpURLConnection.HTTP_UNAVAILABLE) {
                            maintenance(REQUEST_LOAD_DATA);
                        } else if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            unauthorized();
                        } else {
                            if (!NotificationHelper.showResponseError(getContext(), response.errorBody(), R.string.failed_title, R.string.failed_load_dahboard)) {
                                NotificationHelper.alert(getContext(), R.string.failed_title, R.string.failed_load_dahboard);
                            }
                        }
                    }
                    // Stamped after error responses too; onFailure leaves it unchanged, so a
                    // network failure allows an immediate retry.
                    lastLoadData = System.currentTimeMillis();
                    isDataLoading = false;
                }

                @Override
                public void onFailure(Call<ApiResponse<DashboardResponse>> call, Throwable t) {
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

    @OnClick(R.id.buttonAddChild)
    void onAddChildClick() {
        addAChild();
    }

    @Override
    protected void setFragmentVisible(boolean fragmentShown) {
        super.setFragmentVisible(fragmentShown);
        if (isCreated) {
            if (isFragmentVisible()) {
                loadDashboardData();
            }
        }
    }


    @Override
    public String getFragmentTitle() {
        return getString(R.string.tab_home);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Retries the load when a maintenance or no-connection screen returns OK while the view
        // exists and is shown.
        if (requestCode == REQUEST_LOAD_DATA && resultCode == Activity.RESULT_OK && isCreated && isFragmentVisible()) {
            back();
            loadDashboardData();
        } else if (requestCode == REQUEST_AVATAR_ACTION && resultCode == Activity.RESULT_OK && data != null) {
            // The chosen menu item comes back as JSON; unparsable JSON is logged and ignored.
            String newJson = data.getStringExtra(BottomChooserDialog.EXTRA_CLICKED_ITEM);
            if (newJson != null) {
                try {
                    ChooserAdapter.ChooserDataItem item = new Gson().fromJson(newJson, ChooserAdapter.ChooserDataItem.class);
                    handleBottomMenuClick(item.getId());
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void handleBottomMenuClick(int id) {
        // Ids not listed here are ignored.
        switch (id) {
            case R.id.action_connections:
                onConnectionsClick(clickedChild);
                break;
            case R.id.action_edit:
                onEditClick(clickedChild);
                break;
            case R.id.action_history:
                onHistoryClick(clickedChild);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isFragmentVisible()) {
            if (isCreated) {
                loadDashboardData();
            }
        }
    }

    @Override
    public void onAvatarClick(DashboardChild child) {
        // A dialog tagged AVATAR_ACTIONS that is already present means a repeated tap, so no
        // second chooser is opened.
        if (getFragmentManager().findFragmentByTag("AVATAR_ACTIONS") != null)
            return;
        this.clickedChild = child;
        BottomChooserDialog dialog = BottomChooserDialog.newInstance(child.getFullName(), BottomChooserDialog.DEFAULT_AVATAR_CLICK);
        // Registers this fragment with REQUEST_AVATAR_ACTION as the dialog's target, matching the
        // branch in onActivityResult that reads the chosen item.
        dialog.setTargetFragment(this, REQUEST_AVATAR_ACTION);
        dialog.show(getFragmentManager(), "AVATAR_ACTIONS");
    }

    @Override
    public void onViewNotesClick(DashboardChild child) {
        // Relies on dashboardResponse being set, which holds for clicks on items that
        // dispatchNewData placed in the adapter; missing timestamps pass null for both start and
        // end.
        showDayNotes(
                child,
                dashboardResponse.getTimestamps() != null ? dashboardResponse.getTimestamps().getStart() : null,
                dashboardResponse.getTimestamps() != null ? dashboardResponse.getTimestamps().getEnd() : null
        );
    }

    @Override
    public void onHistoryClick(DashboardChild child) {
        showHistory(child);
    }

    @Override
    public void onEditClick(DashboardChild child) {
        editChild(child);
    }

    @Override
    public void onConnectionsClick(DashboardChild child) {
        showConnections(child);
    }
}
