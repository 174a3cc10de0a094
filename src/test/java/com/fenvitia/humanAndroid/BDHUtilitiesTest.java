package com.fenvitia.humanAndroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import com.fenvitia.humanAndroid.BDHUtilities.DownloadType;
import com.pelrivo.core.DBHelper;
import com.pelrivo.services.ServiceManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Okio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import retrofit2.Response;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BDHUtilitiesTest {

    @Test
    public void downloadTypeUrlsFollowTheOrdinals() {
        // getDownloadTypeUrl takes an int, so each URL is tied to a constant's position;
        // reordering the enum constants moves the URLs with them.
        assertEquals("https://models.example/search/anatomy/regional?q=",
                DownloadType.getDownloadTypeUrl(DownloadType.ANATOMY_REGION.ordinal()));
        assertEquals("https://models.example/search/anatomy?q=",
                DownloadType.getDownloadTypeUrl(DownloadType.ANATOMY.ordinal()));
        assertEquals("https://models.example/search/bookmarks/private?q=",
                DownloadType.getDownloadTypeUrl(DownloadType.GROUP_BOOKMARKS.ordinal()));
        // A type with no search URL yields an empty string, not null.
        assertEquals("", DownloadType.getDownloadTypeUrl(DownloadType.BOOKMARK_SHARE.ordinal()));
    }

    @Test
    public void medlineTypesMapOntoTheConditionNamesInOrder() {
        // isMedline also takes the ordinal: true for BLOOD_HEART and MALE_REPRO, false for
        // CONDITIONS_CANCERS and ANATOMY.
        assertFalse(DownloadType.isMedline(DownloadType.CONDITIONS_CANCERS.ordinal()));
        assertTrue(DownloadType.isMedline(DownloadType.BLOOD_HEART.ordinal()));
        assertTrue(DownloadType.isMedline(DownloadType.MALE_REPRO.ordinal()));
        assertFalse(DownloadType.isMedline(DownloadType.ANATOMY.ordinal()));
        // Medline types share one conditions URL and differ only in m=, the condition name with
        // '+' for each space.
        assertEquals("https://models.example/search/conditions?s=@A_1&m=Brain+and+Nerves",
                DownloadType.getDownloadTypeUrl(DownloadType.BRAIN_NERVES.ordinal()));
        assertEquals("https://models.example/search/conditions?s=@A_1&m=Male+Reproductive+System",
                DownloadType.getDownloadTypeUrl(DownloadType.MALE_REPRO.ordinal()));
    }

    @Test
    public void errorMessageComesFromTheErrorBodyOrIsEmpty() {
        // Response.error puts this JSON in the error body; the message is read from error.message.
        Response<ResponseBody> failed = Response.error(400, ResponseBody.create(
                MediaType.parse("application/json"), "{\"error\":{\"message\":\"Email taken\"}}"));
        assertEquals("Email taken", BDHUtilities.extractErrorMessage(failed));
        // Without an error key, on text that is not JSON, and on null, the result is an empty
        // string, not an exception.
        assertEquals("", BDHUtilities.extractErrorMessage("{\"message\":\"no error key\"}"));
        assertEquals("", BDHUtilities.extractErrorMessage("not json"));
        // The cast selects the String overload, since a bare null would match the Response one
        // too.
        assertEquals("", BDHUtilities.extractErrorMessage((String) null));
    }

    @Test
    public void aShareLinkWhoseSearchFailsAlertsTheUser() throws Exception {
        StandInServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new BDHUtilities.ShareurlDownloadHandler(activity, "Lungs", "bookmark", "female",
                "https://models.example/no-such-bookmark", "", "").performShareDownload();
        // The alert is shown only after the background search posts back, so the main looper is
        // idled until it exists.
        BrowseNavigationTest.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Unable to download Lungs", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    /** 3000 bytes, then the read breaks off as a dropped connection or a failing disk would. */
    static InputStream breaksOff() {
        return new InputStream() {
            int left = 3000;

            @Override
            public int read() throws IOException {
                // Post-decrement: reads 1 to 3000 return 'x', read 3001 and every later one
                // throws.
                if (left-- <= 0) throw new IOException("broken off");
                return 'x';
            }
        };
    }

    @Test
    public void streamReadThatBreaksOffIsPublishedAsAFailure() {
        // With a context the body goes through a temp file; without one, through memory.
        for (Context ctx : new Context[]{RuntimeEnvironment.getApplication(), null}) {
            List<String> published = new ArrayList<>();
            // Null media type and length -1 leave the size unknown, so nothing can be sized from
            // the header.
            new ServiceManager.AbstractStreamHandler(ctx) {
                @Override
                public void publishResponse(byte[] response, boolean success) {
                    published.add(response.length + " " + success);
                }
            }.onResponse(null, Response.success(ResponseBody.create(null, -1, Okio.buffer(Okio.source(breaksOff())))));
            // One call, zero bytes, failure: the 3000 bytes read before the break are not passed
            // on, on either path.
            assertEquals("[0 false]", published.toString());
        }
    }

    @Test
    public void assetCopyThatBreaksOffLeavesTheDatabaseToCopy() {
        DBHelper helper = new DBHelper(RuntimeEnvironment.getApplication());
        helper.beginCopy(breaksOff());
        // A copy that breaks off must not count as done; shouldCopy() still reports a copy is
        // needed.
        assertTrue(helper.shouldCopy());
    }
}
