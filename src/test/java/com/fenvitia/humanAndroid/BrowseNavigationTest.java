package com.fenvitia.humanAndroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.inputmethod.EditorInfo;
import android.widget.GridView;
import android.widget.TextView;

import bdh.Common.bdhNativeLib;

import com.fenvitia.humanAndroid.BDHUtilities.DownloadType;
import com.pelrivo.core.BDHStreamDownloader;
import com.pelrivo.model.SearchResultContainer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BrowseNavigationTest {

    /**
     * Started once for the class, before any test fetches from models.example.
     */
    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    /** Idles the main looper until done holds (background tasks post their results to it). */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Deadline 20 s, polling every 10 ms; the condition is checked first, so an already-true
        // condition returns at once.
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Background results are posted to the main looper, which runs them only when idled
            // here; without this, done never turns true.
            ShadowLooper.idleMainLooper();
        }
    }

    /** The browse screen of a type, as the viewer's drawer starts it. */
    static BrowseNavigationTabActivity browse(DownloadType type) {
        // Extras as the drawer sets them: the ordinal under download_type and the enum name as
        // title, which the title assertion checks.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowseNavigationTabActivity.class)
                .putExtra("download_type", type.ordinal()).putExtra("title", type.name());
        return Robolectric.buildActivity(BrowseNavigationTabActivity.class, intent).setup().get();
    }

    /** A page's titles once its search has answered. */
    static List<String> titles(BrowseNavigationFragment page) throws InterruptedException {
        // Waits for at least one item, so this cannot serve a search with no matches; that case
        // waits on _emptyText instead.
        waitFor(() -> page._adapter.getCount() > 0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < page._adapter.getCount(); i++) titles.add(page._adapter.getItem(i).title);
        return titles;
    }

    static BrowseNavigationFragment page(BrowseNavigationTabActivity activity, int i) {
        return (BrowseNavigationFragment) activity.downloadPagerAdapter.getFragment(i);
    }

    static void tap(BrowseNavigationFragment page, String title) throws InterruptedException {
        GridView grid = (GridView) page.getView().findViewById(R.id.browseGridView);
        // titles() waits for the page to load, so tap works straight after browse().
        int position = titles(page).indexOf(title);
        grid.performItemClick(null, position, position);
    }

    static String status(BrowseNavigationFragment page, int position) {
        // Builds a fresh tile from the adapter, so the status reflects the adapter's state now,
        // not a view on screen.
        return ((TextView) page._adapter.getView(position, null, null).findViewById(R.id.browseTileStatus)).getText().toString();
    }

    @Test
    public void browseListsEachSexOnItsTabWithThumbnails() throws Exception {
        BrowseNavigationTabActivity activity = browse(DownloadType.ANATOMY_REGION);
        assertEquals("ANATOMY_REGION", activity.getTitle());
        // The icon has no public getter; it is read from the private mIcon field of the action
        // bar's mDecorToolbar.
        Drawable icon = ReflectionHelpers.getField(ReflectionHelpers.getField(activity.getActionBar(), "mDecorToolbar"), "mIcon");
        assertEquals(R.drawable.ic_menu_anatomy_byregion_white, shadowOf(icon).getCreatedFromResId());

        // Page 0 is the male tab, page 1 the female; only the pelvis title differs.
        BrowseNavigationFragment male = page(activity, 0), female = page(activity, 1);
        assertEquals("[Head and Neck, Thorax, Male Pelvis]", titles(male).toString());
        assertEquals("[Head and Neck, Thorax, Female Pelvis]", titles(female).toString());
        // Thumbnails arrive after the titles, hence a separate wait.
        waitFor(() -> male._thumbnails.size() == 3);

        // Tabs and pager are kept in step both ways: a tab moves the pager, a page change selects
        // the tab.
        activity.getActionBar().selectTab(activity.getActionBar().getTabAt(1));
        assertEquals(1, activity.mViewPager.getCurrentItem());
        activity.mViewPager.setCurrentItem(0);
        assertEquals(0, activity.getActionBar().getSelectedNavigationIndex());
    }

    @Test
    public void searchListsMatchesOfTheBroadenedType() throws Exception {
        BrowseNavigationTabActivity activity = browse(DownloadType.ANATOMY_SYSTEM);
        shadowOf(activity).clickMenuItem(R.id.browseSearchBar);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The search screen is started for a result with request code 505, and with ANATOMY rather
        // than ANATOMY_SYSTEM.
        assertEquals(505, started.requestCode);
        assertEquals(DownloadType.ANATOMY.ordinal(), started.intent.getIntExtra("download_type", -1));

        SearchNavigationActivity search = Robolectric.buildActivity(SearchNavigationActivity.class, started.intent).setup().get();
        search._queryField.setText("hea");
        // The keyboard's search action runs the query, as the menu item does below.
        search._queryField.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("[Heart, Head and Neck]", titles(page(search, 1)).toString());

        search._queryField.setText("zzz");
        shadowOf(search).clickMenuItem(R.id.browseSearchBar);
        // A query with no matches leaves the adapter empty, so the wait is on the empty text.
        waitFor(() -> page(search, 0)._emptyText.getText().toString().equals("No models found"));
        assertEquals(0, page(search, 0)._adapter.getCount());
    }

    @Test
    public void startPageAndSearchTypeFollowTheDownloadType() {
        // Each row: the type browsed, then the type the search is expected to open with.
        DownloadType[][] cases = {
                {DownloadType.FEMALE_REPRO, DownloadType.CONDITIONS},
                {DownloadType.MALE_REPRO, DownloadType.CONDITIONS},
                {DownloadType.PUBLIC_BOOKMARKS, DownloadType.PUBLIC_BOOKMARKS}};
        for (DownloadType[] type : cases) {
            BrowseNavigationTabActivity activity = browse(type[0]);
            // Only FEMALE_REPRO opens on page 1; the others open on page 0.
            assertEquals(type[0] == DownloadType.FEMALE_REPRO ? 1 : 0, activity.mViewPager.getCurrentItem());
            shadowOf(activity).clickMenuItem(R.id.browseSearchBar);
            // getNextStartedActivity consumes the intent, so each pass reads its own.
            assertEquals(type[1].ordinal(), shadowOf(activity).getNextStartedActivity().getIntExtra("download_type", -1));
        }
    }

    @Test
    public void tapQueuesDownloadsOneAfterTheOtherAndStoresThem() throws Exception {
        BrowseNavigationFragment male = page(browse(DownloadType.ANATOMY_REGION), 0);
        tap(male, "Thorax");
        tap(male, "Male Pelvis");
        // Both are counted while the first is still in progress.
        assertEquals(2, BDHUtilities.getDownloadQueueCount());
        // Position 2 is Male Pelvis: it reads "Downloading..." while still waiting behind Thorax.
        assertEquals("Downloading...", status(male, 2));

        waitFor(() -> BDHUtilities.getDownloadQueueCount() == 0);
        assertNotNull(bdhNativeLib.getMyHumanItemByTitle("Thorax", "male"));
        assertNotNull(bdhNativeLib.getMyHumanItemByTitle("Male Pelvis", "male"));
        // Position 1 is Thorax.
        assertEquals("Downloaded", status(male, 1));
    }

    @Test
    public void twoDownloadsAtOnceEachStoreTheirModelOnceTheirTexturesAreIn() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int[] finished = {0};
        // The downloaders run directly, not through the queue, so both are in flight at once.
        for (String[] model : new String[][]{{"skeleton", "Skeletal System"}, {"heart", "Heart"}}) {
            SearchResultContainer item = new SearchResultContainer();
            item.uniqueId = model[0] + "-male";
            item.title = model[1];
            item.stream = "https://models.example/streams/" + item.uniqueId;
            BDHStreamDownloader downloader = new BDHStreamDownloader(item, activity);
            downloader.setStreamDownloaderCallback(() -> finished[0]++);
            downloader.run();
        }
        waitFor(() -> finished[0] == 2);
        assertNotNull(bdhNativeLib.getMyHumanItemByTitle("Skeletal System", "male"));
        assertNotNull(bdhNativeLib.getMyHumanItemByTitle("Heart", "male"));
    }

    @Test
    public void failedDownloadShowsItsDialogAndTheQueueGoesOn() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SearchResultContainer missing = new SearchResultContainer();
        missing.uniqueId = "no-such-model-male";
        missing.title = "Missing";
        missing.stream = "https://models.example/streams/no-such-model-male";
        // The missing model is queued and started before the tap, so the tapped item waits behind
        // a failure.
        BDHUtilities.pushToDownloadQueue(missing, activity);
        BDHUtilities.executeDownloader();
        // Page 1 is the female tab, hence "female" below.
        tap(page(browse(DownloadType.ANATOMY_REGION), 1), "Head and Neck");

        waitFor(() -> BDHUtilities.getDownloadQueueCount() == 0);
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Download Failed", shadowOf(failed).getTitle().toString());
        // The failure dialog stays open while the queue drains; the next download does not wait
        // for it to be dismissed.
        assertTrue(failed.isShowing());
        assertNotNull(bdhNativeLib.getMyHumanItemByTitle("Head and Neck", "female"));
    }
}
