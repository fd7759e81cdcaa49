/*
 * Lists the account's children in a vertical RecyclerView. It fetches them from the API when the
 * view is created, and again each time the fragment becomes visible after a first successful load.
 * With no connection, or on a 503 response, it hands off to the no-connection or maintenance
 * screen with REQUEST_LOAD_DATA. A RESULT_OK coming back with that code retries the load. A tapped
 * row is passed to editChild.
 */
package net.mivanor.activities.home.fragments.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.net.HttpURLConnection;
import java.util.List;

import net.mivanor.R;
import net.mivanor.activities.home.adapters.ChildAdapter;
import net.mivanor.model.api.ApiResponse;
import net.mivanor.model.api.child.Child;
import net.mivanor.network.ApiFactory;
import net.mivanor.utilities.ConnectionHelper;
import net.mivanor.utilities.NotificationHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ViewAllChildrenFragment extends MoreBaseChildFragment implements ChildAdapter.OnChildClickListener
{
    /**
     * Passed to maintenance and noConnection and matched again in onActivityResult, where it
     * triggers a fresh load.
     */
    private static final int REQUEST_LOAD_DATA = 1;

    @BindView(R.id.children)
    RecyclerView childrenView;

    private ChildAdapter adapter;

    /**
     * Stays null until the first successful response, so setFragmentVisible skips reloading before
     * onViewCreated's own load has finished.
     */
    private List<Child> children;
    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_view_all_children, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        ViewCompat.setTranslationZ(getView(), 10);

        // Binding must come before loadChildren, because the response path writes into
        // childrenView; the Unbinder is kept for onDestroyView.
        unbinder = ButterKnife.bind(this, view);
        loadChildren();
    }

    private void loadChildren()
    {
        if (ConnectionHelper.isConnected(getContext()))
        {
            // Both onResponse and onFailure hide this dialog before anything else.
            showWaitingDialog(R.string.waiting_loading_children);
            ApiFactory.getApiService(getContext())
                    .listChildren()
                    .enqueue(new Callback<ApiResponse<List<Child>>>()
                    {
                        @Override
                        public void onResponse(Call<ApiResponse<List<Child>>> call, Response<ApiResponse<List<Child>>> response)
                        {
                            hideWaitingDialog();
                            if (response.isSuccessful())
                            {
                                // The list is kept even if the fragment is no longer added; the
                                // view is only touched while it is added, since the view and
                                // context are needed for that.
                                children = response.body().getData();
                                if (isAdded())
                                {
                                    updateChildrenView();
                                }
                            }
                            else if (response.code() == HttpURLConnection.HTTP_UNAVAILABLE)
                            {
                                maintenance(REQUEST_LOAD_DATA);
                            }
                            else if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED)
                            {
                                unauthorized();
                            }
                            else
                            {
                                // showResponseError returns false when it did not show anything
                                // for this error body, so a generic failure alert is shown
                                // instead.
                                if (!NotificationHelper.showResponseError(getContext(), response.errorBody(), R.string.failed_title, R.string.failed_load_children))
                                {
                                    NotificationHelper.alert(getContext(), R.string.failed_title, R.string.failed_load_children);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ApiResponse<List<Child>>> call, Throwable t)
                        {
                            hideWaitingDialog();
                            if (isAdded())
                            {
                                NotificationHelper.alert(getContext(), getString(R.string.failed_title), t.getMessage());
                            }
                        }
                    });
        }
        else
        {
            noConnection(REQUEST_LOAD_DATA);
        }
    }

    private void updateChildrenView()
    {
        // Setup the adapter
        if (adapter == null)
        {
            // Created once and reused, so later reloads only replace its items.
            adapter = new ChildAdapter(this);
        }

        adapter.setItems(children);
        // Layout manager and adapter are set again on every update, which also works on the first
        // call when neither is attached yet.
        childrenView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        childrenView.setAdapter(adapter);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        unbinder.unbind();
    }

    @Override
    public String getFragmentTitle()
    {
        return getString(R.string.menu_view_all_children);
    }

    @Override
    protected void setFragmentVisible(boolean fragmentVisible)
    {
        super.setFragmentVisible(fragmentVisible);

        // Shown again when the child's editor closes, which may have renamed, disconnected or
        // deleted a child; the first load is left to onViewCreated.
        if (fragmentVisible && children != null)
        {
            loadChildren();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // On RESULT_OK from the maintenance or no-connection flow, it calls back() and then
        // retries the load; any other result goes to the superclass.
        if (requestCode == REQUEST_LOAD_DATA && resultCode == Activity.RESULT_OK)
        {
            back();
            loadChildren();
        }
        else
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onChildClick(Child child)
    {
        editChild(child);
    }
}
