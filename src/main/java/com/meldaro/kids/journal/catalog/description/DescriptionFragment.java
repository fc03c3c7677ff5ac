/*
 * Shows one journal's details: a bound description view, a horizontally paged row of preview
 * images, a library button that hides while scrolling down, and an options menu built from the
 * journal's download, install and purchase state. Most menu actions record an analytics event,
 * change install state through the shared preferences, and then tap the buy button in code to
 * start the next step. journalInfo, toBeDestroyed and rotated survive in the saved bundle, but the
 * snapshot for the icon transition does not, so a restored instance has none. The icon transition
 * is created in onViewCreated, runs its entry animation once layout is done, and must exist before
 * animateOut is called.
 */
package com.meldaro.kids.journal.catalog.description;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.meldaro.disney.sofia.R;
import com.meldaro.kids.journal.JournalApplication;
import com.meldaro.kids.journal.catalog.StructuredCatalogActivity;
import com.meldaro.kids.journal.catalog.details.JournalItemPresenter;
import com.meldaro.kids.journal.catalog.details.JournalItemViewHolder;
import com.meldaro.kids.journal.catalog.main.BaseFragment;
import com.meldaro.kids.journal.catalog.main.Refreshable;
import com.meldaro.kids.journal.config.FeatureFlags;
import com.meldaro.kids.journal.download.DownloadManager;
import com.meldaro.kids.journal.entity.JournalInfo;
import com.meldaro.kids.journal.util.AppUtils;
import com.meldaro.kids.journal.util.CatalogFiles;
import com.meldaro.kids.journal.util.JournalFiles;
import com.meldaro.kids.journal.util.StringUtils;
import com.meldaro.kids.journal.util.ViewUtils;
import com.meldaro.kids.journal.viewer.BlockableViewPager;
import lib.locale.LocaleHelper;

public class DescriptionFragment extends BaseFragment implements Refreshable {

    /**
     * Once true, view setup and menu logic are skipped, and onCreateAnimation keeps the default transition. The
     * flag is kept in saved state.
     */
    private boolean toBeDestroyed = false;

    private JournalInfo journalInfo;
    private SharedPreferences preferences;
    private JournalIconTransition controller;
    /**
     * True only after a restore, because onSaveInstanceState always writes true for it.
     */
    private boolean rotated;
    /**
     * Only the two-argument constructor sets this, so it is null after the system recreates the
     * fragment.
     */
    private ViewSnapshot snapshot;

