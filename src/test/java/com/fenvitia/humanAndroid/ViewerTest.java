package com.fenvitia.humanAndroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.ListView;
import android.widget.RelativeLayout;

import bdh.Common.bdhNativeLib;

import com.fenvitia.humanAndroid.BDHUtilities.DownloadType;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ViewerTest {

    /**
     * The server runs once for the whole class, before either test, because the second test
     * downloads a model from it.
     */
    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    @Test
    public void launcherOpensTheViewerWithItsDrawer() {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher's intent gives the activity the same start as a tap on the app icon.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        bdhViewer viewer = Robolectric.buildActivity(bdhViewer.class, launch).setup().get();
        // The engine's view must stay the first child of the viewer layout.
        assertTrue(((RelativeLayout) viewer.findViewById(R.id.viewerLayout)).getChildAt(0) instanceof bdhNativeLib.EngineView);
        assertTrue(((DrawerLayout) viewer.findViewById(R.id.viewerDrawerLayout)).isDrawerOpen(Gravity.START));

        ListView drawer = (ListView) viewer.findViewById(R.id.viewerDrawerList);
        // The drawer has 21 entries, so adding or removing one must change this count.
        assertEquals(21, drawer.getAdapter().getCount());
        drawer.performItemClick(null, 0, 0);
        assertEquals(AccountsTabViewActivity.class.getName(), shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());
        drawer.performItemClick(null, 5, 5);
        Intent browse = shadowOf(viewer).getNextStartedActivity();
        assertEquals(BrowseNavigationTabActivity.class.getName(), browse.getComponent().getClassName());
        // The default of -1 makes a missing extra fail rather than match ordinal 0.
        assertEquals(DownloadType.BRAIN_NERVES.ordinal(), browse.getIntExtra("download_type", -1));
        assertEquals("Brain and Nerves", browse.getStringExtra("title"));
    }

    @Test
    public void tapOnAStoredModelLoadsItAndClosesTheBrowseScreen() throws Exception {
        bdhViewer viewer = Robolectric.buildActivity(bdhViewer.class).setup().get();
        BrowseNavigationTabActivity browse = BrowseNavigationTest.browse(DownloadType.ANATOMY_SYSTEM);
        BrowseNavigationFragment female = BrowseNavigationTest.page(browse, 1);
        // The first tap on an unstored model downloads it, and the wait ends once the native store
        // holds it.
        BrowseNavigationTest.tap(female, "Lungs");
        BrowseNavigationTest.waitFor(() -> bdhNativeLib.getMyHumanItemByTitle("Lungs", "female") != null);

        // A tap on a model that is already stored loads it into the viewer and finishes the browse
        // screen.
        BrowseNavigationTest.tap(female, "Lungs");
        BrowseNavigationTest.waitFor(browse::isFinishing);
        assertEquals("Lungs", viewer.getTitle());
        assertEquals("female", viewer._currentSex);
    }
}
