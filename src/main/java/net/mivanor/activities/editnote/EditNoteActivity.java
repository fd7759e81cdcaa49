/*
 * Screen for editing a note, hosting a stack of fragments in childContainer under a toolbar with
 * an up button. show passes an optional child and note as JSON extras. onCreate reads them back
 * and opens EditChildNoteFragment with them. Fragments call back through the listener interfaces
 * to swap in note-type selection, no-connection or maintenance screens, and each one is pushed on
 * the back stack. Back pops that stack until one entry is left, then finishes the activity with
 * its slide transition.
 */
package net.mivanor.activities.editnote;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;

import net.mivanor.R;
import net.mivanor.activities.base.BaseActivity;
import net.mivanor.activities.base.BaseFragment;
import net.mivanor.activities.base.MaintenanceFragment;
import net.mivanor.activities.base.NoConnectionFragment;
import net.mivanor.activities.base.OnBaseFragmentInteractionListener;
import net.mivanor.activities.editnote.fragments.EditChildNoteFragment;
import net.mivanor.activities.editnote.fragments.OnEditNoteFragmentInteractionListener;
import net.mivanor.activities.editnote.fragments.SelectNoteTypeFragment;
import net.mivanor.activities.login.LoginActivity;
import net.mivanor.model.api.child.Child;
import net.mivanor.model.api.event.Category;
import net.mivanor.model.api.event.Event;
import net.mivanor.utilities.AuthStore;

public class EditNoteActivity extends BaseActivity implements OnBaseFragmentInteractionListener, OnEditNoteFragmentInteractionListener {

    private static final String EXTRA_NOTE = "extra.note";
    private static final String EXTRA_CHILD = "extra.child";

    public static void show(Activity activity) {
        show(activity, null, null);
    }

    public static void show(Activity activity, Child child, Event note) {
        Intent intent = new Intent(activity, EditNoteActivity.class);
        if (note != null) {
            // Both objects travel as JSON strings and are parsed again in parseIntent. A null
            // argument just leaves its extra out.
            intent.putExtra(EXTRA_NOTE, new Gson().toJson(note, Event.class));
        }
        if (child != null) {
            intent.putExtra(EXTRA_CHILD, new Gson().toJson(child, Child.class));
        }
        ActivityCompat.startActivity(activity, intent, getBundleTransitionSlide(activity));
    }

    private ActionBar actionBar;
    private Child child;
    private Event note;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_note);
        // This must run before the first fragment is built, because that fragment receives child
        // and note.
        parseIntent(getIntent());
        ButterKnife.bind(this);
        setupToolbar();
        // On recreation the fragment manager restores the existing fragments, so adding the first
        // one again would stack a duplicate.
        if (savedInstanceState == null) {
            switchFragment(EditChildNoteFragment.newInstance(child, note), false);
        }
    }

    protected void switchFragment(BaseFragment fragment, boolean useAnimation) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (useAnimation) {
            setChildCustomAnimation(ft);
        }
        ft.replace(R.id.childContainer, fragment);
        // Every fragment, the first one included, goes on the back stack under its own tag.
        // onBackPressed depends on this count.
        ft.addToBackStack(fragment.getFragmentTag());
        // Does not throw if the activity state is already saved. A change committed then may be
        // lost when the activity is restored.
        ft.commitAllowingStateLoss();
    }

    protected void setChildCustomAnimation(FragmentTransaction ft) {
        // Lollipop and later get the _ios animation set; older versions get the plain set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ft.setCustomAnimations(R.anim.enter_ios, R.anim.exit_ios, R.anim.pop_enter_ios, R.anim.pop_exit_ios);
        } else {
            ft.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
        }
    }

    @Override
    public void unauthorized() {
        // Clears the stored token first, then opens the login screen.
        AuthStore.getInstance(this).setToken(null);
        LoginActivity.show(this);
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back key, so it pops a stacked fragment before
        // it closes the screen.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Once setupToolbar has set actionBar, titles go to the toolbar. Before that, the window
        // title is used.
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

    private void parseIntent(Intent intent) {
        if (intent != null) {
            String json = intent.getStringExtra(EXTRA_NOTE);
            if (json != null) {
                try {
                    note = new Gson().fromJson(json, Event.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }
            json = intent.getStringExtra(EXTRA_CHILD);
            if (json != null) {
                try {
                    child = new Gson().fromJson(json, Child.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        overrideTransitionSlide();
    }

    @Override
    public void onBackPressed() {
        // With two or more entries the top fragment is popped. With one left, popping would empty
        // the container, so the activity finishes instead. For example, the editor plus type
        // selection makes 2 entries: the first back returns to the editor, and the second closes
        // the screen.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        } else {
            supportFinishAfterTransition();
        }
    }

    @Override
    public void noConnection(Fragment fragment, int backRequestId) {
        // Swaps in the no-connection screen without animation, giving it the fragment that failed
        // and backRequestId. It stays on the back stack like any other fragment.
        switchFragment(NoConnectionFragment.newInstance(fragment, backRequestId), false);
    }

    @Override
    public void maintenance(Fragment fragment, int backRequestId) {
        switchFragment(MaintenanceFragment.newInstance(fragment, backRequestId), false);
    }

    @Override
    public void back() {
        onBackPressed();
    }

    @Override
    public void selectNoteType(ArrayList<Category> categories, Fragment fragment, int requestCode) {
        // Type selection slides in with the child animations. The categories, the requesting
        // fragment and requestCode are passed to it.
        switchFragment(SelectNoteTypeFragment.newInstance(categories, fragment, requestCode), true);
    }
}
