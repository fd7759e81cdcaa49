/*
 * Main screen: a tab row is kept in step with a three-page ViewPager of home, memos and more
 * fragments, while one extra tab with no page opens the note editor. onCreate builds the toolbar,
 * tabs and pager in that order. It then sends the Firebase instance token when Play services are
 * present and fetches the user's profile to store in AppSettings. Tab selection and page changes
 * each update the other. The pager adapter keeps the page fragments it creates, so titles, back
 * handling and the up button can be read from them.
 */
package net.mivanor.activities.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.List;

import net.mivanor.R;
import net.mivanor.activities.base.BaseActivity;
import net.mivanor.activities.base.OnBaseFragmentInteractionListener;
import net.mivanor.activities.editnote.EditNoteActivity;
import net.mivanor.activities.home.base.OnHomeBaseFragmentInteractionListener;
import net.mivanor.activities.home.fragments.base.BasePageFragment;
import net.mivanor.activities.home.fragments.home.HomePageFragment;
import net.mivanor.activities.home.fragments.memos.MemosPageFragment;
import net.mivanor.activities.home.fragments.more.MorePageFragment;
import net.mivanor.activities.login.LoginActivity;
import net.mivanor.model.TabItem;
import net.mivanor.model.api.ApiResponse;
import net.mivanor.model.api.ProfileData;
import net.mivanor.network.ApiFactory;
import net.mivanor.services.MyFcmListenerService;
import net.mivanor.services.RegistrationIntentService;
import net.mivanor.utilities.AppSettings;
import net.mivanor.utilities.AuthStore;
import net.mivanor.utilities.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeActivity extends BaseActivity implements OnBaseFragmentInteractionListener,
        OnHomeBaseFragmentInteractionListener {
    private static final String TAG = "HomeActivity";

    private CustomPagerAdapter adapter;
    private ActionBar actionBar;

    @BindView(R.id.tabs)
    TabLayout tabs;

    @BindView(R.id.pager)
    ViewPager pager;

    /**
     * Tabs in display order; the last argument is the pager page the tab shows. For example, the
     * memos tab at index 2 shows page 1. onTabSelected treats a negative page id as a tab without
     * a page, which is how the add-note tab is handled.
     */
    private static final TabItem[] TABS = new TabItem[] {
        new TabItem(R.drawable.ic_home, R.string.tab_home, CustomPagerAdapter.pageHome),
        new TabItem(R.drawable.ic_add_note, R.string.tab_child_note),
        new TabItem(R.drawable.ic_memo_list, R.string.tab_memos, CustomPagerAdapter.pageMemos),
        new TabItem(R.drawable.ic_more, R.string.tab_more, CustomPagerAdapter.pageMore),
    };

    /**
     * CLEAR_TASK together with NEW_TASK finishes every activity in the current task and starts
     * this one as the new root, so back from here leaves the task instead of returning to the
     * caller.
     */
    public static void show(final Activity activity) {
        Intent i= new Intent(activity, HomeActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityCompat.startActivity(activity, i, getBundleTransitionFade(activity));
    }

    /**
     * Same as the Activity overload, for callers that only have a Context.
     */
    public static void show(final Context context) {
        Intent i= new Intent(context, HomeActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityCompat.startActivity(context, i, getBundleTransitionFade(context));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        MyFcmListenerService.clearMessages();
        // Binding must follow setContentView, because the tabs and pager come from that layout and
        // the setup calls below use them.
        ButterKnife.bind(this);

        setupToolbar();
        // Tabs are set up before the pager adapter exists. setupCustomView only reads the pager's
        // current item, which is 0 here, so the home tab starts selected.
        setupTabs();
        setupPager();
        sendToken();
        loadMyProfile();
    }

    private void loadMyProfile() {
        // On a successful response that has data, the profile is saved. Failures and empty bodies
        // are ignored and not retried.
        Call<ApiResponse<ProfileData>> call = ApiFactory.getApiService(this).getMe();
        call.enqueue(new Callback<ApiResponse<ProfileData>>() {
            @Override
            public void onResponse(Call<ApiResponse<ProfileData>> call,
                                   Response<ApiResponse<ProfileData>> response) {
                if (response.isSuccessful() && response.body() != null
                        && response.body().getData() != null) {
                    ProfileData myProfile = response.body().getData();
                    new AppSettings(HomeActivity.this).storeProfileData(myProfile);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<ProfileData>> call, Throwable t) {
            }
        });
    }

    private void sendToken() {
        // Skipped entirely when Play services are not available, so no token is sent on such
        // devices.
        if (checkPlayServices()) {
            // Passing this activity scopes the completion listener to its lifecycle, so the
            // listener is removed if the activity stops before the task completes.
            FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(this,
                    task -> {
                    if (!task.isSuccessful()) {
                        Log.d(TAG, "Failed to get token: " + task.getException());
                        return;
                    }

                    InstanceIdResult result = task.getResult();
                    if (result != null) {
                        String token = result.getToken();
                        RegistrationIntentService.sendToken(HomeActivity.this, token);
                    }
                });
        }
    }

    private void setupTabs() {
        int count = TABS.length;
        for (int i = 0; i < count; i++) {
            tabs.addTab(tabs.newTab());
            setupCustomView(i);
        }
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            // Index of the last tab that was unselected, which is the tab to return to when a
            // button-like tab is pressed; it starts at 0.
            int prevTabIdx;
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int pos = tab.getPosition();
                TabItem item = TABS[pos];
                int pagerTabId = item.getPagerTabId();
                // Selecting the memos tab (index 2) gives page id 1, so the pager moves to page 1
                // if needed and the title is taken from that page.
                if (pagerTabId >= 0) {
                    int pagerPos = pager.getCurrentItem();
                    if (pagerPos != pagerTabId) {
                        pager.setCurrentItem(pagerTabId);
                    }
                    setTitle(adapter.getPageTitle(pagerTabId));
                } else {
                    // tabs without a page act as buttons: restore the previous selection
                    if (prevTabIdx >= 0) {
                        TabLayout.Tab t = tabs.getTabAt(prevTabIdx);
                        if (t != null) {
                            t.select();
                        }
                    }

                    // Reached after the previous tab has been reselected, which moves the pager
                    // back; only the add-note tab then opens the editor.
                    if (item.getTitleResId() == R.string.tab_child_note) {
                        EditNoteActivity.show(HomeActivity.this);
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // This fires before onTabSelected for the new tab, so prevTabIdx already holds the
                // old tab when the branch above reads it.
                prevTabIdx = tab.getPosition();
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    private void setupPager() {
        // Keeps up to three pages on each side of the current one alive. With three pages, every
        // page fragment stays created and its slot in the adapter's array stays filled.
        pager.setOffscreenPageLimit(3);
        adapter = new CustomPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Selects each tab whose page id equals the new page, so a swipe updates the tab
                // row; only tabs with a page can match. The isSelected check avoids re-selecting a
                // tab that is already selected.
                int len = TABS.length;
                for (int i = 0; i < len; i++){
                    TabItem item = TABS[i];
                    int pagerId = item.getPagerTabId();
                    if (pagerId == position) {
                        TabLayout.Tab tab = tabs.getTabAt(i);
                        if (tab != null) {
                            if (!tab.isSelected()) {
                                tab.select();
                            }
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void setupCustomView(int position) {
        TabLayout.Tab tab = tabs.getTabAt(position);
        View custom = getViewFor(position);
        if (tab == null) {
            return;
        }
        TabItem item = TABS[position];
        tab.setCustomView(custom);
        int currentPagerTabIdx = pager.getCurrentItem();
        int pagerPos = item.getPagerTabId();
        // At startup the current page is 0, so only the home tab (page id 0) is selected here and
        // its custom view marked selected.
        if (pagerPos == currentPagerTabIdx) {
            tab.select();
            custom.setSelected(true);
        } else {
            custom.setSelected(false);
        }
    }

    private View getViewFor(int position) {
        TabItem item = TABS[position];
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with the tab row as parent for layout params but not attached; setCustomView
        // attaches it.
        View v = inflater.inflate(R.layout.home_tab, tabs, false);
        ImageView icon = v.findViewById(R.id.icon);
        TextView text = v.findViewById(R.id.text);
        icon.setImageResource(item.getIconResId());
        text.setText(item.getTitleResId());
        return v;
    }

    public void unauthorized() {
        // The stored token is cleared before the login screen opens.
        AuthStore.getInstance(this).setToken(null);
        LoginActivity.show(this);
    }

    /**
     * Refreshes the title from the current page's fragment, then updates the up button and the
     * options menu.
     */
    public void notifyPageChanged() {
        setTitle(adapter.getPageTitle(pager.getCurrentItem()));
        updateTitleBar();
    }

    /**
     * Shows the up arrow if any page fragment held by the fragment manager asks for it, whether or
     * not it is visible. Each page also refreshes whether it adds to the options menu, and then
     * the menu is rebuilt.
     */
    private void updateTitleBar() {
        Log.d(getClass().getSimpleName(), "updateTitleBar");
        boolean showHomeBack = false;
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment f : fragments) {
            if (f instanceof BasePageFragment) {
                BasePageFragment pf = ((BasePageFragment)f);
                pf.updateHasOptionsMenu();
                showHomeBack |= pf.showBackButton();
            }
        }
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(showHomeBack);
            bar.setDisplayShowHomeEnabled(showHomeBack);
        }
        invalidateOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home:
                // Hides the keyboard, then lets the up arrow follow the same back handling as the
                // system back key.
                Utils.hideKeyboard(this, tabs);
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
    }

    @Override
    public void setTitle(CharSequence title) {
        // actionBar is null until setupToolbar runs; until then the activity's own title is used.
        if (actionBar != null) {
            actionBar.setTitle(title);
        } else {
            super.setTitle(title);
        }
    }

    @Override
    public void setTitle(int titleId) {
        if (actionBar != null) {
            actionBar.setTitle(titleId);
        } else {
            super.setTitle(titleId);
        }
    }

    @Override
    public void onBackPressed() {
        // Each page fragment gets a chance to consume back first; the default back runs only when
        // none does.
        if (!adapter.backStackHandled()) {
            super.onBackPressed();
        }
    }

    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        return resultCode == ConnectionResult.SUCCESS;
    }

    /**
     * The page ids pageHome, pageMemos and pageMore are the pager positions that the TABS table
     * refers to.
     */
    private class CustomPagerAdapter extends FragmentPagerAdapter {
        private static final int PAGE_COUNT = 3;
        static final int pageHome = 0;
        static final int pageMemos = 1;
        static final int pageMore = 2;

        /**
         * Filled in instantiateItem, because FragmentPagerAdapter reuses fragments the manager
         * already holds without calling getItem. A slot stays null until its page is created or
         * restored.
         */
        private final BasePageFragment[] fragments = new BasePageFragment[PAGE_COUNT];

        CustomPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        @NonNull
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            Fragment f = (Fragment) super.instantiateItem(container, position);
            if (f instanceof BasePageFragment) {
                fragments[position] = (BasePageFragment)f;
            }
            return f;
        }

        boolean backStackHandled() {
            for (BasePageFragment f : fragments) {
                // Pages are asked in page order, and the first one that handles back ends the
                // search.
                if (f.onBackHandled()) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case pageHome:
                    return new HomePageFragment();
                case pageMemos:
                    return new MemosPageFragment();
                case pageMore:
                    return new MorePageFragment();
                default:
                    // Only positions 0 to 2 exist, matching PAGE_COUNT.
                    throw new RuntimeException("Unsupported page position");
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The title comes from the live fragment, so it can follow the page's content. Before
            // that page exists, FragmentPagerAdapter's default title is returned.
            BasePageFragment fragment = fragments[position];
            if (fragment != null) {
                return fragment.getFragmentTitle();
            }
            return super.getPageTitle(position);
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }
    }
}