    public DescriptionFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Without this, onCreateOptionsMenu and onPrepareOptionsMenu would not be called for this
        // fragment.
        setHasOptionsMenu(true);
        if (savedInstanceState != null) {
            // Restored values replace whatever the constructor set. The snapshot is not restored.
            journalInfo = (JournalInfo) savedInstanceState.get(KEY_INFO);
            toBeDestroyed = savedInstanceState.getBoolean(KEY_TO_BE_DESTROYED);
            rotated = savedInstanceState.getBoolean(KEY_ROTATED);
        }
    }

    public DescriptionFragment(JournalInfo journalInfo, ViewSnapshot snapshot) {
        this.journalInfo = journalInfo;
        this.snapshot = snapshot;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_description, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {

        // Created before the toBeDestroyed check so that animateOut finds a controller even
        // then.
        controller = new JournalIconTransition(view, snapshot);

        if (toBeDestroyed) return;

        view.setClickable(true);
        final JournalItemPresenter descriptionPresenter = new JournalItemPresenter(getActivity(), journalInfo, new JournalItemViewHolder(view.findViewById(R.id.description_view)), true);
        descriptionPresenter.withDescription(true);
        descriptionPresenter.bind();

        // Scales the device's preview height by a float resource factor and rounds it. For
        // example, a height of 400 with a factor of 0.5 gives 200 px for the pager height.
        final int previewHeight = Math.round(JournalFiles.getPreviewSize(JournalApplication.deviceType).height * getPreviewHeight());

        final BlockableViewPager previewsPager = (BlockableViewPager) view.findViewById(R.id.preview_pager);
        final PreviewPagerAdapter adapter = new PreviewPagerAdapter(getActivity(), journalInfo, previewHeight);
        previewsPager.setAdapter(adapter);
        previewsPager.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, previewHeight));
        previewsPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.grid_items_padding));
        // With zero or one preview, swiping is disabled and the single image stays put.
        previewsPager.setPagingEnabled(journalInfo.numberOfPreviews > 1);

        final HidableFloatingActionButton fab = (HidableFloatingActionButton) view.findViewById(R.id.fab);
        ViewUtils.setupLibraryButton(getActivity(), fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the library opens so later menu preparation and animation choices see
                // this fragment as leaving.
                toBeDestroyed = true;
                ((StructuredCatalogActivity) getActivity()).showMyLib(v);
            }
        });

        // The scroll listener is attached only when the library button is shown.
        if (fab.getVisibility() != View.GONE) {
            final ObservableScrollView scrollView = (ObservableScrollView) view.findViewById(R.id.description_scroll_view);
            scrollView.setOnScrollListener(new ObservableScrollView.OnScrollListener() {

                // Tracks the button's state here, so repeated scrolls in the same direction do not
                // restart the animation.
                boolean visible = true;

                @Override
                public void onScrollChanged2(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {

                    int deltaY = Math.abs(y - oldy);

                    // A move must exceed 10 px to count. Scrolling from y=100 to y=120 gives
                    // deltaY 20 and hides the button, while moving from 100 to 105 changes
                    // nothing.
                    if (visible && y > oldy && deltaY > 10) {
                        visible = false;
                        fab.hideAnimated();
                    } else if (!visible && y < oldy && deltaY > 10) {
                        visible = true;
                        fab.showAnimated();
                    }
                }

                @Override
                public void onScrollEnded(ObservableScrollView scrollView) {
                }
            });
        }

        // Posted so animateIn runs after the view has been laid out and has its size.
        view.post(new Runnable() {
            @Override
            public void run() {
                controller.animateIn();
            }
        });

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);

        // Group 1 is hidden while this fragment is shown.
        menu.setGroupVisible(1, false);
        // Group 2 items start hidden and onPrepareOptionsMenu reveals one at a time. Group 3 items start disabled
        // and onPrepareOptionsMenu enables them per state. The numeric IDs must match it and onOptionsItemSelected.
        menu.add(2, 11, 0, R.string.catalog_action_interrupt);
        menu.add(2, 13, 0, R.string.catalog_action_download);
        menu.add(2, 14, 0, R.string.catalog_action_buy);

        // Reset, update, re-download and delete sit in group 3, which stays visible but disabled
        // until prepared.
        menu.add(3, 12, 0, R.string.catalog_menu_reset);
        menu.add(3, 10, 0, R.string.catalog_action_update);
        menu.add(3, 9, 0, R.string.catalog_action_redownload);
        menu.add(3, 8, 0, R.string.button_delete);
        // The demo delete item is in group 2, so it stays hidden unless a demo is installed.
        menu.add(2, 15, 0, R.string.button_delete_demo);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Every call starts from a blank state, so nothing shown for a previous state stays
        // visible.
        menu.setGroupVisible(2, false);
        menu.setGroupEnabled(3, false);
        // Update is hidden outright, while re-download stays visible but disabled until the state
        // calls for it.
        menu.findItem(10).setVisible(false);
        // A fragment on its way out shows no group 2 items and no enabled group 3 items, and skips
        // the demo check too.
        if (toBeDestroyed) return;
        // While a download runs, interrupt is the only group 2 item shown apart from a possible
        // demo delete.
        if (DownloadManager.getInstance().isDownloading(journalInfo.id)) {
            menu.findItem(11).setVisible(true);
        } else {
            if (journalInfo.installed) {
                if (FeatureFlags.isProgressResetEnabled()) {
                    menu.findItem(12).setEnabled(true);
                } else {
                    menu.findItem(12).setVisible(false);
                }
                // An available update replaces re-download in the menu.
                if (journalInfo.hasUpdate) {
                    menu.findItem(10).setVisible(true);
                    menu.findItem(9).setVisible(false);
                    menu.findItem(10).setEnabled(true);
                } else {
                    menu.findItem(9).setVisible(true);
                    menu.findItem(9).setEnabled(true);
                }
                menu.findItem(8).setEnabled(true);
            } else {
                // Purchased or free journals get download (13) and the rest get buy (14). An
                // unpurchased free journal therefore gets 13.
                int actionId = journalInfo.purchased || JournalFiles.isFree(journalInfo) ? 13 : 14;
                menu.findItem(actionId).setVisible(true);
            }
        }
        if (isDemoInstalled(journalInfo)) {
            menu.findItem(15).setVisible(true);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each branch appends a suffix, so re-download reports "click_menu_redownload".
        String event = "click_menu";
        String label = null;
        switch (item.getItemId()) {
            case 12: // reset progress
                event += "_reset_journal";
                AppUtils.trackEvent(getActivity(), "click", "menu", event);
                // Keys are the journal id plus a suffix: id "abc" clears "abc_progress" and
                // "abc_start_page". commit writes them before the button tap below.
                preferences.edit()
                        .remove(journalInfo.id + KEY_PROGRESS)
                        .remove(journalInfo.id + KEY_START_PAGE)
                        .commit();
                getView().findViewById(R.id.journal_buy_button).performClick();
                return getActivity().onOptionsItemSelected(item);
            case 8: // delete journal
                event += "_delete_journal";
                AppUtils.trackEvent(getActivity(), "click", "menu", event);
                uninstallJournal(journalInfo);
                // The button is relabelled at once, before the activity refreshes its category
                // lists.
                final TextView buyButton = (TextView) getView().findViewById(R.id.journal_buy_button);
                buyButton.setText(R.string.catalog_action_download);
                ((StructuredCatalogActivity) getActivity()).refreshCategories();
                return getActivity().onOptionsItemSelected(item);
            // Update, re-download and download all fall through to the shared path after the
            // switch.
            case 10: // update
                label = "update";
                break;
            case 9: // re-download
                label = "redownload";
                break;
            case 13: // download
                label = "download";
                break;
            case 11: // interrupt
                event += "_interrupt_download";
                AppUtils.trackEvent(getActivity(), "click", "menu", event);
                cancelDownload(journalInfo);
                return getActivity().onOptionsItemSelected(item);
            case 14: // buy
                event += "_buy";
                AppUtils.trackEvent(getActivity(), "click", "menu", event);
                getView().findViewById(R.id.journal_buy_button).performClick();
                return getActivity().onOptionsItemSelected(item);
            case 15: // delete demo
                event += "_delete_demo";
                AppUtils.trackEvent(getActivity(), "click", "menu", event);
                uninstallDemo(journalInfo);
                return getActivity().onOptionsItemSelected(item);
            default:
                return getActivity().onOptionsItemSelected(item);
        }
        event += "_" + label;
        AppUtils.trackEvent(getActivity(), "click", "menu", event);
        // The shared path uninstalls first, even for a plain download, and then taps the buy
        // button.
        uninstallJournal(journalInfo);
        getView().findViewById(R.id.journal_buy_button).performClick();
        // These three actions return true without passing the item on to the activity.
        return true;
    }

    private void uninstallDemo(JournalInfo journal) {
        // Only the demo's installed mark in preferences changes here.
        CatalogFiles.markUninstalled(journal.demo, preferences);
    }

    private void cancelDownload(JournalInfo journal) {
        // Does nothing if no download is running. Otherwise it cancels and then uninstalls the
        // journal.
        if (DownloadManager.getInstance().isDownloading(journal.id)) {
            DownloadManager.getInstance().cancelDownload(journal.id);
            uninstallJournal(journal);
        }
    }

    private void uninstallJournal(JournalInfo journal) {
        CatalogFiles.uninstallJournal(journal, preferences);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putSerializable(KEY_INFO, journalInfo);
        outState.putBoolean(KEY_TO_BE_DESTROYED, toBeDestroyed);
        // Always true, so a restored instance never uses the slide animation.
        outState.putBoolean(KEY_ROTATED, true);

    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {

        // Default transition with a snapshot on Honeycomb or later, when marked for
        // destruction, or after a restore. Otherwise a slide in or out.
        if (snapshot != null && AppUtils.isHoneycombOrLater() ||
                toBeDestroyed ||
                rotated)
            return super.onCreateAnimation(transit, enter, nextAnim);

        return AnimationUtils.loadAnimation(getActivity(), enter ? R.anim.slide_in : R.anim.slide_out);
    }

    private float getPreviewHeight() {
        final TypedValue typedValue = new TypedValue();
        // Resolves references, and getFloat expects the dimension to be declared as a float value.
        getResources().getValue(R.dimen.preview_height, typedValue, true);
        return typedValue.getFloat();
    }

    private boolean isDemoInstalled(JournalInfo journalInfo) {
        final boolean demoFileIsDefined = StringUtils.isNotBlank(journalInfo.demo);
        // A blank demo name returns false before any preference lookup. Otherwise the demo's name
        // plus "_installed" is read.
        return demoFileIsDefined && preferences.getBoolean(journalInfo.demo + "_installed", false);
    }

    public void setToBeDestroyed(boolean toBeDestroyed) {
        this.toBeDestroyed = toBeDestroyed;
    }

    @Override
    public void refresh() {
        // Does nothing unless isAdded() is true and getView() is non-null.
        if (!isAdded() || getView() == null) return;
        // Rebuilds the presenter so the description reflects the current journalInfo state.
        JournalItemPresenter descriptionPresenter = new JournalItemPresenter(getActivity(), journalInfo, new JournalItemViewHolder(getView().findViewById(R.id.description_view)), true);
        descriptionPresenter.withDescription(true);
        descriptionPresenter.bind();
    }

    /**
     * One ImageView per preview. Each view is kept by position until getPageWidth reads its size.
     */
    private static class PreviewPagerAdapter extends PagerAdapter {

        private Context context;
        private JournalInfo journal;
        /**
         * Filled by instantiateItem and emptied position by position in getPageWidth.
         */
        private SparseArray<ImageView> imageViews = new SparseArray<>();
        private int previewHeight;

        public PreviewPagerAdapter(Context context, JournalInfo journal, int previewHeight) {
            this.context = context;
            this.journal = journal;
            this.previewHeight = previewHeight;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            final ImageView view = (ImageView) object;
            container.removeView(view);

            // Only bitmaps loaded from files are recycled. Resource drawables are left alone.
            if (!journal.isProgrammatical) {
                ((BitmapDrawable) view.getDrawable()).getBitmap().recycle();
            }

        }

        @Override
        public int getCount() {
            return journal.numberOfPreviews;
        }

        @Override
        public float getPageWidth(int position) {
            final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            // The entry is removed once read, so the bitmap-based width is used once per
            // instantiation and later calls fall back.
            final ImageView imageView = imageViews.get(position);
            if (imageView != null) {
                imageViews.remove(position);
                final BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
                if (drawable != null) {
                    Bitmap bitmap = drawable.getBitmap();
                    if (bitmap != null) {
                        // Keeps the image's aspect ratio at the preview height, as a fraction of
                        // screen width. At height 300, a 400x600 bitmap is 200 px wide, and on a
                        // 1000 px screen that gives 0.2.
                        return (1f * previewHeight * bitmap.getWidth() / bitmap.getHeight()) / displayMetrics.widthPixels;
                    }
                }
            }
            // Without a measured bitmap, the page uses the device preview width times 1.8 over the
            // screen width.
            return JournalFiles.getPreviewSize(JournalApplication.deviceType).width * 1.8f / displayMetrics.widthPixels;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final Context ctx = container.getContext();
            final ImageView view = new ImageView(ctx);
            view.setAdjustViewBounds(true);
            // Positions are 1-based in file names, so page 0 uses the name for preview 1, prefixed
            // with the journal id.
            final String resourceName = journal.id + "_" + JournalFiles.getPreviewFileName(position + 1);
            if (journal.isProgrammatical) {
                // Looks up a drawable named after everything before ".jpg" in this app's package.
                int resourceId = ctx.getResources()
                        .getIdentifier(
                                resourceName.substring(0, resourceName.indexOf(".jpg")),
                                "drawable",
                                ctx.getPackageName()
                        );
                view.setImageResource(resourceId);
            } else {
                view.setImageBitmap(CatalogFiles.loadIcon(resourceName, LocaleHelper.getLanguage(ctx)));
            }

            // Recorded so the pager's next getPageWidth call for this position can size the page
            // from the image.
            imageViews.put(position, view);
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    }

    /**
     * Needs onViewCreated to have run, since the controller is created there.
     */
    public void animateOut() {
        // Throws if onViewCreated has not run, since the controller would still be null.
        controller.animateOut(getActivity().getSupportFragmentManager());
    }

    public boolean isToBeDestroyed() {
        return toBeDestroyed;
    }

    private static final String KEY_INFO = "key_info";
    private static final String KEY_TO_BE_DESTROYED = "key_to_be_destroyed";
    private static final String KEY_ROTATED = "key_rotated";
    private static final String KEY_PROGRESS = "_progress";
    private static final String KEY_START_PAGE = "_start_page";
}
