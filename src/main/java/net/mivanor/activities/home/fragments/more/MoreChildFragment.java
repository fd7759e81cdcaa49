/*
 * Shows the More tab's root menu as a vertical list and handles its items and the logout button.
 * Taps are dispatched on the item's string resource id. Profile, add-child and all-children go to
 * the parent through MoreBaseChildFragment; review, FAQ, social and email entries are opened
 * through Utils. Logout calls the API: success or 401 leads to unauthorized(), while 503 or no
 * connection starts a flow with REQUEST_LOGOUT. onActivityResult reruns logout when that flow
 * returns OK while this view is alive and visible.
 */
package net.mivanor.activities.home.fragments.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import net.mivanor.R;
import net.mivanor.activities.home.adapters.MoreMenuAdapter;
import net.mivanor.model.MoreMenuItem;
import net.mivanor.model.api.ApiResponse;
import net.mivanor.network.ApiFactory;
import net.mivanor.utilities.ConnectionHelper;
import net.mivanor.utilities.NotificationHelper;
import net.mivanor.utilities.Utils;

import java.net.HttpURLConnection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MoreChildFragment extends MoreBaseChildFragment implements MoreMenuAdapter.OnMenuClickListener {

    /**
     * Request code handed to maintenance() and noConnection(), so onActivityResult can spot the
     * result that should retry the logout.
     */
    private final static int REQUEST_LOGOUT = 1;

    /**
     * The order here is the order on screen, and each id passed in is the value that
     * onMenuItemClick switches on.
     */
    private final static MoreMenuItem[] MENU_ITEMS = {
            new MoreMenuItem(),
            new MoreMenuItem(R.string.menu_my_profile),
            new MoreMenuItem(R.string.menu_add_a_child),
            new MoreMenuItem(R.string.menu_view_all_children),
            new MoreMenuItem(),
            new MoreMenuItem(R.string.menu_leave_a_review),
            new MoreMenuItem(R.string.menu_faq),
            new MoreMenuItem(R.string.menu_email_us),
            new MoreMenuItem(R.string.menu_follow_us_on_twitter),
            new MoreMenuItem(R.string.menu_like_us_on_facebook)
    };

    private Unbinder unbinder;

    // Fields
    @BindView(R.id.menu)
    RecyclerView menu;
    private MoreMenuAdapter adapter;

    /**
     * True only between onViewCreated and onDestroyView; it keeps the logout retry from running
     * when no views are bound.
     */
    private boolean isCreated;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_more, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Binding happens in onViewCreated, so menu is still null during onCreateView.
        unbinder = ButterKnife.bind(this, view);

        updateView();

        isCreated = true;
    }

    private void updateView(){
        // A new adapter and layout manager are built each time the view is created, because after
        // recreation the RecyclerView is a new instance.
        adapter = new MoreMenuAdapter(MENU_ITEMS, this);
        menu.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        menu.setAdapter(adapter);
    }

    @Override
    public void onDestroyView() {
        // Cleared before super, so a result that arrives during teardown is passed on and not
        // retried.
        isCreated = false;
        super.onDestroyView();

        unbinder.unbind();
    }

    @Override
    public String getFragmentTitle() {
        return getString(R.string.tab_more);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // All four conditions must hold. For example, an OK logout result that arrives while the
        // tab is hidden goes to super, and no retry happens. In the retry branch, super is not
        // called.
        if(requestCode == REQUEST_LOGOUT && resultCode == Activity.RESULT_OK && isCreated && isFragmentVisible()){
            back();
            onLogoutClick();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onMenuItemClick(MoreMenuItem menuItem) {

        // The cases compare against string resource ids, so an item whose id matches none of them
        // does nothing when tapped.
        switch (menuItem.getId()){
            case R.string.menu_my_profile:
                openMyProfile();
                break;
            case R.string.menu_add_a_child:
                addAChild();
                break;
            case R.string.menu_view_all_children:
                openAllChildren();
                break;
            case R.string.menu_leave_a_review:
                // The link template is formatted with the package name before it is opened.
                Utils.openLink(getContext(), getString(R.string.link_leave_a_review_template, "net.mivanor"));
                break;
            case R.string.menu_faq:
                Utils.openLink(getContext(), R.string.link_faq);
                break;
            case R.string.menu_like_us_on_facebook:
                // The Facebook address is resolved from the page resource by
                // Utils.getFacebookPageURL before it is opened.
                Utils.openLink(getContext(), Utils.getFacebookPageURL(getContext(), R.string.page_follow_facebook));
                break;
            case R.string.menu_email_us:
                sendEmail();
                break;
            case R.string.menu_follow_us_on_twitter:
                Utils.openLink(getContext(), R.string.link_follow_twitter);
                break;
        }
    }

    private void sendEmail(){
        Utils.sendEmail(getContext(), R.string.email_address, R.string.email_subject);
    }

    private void openAllChildren(){
        // Show all childs
        showAllChildren();
    }

    private void openMyProfile(){
        showMyProfile();
    }

    /**
     * onActivityResult also calls this directly to retry after the maintenance or no-connection
     * flow.
     */
    @OnClick(R.id.buttonLogout)
    void onLogoutClick(){
        if(ConnectionHelper.isConnected(getContext())){
            showWaitingDialog(R.string.waiting_logout);

            Call<ApiResponse> call = ApiFactory.getApiService(getContext()).logout();

            call.enqueue(new Callback<ApiResponse>() {
                @Override
                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {

                    hideWaitingDialog();

                    if(response.isSuccessful()){
                        unauthorized();

                    } else {
                        if(response.code() == HttpURLConnection.HTTP_UNAVAILABLE){ // Check for maintenance
                            maintenance(REQUEST_LOGOUT);
                        } else if(response.code() == HttpURLConnection.HTTP_UNAUTHORIZED){
                            // A 401 means the server already rejects the session, so it is handled
                            // the same way as a successful logout.
                            unauthorized();
                        } else if(!NotificationHelper.showResponseError(getContext(), response.errorBody(), R.string.failed_title, R.string.failed_logout)) {
                            NotificationHelper.alert(getContext(), R.string.failed_title, R.string.failed_logout);
                        }
                    }
                }

                @Override
                public void onFailure(Call<ApiResponse> call, Throwable t) {
                    hideWaitingDialog();

                    // getString needs the fragment to be attached, so a failure that arrives after
                    // detaching shows no alert.
                    if(isAdded()){
                        NotificationHelper.alert(getContext(), getString(R.string.failed_title), t.getMessage());
                    }
                }
            });
        } else {
            // Offline, no request is made; noConnection gets REQUEST_LOGOUT, so its OK result
            // triggers the retry.
            noConnection(REQUEST_LOGOUT);
        }
    }
}
