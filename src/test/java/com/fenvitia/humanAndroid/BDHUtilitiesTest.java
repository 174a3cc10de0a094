package com.fenvitia.humanAndroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.fenvitia.humanAndroid.BDHUtilities.DownloadType;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import retrofit2.Response;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BDHUtilitiesTest {

    @Test
    public void downloadTypeUrlsFollowTheOrdinals() {
        assertEquals("https://models.example/search/anatomy/regional?q=",
                DownloadType.getDownloadTypeUrl(DownloadType.ANATOMY_REGION.ordinal()));
        assertEquals("https://models.example/search/anatomy?q=",
                DownloadType.getDownloadTypeUrl(DownloadType.ANATOMY.ordinal()));
        assertEquals("https://models.example/search/bookmarks/private?q=",
                DownloadType.getDownloadTypeUrl(DownloadType.GROUP_BOOKMARKS.ordinal()));
        assertEquals("", DownloadType.getDownloadTypeUrl(DownloadType.BOOKMARK_SHARE.ordinal()));
    }

    @Test
    public void medlineTypesMapOntoTheConditionNamesInOrder() {
        assertFalse(DownloadType.isMedline(DownloadType.CONDITIONS_CANCERS.ordinal()));
        assertTrue(DownloadType.isMedline(DownloadType.BLOOD_HEART.ordinal()));
        assertTrue(DownloadType.isMedline(DownloadType.MALE_REPRO.ordinal()));
        assertFalse(DownloadType.isMedline(DownloadType.ANATOMY.ordinal()));
        assertEquals("https://models.example/search/conditions?s=@A_1&m=Brain+and+Nerves",
                DownloadType.getDownloadTypeUrl(DownloadType.BRAIN_NERVES.ordinal()));
        assertEquals("https://models.example/search/conditions?s=@A_1&m=Male+Reproductive+System",
                DownloadType.getDownloadTypeUrl(DownloadType.MALE_REPRO.ordinal()));
    }

    @Test
    public void errorMessageComesFromTheErrorBodyOrIsEmpty() {
        Response<ResponseBody> failed = Response.error(400, ResponseBody.create(
                MediaType.parse("application/json"), "{\"error\":{\"message\":\"Email taken\"}}"));
        assertEquals("Email taken", BDHUtilities.extractErrorMessage(failed));
        assertEquals("", BDHUtilities.extractErrorMessage("{\"message\":\"no error key\"}"));
        assertEquals("", BDHUtilities.extractErrorMessage("not json"));
        assertEquals("", BDHUtilities.extractErrorMessage((String) null));
    }

    @Test
    public void aShareLinkWhoseSearchFailsAlertsTheUser() throws Exception {
        StandInServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new BDHUtilities.ShareurlDownloadHandler(activity, "Lungs", "bookmark", "female",
                "https://models.example/no-such-bookmark", "", "").performShareDownload();
        BrowseNavigationTest.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Unable to download Lungs", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }
}
