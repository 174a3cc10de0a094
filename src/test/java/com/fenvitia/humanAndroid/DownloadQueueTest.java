package com.fenvitia.humanAndroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;

import bdh.Common.bdhNativeLib;

import com.pelrivo.core.Enums;
import com.pelrivo.model.SearchResultContainer;

import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadQueueTest {

    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    /** Idles the main looper until done holds (background tasks post their results to it). */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
        }
    }

    static SearchResultContainer model(String id, String title, Enums.Sex sex) {
        SearchResultContainer item = new SearchResultContainer();
        item.uniqueId = id;
        item.title = title;
        item.sex = sex;
        item.stream = "https://models.example/streams/" + id;
        return item;
    }

    @Test
    public void failedDownloadShowsItsDialogAndTheQueueGoesOn() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BDHUtilities.pushToDownloadQueue(model("no-such-model-male", "Missing", Enums.Sex.MALE), activity);
        BDHUtilities.executeDownloader();
        BDHUtilities.pushToDownloadQueue(model("head-neck-female", "Head and Neck", Enums.Sex.FEMALE), activity);
        BDHUtilities.executeDownloader();
        assertTrue(BDHUtilities.checkCurrentlyDownloading("head-neck-female"));

        waitFor(() -> BDHUtilities.getDownloadQueueCount() == 0);
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Download Failed", Shadows.shadowOf(failed).getTitle().toString());
        assertTrue(failed.isShowing());
        assertNotNull(bdhNativeLib.getMyHumanItemByTitle("Head and Neck", "female"));
    }
}
