/*
 * Shows a swipeable full-screen preview of a list of note media, one page per item, with a
 * position counter, previous and next buttons and a share button. A caller starts it through show,
 * which writes the list as JSON into the intent along with the unique name of the item to open on.
 * onCreate reads these back, then createAdapter drops null entries and finds the index of the
 * selected item, and showMedia jumps there. CustomPagerAdapter builds a video or image
 * PreviewFragment per page and records each instance the pager creates, so sharing and media
 * refresh can reach them. The share button is shown once the storage write permission is granted
 * through Dexter and hidden if it is denied.
 */
package net.mivanor.activities.preview;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.JsonSyntaxException;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import java.util.ArrayList;
import java.util.List;

import net.mivanor.R;
import net.mivanor.activities.base.BaseActivity;
import net.mivanor.activities.base.OnBaseFragmentInteractionListener;
import net.mivanor.activities.editnote.adapter.MediaAdapter;
import net.mivanor.activities.preview.fragments.ExoWrapperVideoFragment;
import net.mivanor.activities.preview.fragments.ImageFragment;
import net.mivanor.activities.preview.fragments.PreviewFragment;
import net.mivanor.utilities.NotificationHelper;

public class MediaPreviewActivity extends BaseActivity implements OnBaseFragmentInteractionListener {


    public static final boolean ENABLE_TRANSITION = false;

    /**
     * Intent extra keys: the JSON-serialized media list and the unique name of the media to open
     * first.
     */
    private static final String EXTRA_MEDIAS = "extra.medias";
    private static final String EXTRA_SELECTED = "extra.selected";

    /**
     * Unique name of the media to open on; may be null, in which case no page is selected and the
     * pager starts at page 0.
     */
    private String selected;
    @BindView(R.id.pager)
    ViewPager pager;
    private CustomPagerAdapter adapter;
    /**
     * Position of the selected media in the filtered list, or -1 when no non-null media matches
     * selected.
     */
    private int selectedIdx = -1;
    @BindView(R.id.progress)
    TextView progressText;
    @BindView(R.id.buttonShare)
    ImageButton buttonShare;
    /**
     * List as decoded from the intent, nulls included; stays null if the extra is missing or not
     * valid JSON, and onCreate then finishes.
     */
    private List<MediaAdapter.Media> medias;


