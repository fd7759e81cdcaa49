/*
 * Shows the user's memos in a list, fetching them from the API when the tab is shown, on resume
 * and after a delete, and switching between an empty-state view and the list. Loads are guarded by
 * isDataLoading and by a two-second window in which cached data is redrawn instead of refetched.
 * Tapping a memo opens a bottom chooser whose pick comes back through onActivityResult and leads
 * either to editing through the parent or to a confirmed delete request. isCreated records whether
 * views are bound, and load results and visibility changes check it before touching the list.
 */
package net.mivanor.activities.home.fragments.memos;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.DividerItemDecoration;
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
import net.mivanor.activities.home.adapters.MemoAdapter;
import net.mivanor.model.api.ApiResponse;
import net.mivanor.model.api.memo.Memo;
import net.mivanor.network.ApiFactory;
import net.mivanor.utilities.ConnectionHelper;
import net.mivanor.utilities.NotificationHelper;
import net.mivanor.widgets.recyclerview.MemosDiffCalculation;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MemosChildFragment extends MemosBaseChildFragment implements MemoAdapter.OnMemoClickListener {
    private static final String TAG = "MemosChildFragment";

    /**
     * Codes handed to maintenance, noConnection and the chooser dialog; onActivityResult uses them
     * to decide whether to reload, repeat the delete or read the picked action.
     */
    private static final int REQUEST_LOAD_DATA = 1;
    private static final int REQUEST_MEMO_ACTION = 2;
    public static final int REQUEST_DELETE_MEMO = 3;

    /**
     * True only between onViewCreated and onDestroyView, while the bound views exist.
     */
    private boolean isCreated = false;

    @BindView(R.id.empty_memos) ViewGroup emptyMemos;
    @BindView(R.id.data_memos) ViewGroup dataMemos;
    @BindView(R.id.memos) RecyclerView memosView;

    private MemoAdapter adapter;
    /**
     * Last list received from the server and the cache redrawn within the two-second window; null
     * until the first successful load.
     */
    private List<Memo> memosData;

    private Unbinder unbinder;

    /**
     * Set while a memo request is in flight; any load attempted meanwhile is dropped rather than
     * queued.
     */
    private boolean isDataLoading;
    /**
     * Wall-clock millis of the last answered load; -1 means never, which makes the elapsed time
     * huge so the two-second check always fails. A failed call leaves it unchanged.
     */
    private long lastLoadData = -1;

    /**
     * The memo whose chooser was opened last; edit, delete and the delete retry all act on this
     * field, not on anything in the result.
     */
    private Memo clickedMemo;

    @OnClick(R.id.buttonAddMemo)
    void onAddMemoClick() {
        createNewMemo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_memos, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
        createMemosAdapter();
        // Loads here only if the tab is already visible; otherwise setFragmentVisible or onResume
        // triggers it later. isCreated is set after this call, but the network answer arrives
        // later on the main thread, by which time it is true.
        if (isFragmentVisible()) loadMemosData();
        isCreated = true;
    }

    private void createMemosAdapter() {
        adapter = new MemoAdapter(this);
        memosView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        DividerItemDecoration divider = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        divider.setDrawable(getResources().getDrawable(R.drawable.memo_divider));
        memosView.addItemDecoration(divider);
        memosView.setAdapter(adapter);
    }

    @Override
    public void onDestroyView() {
        // Cleared before unbinding so a response arriving afterwards stores its data without
        // touching the views that are about to be nulled.
        isCreated = false;
        super.onDestroyView();
        unbinder.unbind();
    }

    private void updateMemosView() {
        // Null and empty lists both show the empty state; the adapter is not updated then, so it
        // keeps its old items while hidden.
        if (memosData == null || memosData.size() == 0) {
            emptyMemos.setVisibility(View.VISIBLE);
            dataMemos.setVisibility(View.GONE);
        } else {
            emptyMemos.setVisibility(View.GONE);
            dataMemos.setVisibility(View.VISIBLE);
            dispatchNewData();
        }
    }

    private void dispatchNewData() {
        if (this.adapter != null) {
            // The diff compares the adapter's current items with the new list before setItems
            // replaces them; computed afterwards it would compare the list with itself and
            // dispatch no changes.
            DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new MemosDiffCalculation(this.adapter.getItems(), memosData), true);
            this.adapter.setItems(memosData == null ? new ArrayList<>() : memosData);
            diffResult.dispatchUpdatesTo(this.adapter);
        }
    }

    /**
     * Загрузить заметки и занести их в контейнер
     */
    private void loadMemosData() {
        Log.d(TAG, "loadMemosData: " + isDataLoading + ", " + (System.currentTimeMillis() - lastLoadData));
        if (this.isDataLoading) return;

        // Within two seconds of the last answered load, existing data is redrawn instead of
        // refetched; for example lastLoadData 10000 and now 11500 gives 1500 < 2000, so no request
        // is sent. Null data always forces a request.
        if ((System.currentTimeMillis() - this.lastLoadData) < 2000 && this.memosData != null) {
            updateMemosView();
            return;
        }

        if (ConnectionHelper.isConnected(getContext())) {
            isDataLoading = true;
            showWaitingDialog(R.string.waiting_loading_memos);

            ApiFactory.getApiService(getContext()).getMemos().enqueue(new Callback<ApiResponse<List<Memo>>>() {
                @Override
                public void onResponse(Call<ApiResponse<List<Memo>>> call, Response<ApiResponse<List<Memo>>> response) {
                    hideWaitingDialog();

                    // Success stores the data; 503 goes to the maintenance flow under
                    // REQUEST_LOAD_DATA, 401 to unauthorized, and any other code shows the
                    // server's error body when showResponseError can, else a generic alert.
                    if (response.isSuccessful()) {
                        memosData = response.body().getData();
                        // Data is stored even when views are gone, so a load within the next two
                        // seconds can redraw it without a request.
                        if (isCreated) updateMemosView();

                    } else if (response.code() == HttpURLConnection.HTTP_UNAVAILABLE) {
                        maintenance(REQUEST_LOAD_DATA);

                    } else if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        unauthorized();

                    } else if (!NotificationHelper.showResponseError(getContext(), response.errorBody(), R.string.failed_title, R.string.failed_load_memos)) {
                        NotificationHelper.alert(getContext(), R.string.failed_title, R.string.failed_load_memos);
                    }

                    // Error responses also set the stamp and open the two-second window, but with
                    // memosData still null the next call fetches again anyway.
                    lastLoadData = System.currentTimeMillis();
                    isDataLoading = false;
                }

                @Override
                public void onFailure(Call<ApiResponse<List<Memo>>> call, Throwable t) {
                    hideWaitingDialog();
                    // getString and getContext need the fragment attached, so the alert is skipped
                    // once it is detached.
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


    @Override
    protected void setFragmentVisible(boolean fragmentVisible) {
        super.setFragmentVisible(fragmentVisible);
        if (isCreated && isFragmentVisible()) loadMemosData();
    }

    @Override
    public String getFragmentTitle() {
        return getString(R.string.tab_memos);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A load retry returns RESULT_OK under REQUEST_LOAD_DATA; it calls back() and reloads only
        // while views exist and the tab is visible.
        if (requestCode == REQUEST_LOAD_DATA && resultCode == Activity.RESULT_OK && isCreated && isFragmentVisible()) {
            back();
            loadMemosData();

        } else if (requestCode == REQUEST_DELETE_MEMO && resultCode == Activity.RESULT_OK) {
            back();
            // The retried delete acts on clickedMemo again, with no confirmation dialog this time.
            deleteMemo(clickedMemo);

        } else if (requestCode == REQUEST_MEMO_ACTION && resultCode == Activity.RESULT_OK && data != null) {
            // The chooser returns the picked item as JSON; it is parsed back into a
            // ChooserDataItem to read its id, and malformed JSON is only printed.
            String json = data.getStringExtra(BottomChooserDialog.EXTRA_CLICKED_ITEM);
            if (json != null) {
                try {
                    handleBottomMenuClick(new Gson().fromJson(json, ChooserAdapter.ChooserDataItem.class).getId());
                } catch (JsonSyntaxException je) {
                    je.printStackTrace();
                }
            }

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void handleBottomMenuClick(int actionId) {
        // Ids other than edit and delete are ignored.
        switch (actionId) {
            case R.id.action_edit:
                onEditClick(clickedMemo);
                break;

            case R.id.action_delete:
                onDeleteClick(clickedMemo);
                break;
        }
    }

    private void onEditClick(Memo memo) {
        editMemo(memo);
    }

    private void onDeleteClick(Memo memo) {
        NotificationHelper.ask(getContext(), R.string.warning_title, R.string.sure_delete_memo, R.string.cancel, R.string.ok, new NotificationHelper.OnButtonClick() {
            @Override
            public void onButtonClick(@StringRes int resId) {
                // Reads clickedMemo when OK is pressed rather than the memo argument, so both are
                // expected to be the same memo.
                if (resId == R.string.ok) deleteMemo(clickedMemo);
            }
        });
    }

    private void deleteMemo(Memo memo) {
        // A null memo, such as clickedMemo before any chooser was opened, sends no request.
        if (memo == null) return;
        if (ConnectionHelper.isConnected(getContext())) {
            showWaitingDialog(R.string.waiting_deleting_memo);

            ApiFactory.getApiService(getContext()).deleteMemo(memo.getId()).enqueue(new Callback<ApiResponse>() {
                @Override
                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                    hideWaitingDialog();

                    if (response.isSuccessful()) {
                        if (response.body().hasMessage()) {
                            NotificationHelper.toast(getContext(), response.body().getMessage().getMessage());
                        }
                        // Reloads afterwards; the stamp is cleared so the list is not redrawn from
                        // the cache that still holds the deleted memo.
                        lastLoadData = -1;
                        loadMemosData();

                    } else if (response.code() == HttpURLConnection.HTTP_UNAVAILABLE) {
                        maintenance(REQUEST_DELETE_MEMO);
                    } else if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        unauthorized();
                    } else if (!NotificationHelper.showResponseError(getContext(), response.errorBody(), R.string.failed_title, R.string.failed_delete_memo)) {
                        NotificationHelper.alert(getContext(), R.string.failed_title, R.string.failed_delete_memo);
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
            noConnection(REQUEST_DELETE_MEMO);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isFragmentVisible() && isCreated) loadMemosData();
    }

    @Override
    public void onMemoEditClick(Memo memo) {
        // The fixed tag stops a second chooser from opening while one is already shown, for
        // example on a quick double tap.
        if (getFragmentManager().findFragmentByTag("MEMO_ACTIONS") == null) {
            this.clickedMemo = memo;
            // Non-editable memos get an array one shorter, and the loop below skips the edit
            // entry; a default list of three gives two. This sizing needs DEFAULT_MEMO_CLICK to
            // hold exactly one action_edit item.
            ChooserAdapter.ChooserDataItem[] menuItems = new ChooserAdapter.ChooserDataItem[memo.isEditable() ? BottomChooserDialog.DEFAULT_MEMO_CLICK.length : BottomChooserDialog.DEFAULT_MEMO_CLICK.length - 1];
            int i = 0;
            for (ChooserAdapter.ChooserDataItem menuItem : BottomChooserDialog.DEFAULT_MEMO_CLICK) {
                if (memo.isEditable() || menuItem.getId() != R.id.action_edit) {
                    menuItems[i++] = menuItem;
                }
            }

            BottomChooserDialog bottomDialog = BottomChooserDialog.newInstance(getString(R.string.memo), menuItems);
            // Registers this fragment as the dialog's target so the pick can come back to
            // onActivityResult under REQUEST_MEMO_ACTION.
            bottomDialog.setTargetFragment(this, REQUEST_MEMO_ACTION);
            bottomDialog.show(getFragmentManager(), "MEMO_ACTIONS");
        }
    }

    @Override
    public void updateHasOptionsMenu(boolean state) {
        Log.d(getClass().getSimpleName(), "updateHasOptionsMenu: " + state + ", " + isAdded());
        // The options menu is enabled only when requested and the fragment is attached.
        setHasOptionsMenu(state && isAdded());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.memos, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_new) {
            // The toolbar action takes the same path to the parent as the add button.
            createNewMemo();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
