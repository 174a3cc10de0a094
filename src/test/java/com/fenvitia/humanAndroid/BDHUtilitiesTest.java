package com.fenvitia.humanAndroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenvitia.humanAndroid.BDHUtilities.DownloadType;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Response;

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
}
