/*
 * Shows a scrollable list of history entries for one child, fetched from the API. The child
 * travels as JSON in the fragment arguments and is rebuilt in onCreate. The list is requested when
 * the view is bound while the fragment is visible, when visibility is set while the view is bound,
 * and again after an OK result for REQUEST_GET_HISTORY. Tapping an entry passes its start and end
 * to showDayNotes, which the hosting page turns into a day view.
 */
package net.mivanor.activities.home.fragments.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import net.mivanor.R;
import net.mivanor.activities.home.adapters.HistoryAdapter;
import net.mivanor.model.api.ApiResponse;
import net.mivanor.model.api.dashboard.DashboardChild;
import net.mivanor.model.api.history.HistoryItem;
import net.mivanor.network.ApiFactory;
import net.mivanor.utilities.ConnectionHelper;
import net.mivanor.utilities.NotificationHelper;
import net.mivanor.widgets.recyclerview.PaddingItemDecoration;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HistoryFragment extends HomeBaseChildFragment implements HistoryAdapter.OnHistoryClickListener {

    private static final String ARG_CHILD = "arg.child";

    /**
     * Request code handed to maintenance and noConnection; onActivityResult reloads only for this
     * code combined with RESULT_OK.
     */
    private static final int REQUEST_GET_HISTORY = 1;

    /**
     * The framework recreates fragments through this no-argument constructor, so all input has to
     * go through the arguments set in newInstance.
     */
    public HistoryFragment() {
    }

    public static HistoryFragment newInstance(@NonNull DashboardChild child) {
        HistoryFragment fragment = new HistoryFragment();
        Bundle args = new Bundle();
        // Stored as a string so the argument bundle, which the framework keeps across recreation,
        // can rebuild the child in onCreate.
        args.putString(ARG_CHILD, child.toJson());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is expected to be built with newInstance; without arguments child stays
        // null and every later use of it depends on that.
        if (getArguments() != null) {
            child = DashboardChild.fromJson(getArguments().getString(ARG_CHILD));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_history, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding has to happen before createAdapter, which configures historyView.
        unbinder = ButterKnife.bind(this, view);
        // Set before checkLoadHistory so its gate, and the one in setFragmentVisible, lets loading
        // proceed.
        isCreated = true;
        createAdapter();
        checkLoadHistory();
    }

    private void createAdapter() {
        // The adapter outlives the view, so a recreated RecyclerView is given the same adapter
        // with its current items.
        if (adapter == null) {
            adapter = new HistoryAdapter(getContext(), this);
        }
        historyView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        historyView.addItemDecoration(new PaddingItemDecoration(
                getResources().getDimensionPixelSize(R.dimen.history_margin_h),
                getResources().getDimensionPixelSize(R.dimen.history_margin_v)/2));
        historyView.setAdapter(adapter);
    }

    private void checkLoadHistory() {
        // Both conditions matter: loading before the view is bound would reach setNewData without
        // an adapter, and a load while hidden is left to setFragmentVisible.
        if (isCreated && isFragmentVisible()) {
            loadHistory();
        }
    }

    private void loadHistory() {
        // Offline, no request is made and noConnection gets the request code instead.
        if (ConnectionHelper.isConnected(getContext())) {
            showWaitingDialog(R.string.waiting_getting_history);
            ApiFactory.getApiService(getContext())
                    .getHistory(child.getId())
                    .enqueue(new Callback<ApiResponse<List<HistoryItem>>>() {
                @Override
                public void onResponse(Call<ApiResponse<List<HistoryItem>>> call, Response<ApiResponse<List<HistoryItem>>> response) {
                    // The dialog is hidden first on every response, whatever its status.
                    hideWaitingDialog();
                    // Status routing: a successful response fills the list, 503 goes to
                    // maintenance with the retry code, 401 to unauthorized, anything else to an
                    // error alert.
                    if (response.isSuccessful()) {
                        setNewData(response.body());
                    } else if (response.code() == HttpURLConnection.HTTP_UNAVAILABLE) {
                        maintenance(REQUEST_GET_HISTORY);
                    } else if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        unauthorized();
                    } else {
                        // When showResponseError returns false, a generic alert with the same
                        // title and message is shown instead.
                        if (!NotificationHelper.showResponseError(getContext(), response.errorBody(), R.string.failed_title, R.string.failed_get_history)) {
                            NotificationHelper.alert(getContext(), R.string.failed_title, R.string.failed_get_history);
                        }
                    }
                }

                @Override
                public void onFailure(Call<ApiResponse<List<HistoryItem>>> call, Throwable t) {
                    hideWaitingDialog();
                    // getString needs an attached fragment, so the alert is skipped if the
                    // fragment was removed while the call was running.
                    if (isAdded()) {
                        NotificationHelper.alert(getContext(), getString(R.string.failed_title), t.getMessage());
                    }
                }
            });
        } else {
            noConnection(REQUEST_GET_HISTORY);
        }
    }

    private void setNewData(ApiResponse<List<HistoryItem>> historyResponse) {
        // A fresh list replaces the adapter's items; a null data payload yields an empty list,
        // which clears what was shown.
        List<HistoryItem> data = new ArrayList<>();
        if (historyResponse.getData() != null) {
            for (HistoryItem historyItem : historyResponse.getData()) {
                data.add(historyItem);
            }
        }
        adapter.setItems(data);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for the history request code triggers back() and a new request; every
        // other result goes to the base class.
        if (requestCode == REQUEST_GET_HISTORY && resultCode == Activity.RESULT_OK) {
            back();
            loadHistory();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that visibility changes after the view is gone do not start a load against
        // the released view.
        isCreated = false;
        unbinder.unbind();
    }

    @Override
    protected void setFragmentVisible(boolean isVisible) {
        super.setFragmentVisible(isVisible);
        // A fresh instance from showHistory gets setFragmentVisible(true) while isCreated is still
        // false, so nothing loads here and onViewCreated does the first load.
        if (isCreated && isFragmentVisible()) {
            loadHistory();
        }
    }

    public String getChildName() {
        // Prefers the first name and falls back to the full name, which may itself be null.
        if (child.getFirstName() != null) return child.getFirstName();
        return child.getFullName();
    }

    @Override
    public String getFragmentTitle() {
        // A child with neither name gets the plain history title; otherwise the chosen name is
        // formatted into the template.
        if (getChildName() != null) {
            return getString(R.string.history_fragment_template, getChildName());
        } else {
            return getString(R.string.history);
        }
    }

    @Override
    public void onHistoryClick(HistoryItem item) {
        // With a HomePageFragment parent, this opens a ChildDayFragment covering the entry's start
        // to end range.
        showDayNotes(child, item.getStart(), item.getEnd());
    }

    /**
     * True from onViewCreated until onDestroyView.
     */
    private boolean isCreated;
    private Unbinder unbinder;
    private HistoryAdapter adapter;
    /**
     * Rebuilt from the arguments in onCreate.
     */
    private DashboardChild child;

    @BindView(R.id.history)
    RecyclerView historyView;

}