    /**
     * Does nothing when activity is null or the list is null or empty, so the preview never opens
     * without pages. The list is written with Media's own Gson and LIST_TYPE, the same pair
     * parseIntent uses to read it back.
     */
    public static void show(final Activity activity, final List<MediaAdapter.Media> medias, final String selected, final View view) {
        if (activity != null && medias != null && medias.size() != 0) {
            final Intent intent = new Intent(activity, MediaPreviewActivity.class);
            intent.putExtra(MediaPreviewActivity.EXTRA_MEDIAS, MediaAdapter.Media.getGson().toJson(medias, MediaAdapter.Media.LIST_TYPE));
            intent.putExtra(MediaPreviewActivity.EXTRA_SELECTED, selected);

            ActivityCompat.startActivity(activity, intent, getBundleTransitionSlide(activity));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are bound before createAdapter, which sets the adapter on pager, and before
        // updateProgress, which writes to progressText.
        setContentView(R.layout.activity_note_media_preview);
        ButterKnife.bind(this);
        parseIntent(getIntent());
        // With no media list there is nothing to page through, so the activity closes before any
        // view work.
        if (medias == null) {
            finish();
            return;
        }

        // Keeps up to three pages on each side of the current one alive, so neighbouring fragments
        // are not destroyed and rebuilt while swiping.
        pager.setOffscreenPageLimit(3);
        createAdapter();
        // Only a fresh start jumps to the selected item; after recreation the ViewPager restores
        // its own current page.
        if (savedInstanceState == null)
            showMedia();

        // Must follow createAdapter, since the counter reads adapter.getCount().
        updateProgress();
        enableShare();
    }

    /**
     * On grant, every page fragment already instantiated is told to refresh its media, so work
     * that needs the permission can run now. On denial a toast explains why sharing is
     * unavailable.
     */
    private void enableShare() {
        Dexter.withActivity(this)
                .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        buttonShare.setVisibility(View.VISIBLE);
                        adapter.updateMedia();
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        buttonShare.setVisibility(View.GONE);
                        NotificationHelper.toast(MediaPreviewActivity.this, R.string.share_disabled_due_permission);
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(final PermissionRequest permission, final PermissionToken token) {

                        NotificationHelper.ask(MediaPreviewActivity.this, R.string.permission_required, R.string.permission_for_share,
                                R.string.cancel, R.string.proceed, new NotificationHelper.OnButtonClick() {
                                    @Override
                                    public void onButtonClick(@StringRes int text) {
                                        // Only the proceed button continues the system permission
                                        // request; cancel or any other choice cancels it.
                                        if (R.string.proceed == text) {
                                            token.continuePermissionRequest();
                                        } else {
                                            token.cancelPermissionRequest();
                                        }

                                    }
                                });
                    }
                }).check();
    }

    /**
     * setCurrentItem without smooth scrolling opens directly on the item; for example selectedIdx
     * 2 opens on the third page, and -1 falls back to the first.
     */
    private void showMedia() {
        if (this.selectedIdx >= 0) {
            pager.setCurrentItem(this.selectedIdx, false);
        } else {
            pager.setCurrentItem(0, false);
        }
    }

    /**
     * selectedIdx is taken as the position in the filtered list, so it matches the adapter's
     * positions: for [A, null, B] with selected B, filtered is [A, B] and selectedIdx is 1, not 2.
     */
    private void createAdapter() {
        List<MediaAdapter.Media> filtered = new ArrayList<>();
        for (MediaAdapter.Media media : medias) {
            if (media == null) continue;
            filtered.add(media);
            // Every match overwrites selectedIdx, so if several media share the name the last one
            // wins.
            if (selected != null && selected.equals(media.getUniqueName())) {
                selectedIdx = filtered.size() - 1;
            }
        }

        adapter = new CustomPagerAdapter(getSupportFragmentManager(), filtered);
        pager.setAdapter(adapter);
        // Only page selection matters here; each newly selected page refreshes the counter.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateProgress();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Shows a 1-based position: on the first of 5 pages the template receives 1 and 5.
     */
    private void updateProgress() {
        progressText.setText(getString(R.string.preview_progress_template, pager.getCurrentItem() + 1, adapter.getCount()));
    }

    /**
     * selected is read even when the list fails to parse. A JSON syntax error is only logged and
     * leaves medias null.
     */
    private void parseIntent(Intent intent) {
        if (intent == null) return;
        this.selected = intent.getStringExtra(EXTRA_SELECTED);
        final String json = intent.getStringExtra(MediaPreviewActivity.EXTRA_MEDIAS);
        if (json != null) {
            try {
                this.medias = MediaAdapter.Media.getGson().fromJson(json, MediaAdapter.Media.LIST_TYPE);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }

    }


    @Override
    public void unauthorized() {

    }

    /**
     * Bounds-checked so the last page stays put; the move is animated because setCurrentItem
     * without a flag scrolls smoothly.
     */
    @OnClick(R.id.buttonNext)
    void onNextClick() {
        if (pager.getCurrentItem() < adapter.getCount() - 1) {
            pager.setCurrentItem(pager.getCurrentItem() + 1);
        }
    }


    /**
     * Bounds-checked so the first page stays put.
     */
    @OnClick(R.id.buttonPrev)
    void onPrevClick() {
        if (pager.getCurrentItem() > 0) {
            pager.setCurrentItem(pager.getCurrentItem() - 1);
        }
    }


    @OnClick(R.id.buttonShare)
    void onShareClick() {
        shareImage(medias.get(pager.getCurrentItem()));
    }


    /**
     * The stream comes from the current page's PreviewFragment and its getBitmapUri. A page the
     * pager has not instantiated yields a null fragment and nothing happens; a null URI means that
     * page cannot share, and a toast says so.
     */
    private void shareImage(MediaAdapter.Media media) {
        PreviewFragment fragment = adapter.getFragment(pager.getCurrentItem());
        if (fragment != null) {
            Uri bmpUri = fragment.getBitmapUri();
            if (bmpUri == null) {
                NotificationHelper.toast(this, R.string.sharing_not_supporting);
            } else {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                // The MIME type is always image/jpeg, whatever kind of media the page shows.
                shareIntent.setType("image/jpeg");
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    // The read grant is attached only from API 23 (M) up; below that the intent
                    // carries no URI grant flag.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                startActivity(Intent.createChooser(shareIntent, getResources().getText(R.string.send_to)));
            }
        }

    }


    /**
     * Applies the slide exit transition right after finishing, including the early finish in
     * onCreate.
     */
    @Override
    public void finish() {
        super.finish();
        overrideTransitionSlide();
    }

    /**
     * Backs the pager with one PreviewFragment per media. Instances are recorded in
     * instantiateItem, not getItem, because FragmentPagerAdapter can reattach a fragment already
     * held by the FragmentManager without calling getItem again, as after recreation.
     */
    private class CustomPagerAdapter extends FragmentPagerAdapter {

        private List<MediaAdapter.Media> medias;
        /**
         * Indexed by page position; a slot stays null until the pager instantiates that page.
         */
        private final PreviewFragment[] fragments;

        public CustomPagerAdapter(FragmentManager fm, List<MediaAdapter.Media> medias) {
            super(fm);
            this.medias = medias;
            // Sized once from the list, so positions must not exceed the list's original size.
            fragments = new PreviewFragment[this.medias.size()];
        }

        /**
         * Called by FragmentPagerAdapter only when no fragment exists yet for the position.
         */
        @Override
        public Fragment getItem(int position) {
            final MediaAdapter.Media media = medias.get(position);
            PreviewFragment fragment;
            if (media.isVideo()) {
                fragment = ExoWrapperVideoFragment.newInstance(media);
            } else {
                fragment = ImageFragment.newInstance(media);
            }
            // Flags the page whose media has the unique name the activity was opened on.
            fragment.setSelected(selected != null && selected.equals(media.getUniqueName()));
            return fragment;
        }

        @Override
        public int getCount() {
            return medias.size();
        }

        /**
         * Records whichever fragment the superclass returns, newly built or reattached, so
         * getFragment and updateMedia see the live instance.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            if (fragment instanceof PreviewFragment)
                fragments[position] = (PreviewFragment) fragment;
            return fragment;
        }

        /**
         * Returns null for a position the pager has not instantiated yet.
         */
        public PreviewFragment getFragment(int index) {
            return fragments[index];
        }

        /**
         * Pages not yet instantiated are skipped.
         */
        public void updateMedia() {
            for (PreviewFragment fragment : fragments) {
                if (fragment != null) {
                    fragment.updateMedia();
                }
            }
        }

    }

}
