/*
 * Static helpers for the app's search, model download and bundled asset database. DownloadType
 * ordinals select search URLs. SearchHumanHandler runs a search off the main thread and hands a
 * JSON array to a callback. ShareurlDownloadHandler chains such a search into the download queue,
 * unpacking results with unpackSearchResult. The queue is shared static state: pushToDownloadQueue
 * appends a downloader and counts the item, executeDownloader starts the head when it is alone,
 * and each completion calls processNextDownload, which drops the head and starts the next, with a
 * DOWNLOADER_UPDATE broadcast after each change. BDHDatabaseHelper picks a location for the SQLite
 * file and copies it from assets when it is absent.
 */
package com.fenvitia.humanAndroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;

import com.pelrivo.core.BDHStreamDownloader;
import com.pelrivo.core.Enums;
import com.pelrivo.model.SearchResultContainer;
import com.fenvitia.humanAndroid.services.SearchService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class BDHUtilities {

    public static HashMap<String, Integer> _userFavoriteMap = new HashMap<String, Integer>();

    /***************************************************************************************
     COMMON CONSTANTS USED FOR SDK & API SERVICES
     ***************************************************************************************/
    public static int dpToPixel(double dps, Activity activity) {
        // Converts density-independent units to pixels using the display density. For example, 10
        // dp at density 2.0 gives 20 px, and 1.5 dp at density 1.5 gives 2.25, which Math.round
        // turns into 2.
        float scale = activity.getResources().getDisplayMetrics().density;
        return (int) Math.round(dps * scale);
    }

    public static final int DEFAULT_BACKGROUND_COLOR = Color.parseColor("#000000");
    /**
     * Entry order must match the DownloadType constants BLOOD_HEART through MALE_REPRO, because
     * getDownloadTypeUrl indexes this array by ordinal minus BLOOD_HEART's ordinal. The 14 entries
     * cover ordinals 15 through 28.
     */
    public static String[] MEDLINE_CONDITIONS = {
            "Blood, Heart and Circulation",
            "Bones, Joints and Muscles",
            "Brain and Nerves",
            "Digestive System",
            "Ear, Nose and Throat",
            "Endocrine System",
            "Eyes and Vision",
            "Immune System",
            "Kidneys and Urinary System",
            "Lungs and Breathing",
            "Mouth and Teeth",
            "Skin, Hair and Nails",
            "Female Reproductive System",
            "Male Reproductive System",
    };

    /**
     * These are passed around as int ordinals, so reordering or inserting constants changes which
     * URL each int selects, including the hard-coded case numbers in getDownloadTypeUrl.
     */
    public enum DownloadType {
        ANATOMY_REGION,
        ANATOMY_SYSTEM,
        PRIVATE_BOOKMARK,
        PUBLIC_BOOKMARKS,
        CONDITIONS,
        USER_FAVORITE,
        ANIMATED_CONDITIONS,
        ANIMATED_ANATOMY,
        TOURS_ANATOMY,
        TOURS_CONDITIONS,
        FEATURED_ANATOMY,
        FEATURED_CONDITIONS,
        ANATOMY_CROSS_SECTION,
        ANATOMY_PREMIUM,
        CONDITIONS_CANCERS,
        BLOOD_HEART,
        BONES_JOINT,
        BRAIN_NERVES,
        DIGESTIVE_SYSTEM,
        EAR_NOSE,
        ENDOCRINE_SYSTEM,
        EYES_VISION,
        IMMUNE_SYSTEM,
        KIDNEY_URINARY,
        LUNGS_BREATHING,
        MOUTH_TEETH,
        SKIN_HEAR,
        FEMALE_REPRO,
        MALE_REPRO,
        ANATOMY,
        BOOKMARK_SHARE,
        GROUP_BOOKMARKS;

        public static DownloadType getIntValue(int i) {
            // Inverse of ordinal(); an index outside 0 to 31 throws
            // ArrayIndexOutOfBoundsException.
            return DownloadType.values()[i];
        }

        public static boolean isMedline(int i) {
            // True only for ordinals 15 through 28 inclusive, the block whose URLs are built from
            // MEDLINE_CONDITIONS.
            if ((i >= BLOOD_HEART.ordinal()) && (i <= MALE_REPRO.ordinal())) {
                return true;
            }
            return false;
        }

        /**
         * Cases 0 to 14 follow the enum order, 29 is ANATOMY and 31 is GROUP_BOOKMARKS. Any other
         * value outside the 15 to 28 block, such as 30 for BOOKMARK_SHARE or a negative number,
         * returns the empty string.
         */
        public static String getDownloadTypeUrl(int i) {
            String _url = "";
            switch (i) {
                case 0:
                    _url = "https://models.example/search/anatomy/regional?q=";
                    break;
                case 1:
                    _url = "https://models.example/search/anatomy/system?q=";
                    break;
                case 2:
                    _url = "https://models.example/search/bookmarks/private?q=";
                    break;
                case 3:
                    _url = "https://models.example/search/bookmarks/public?q=";
                    break;
                case 4:
                    _url = "https://models.example/search/conditions?q=";
                    break;
                case 5:
                    _url = "https://models.example/ws/user/favorite";
                    break;
                case 6: //Animated Conditions
                    _url = "https://models.example/search/conditions?q=animated";
                    break;
                case 7: //Animated Anatomy
                    _url = "https://models.example/search/anatomy?q=animated";
                    break;
                case 8: //Tours Anatomy
                    _url = "https://models.example/search/anatomy?q=tour";
                    break;
                case 9: //Tours Conditions
                    _url = "https://models.example/search/conditions?q=tour";
                    break;
                case 10: //Featured Anatomy
                    _url = "https://models.example/search/anatomy/featured";
                    break;
                case 11: //Featured Conditions
                    _url = "https://models.example/search/conditions?q=featured+condition";
                    break;
                case 12: //Cross-Section
                    _url = "https://models.example/search/anatomy?q=cross+section";
                    break;
                case 13: //Premium
                    _url = "https://models.example/search/anatomy?q=premium";
                    break;
                case 14: //Cancers
                    _url = "https://models.example/search/conditions?q=cancer";
                    break;
                case 31:
                    _url = "https://models.example/search/bookmarks/private?q=";
                    break;
                case 29: //Generic Anatomy Search
                    _url = "https://models.example/search/anatomy?q=";
                    break;
                default:
                    if (isMedline(i)) {
                        // Example: 17 (BRAIN_NERVES) minus 15 gives index 2, "Brain and Nerves",
                        // which becomes "Brain+and+Nerves" and replaces the @A_2 placeholder.
                        int _medlineIndex = i - BLOOD_HEART.ordinal();
                        String _medlineName = MEDLINE_CONDITIONS[_medlineIndex];
                        _medlineName = _medlineName.replaceAll(" ", "+");
                        _url = "https://models.example/search/conditions?s=@A_1&m=@A_2";
                        _url = _url.replace("@A_2", _medlineName);
                    }
                    break;
            }
            return _url;
        }
    }


    /**
     * Maps a stored setting to a named color through Color.parseColor: 0 is black, 1 is white and
     * 2 is gray. Any other value, for example -1 or 3, leaves _color empty and falls back to
     * DEFAULT_BACKGROUND_COLOR.
     */
    public static int getBackgroundColor(int _savedBackground) {

        String _color = "";
        switch (_savedBackground) {
            case 0:
                _color = "black";
                break;
            case 1:
                _color = "white";
                break;
            case 2:
                _color = "gray";
                break;
        }
        if (!_color.equals(""))
            return Color.parseColor(_color);

        return DEFAULT_BACKGROUND_COLOR;
    }

    public static void executeDownloader() {
        // The download is started here only when it is the sole entry, meaning the queue was empty
        // before the latest push. With more entries, starting is left to processNextDownload,
        // which runs the new head after each completion.
        if (_queuedDownloads.size() == 1) {
            _queuedDownloads.get(0).run();
        }
    }

    /**
     * Called from each downloader's completion or error callback, set in pushToDownloadQueue, and
     * it treats the head of the queue as the download that just finished. The broadcast is sent
     * even when the queue was already empty, and it needs _context from an earlier push.
     */
    public static void processNextDownload() {
        if (_queuedDownloads.size() > 0) {
            // The key stays while another copy of the item is still queued.
            String finished = _queuedDownloads.get(0).getDownloaderId();
            // Example: an item pushed twice has a count of 2. The first completion lowers it to 1
            // and the second removes the key, so checkCurrentlyDownloading stays true until both
            // copies are done.
            if (_itemDownloads.containsKey(finished) && _itemDownloads.get(finished) > 1)
                _itemDownloads.put(finished, _itemDownloads.get(finished) - 1);
            else
                _itemDownloads.remove(finished);
            // Removing the head before running the next keeps index 0 pointing at the download
            // about to start.
            _queuedDownloads.remove(0);
        }
        // Sent after the list and the count map change, so a listener calling
        // getDownloadQueueCount already sees the removal.
        Intent intent = new Intent(Config.BDHBroadcastChannels.DOWNLOADER_UPDATE.name());
        LocalBroadcastManager.getInstance(_context).sendBroadcast(intent);
        if (_queuedDownloads.size() > 0) {
            _queuedDownloads.get(0).run();
        }
    }

    public interface OnStreamDownloaderComplete {
        void streamDownloaderCompleteCallback();
    }

    /**
     * Only queues and announces the item. Starting it is the caller's job through
     * executeDownloader, as ShareurlDownloadHandler does right after pushing.
     */
    public static void pushToDownloadQueue(SearchResultContainer item, Context ctx) {
        // Only the first context passed is kept, and it is used for broadcasts here and in
        // processNextDownload.
        if (_context == null) {
            _context = ctx;
        }
        BDHStreamDownloader downloader = new BDHStreamDownloader(item, ctx);
        // A finished download, failed or not, lets the next one in the queue run.
        com.pelrivo.util.BDHUtilities.OnStreamDownloaderComplete next = new com.pelrivo.util.BDHUtilities.OnStreamDownloaderComplete() {
            @Override
            public void streamDownloaderCompleteCallback() {
                processNextDownload();
            }
        };
        downloader.setStreamDownloaderCallback(next);
        downloader.setStreamErrorCallback(next);
        _queuedDownloads.add(downloader);
        // The value counts the queued copies of the item; checkCurrentlyDownloading only asks
        // whether the key is present, and the last copy's completion removes it.
        _itemDownloads.put(item.uniqueId, _itemDownloads.containsKey(item.uniqueId) ? _itemDownloads.get(item.uniqueId) + 1 : 1);

        // Sent after both the list and the count map are updated, so a listener reading
        // getDownloadQueueCount or checkCurrentlyDownloading sees this item.
        Intent intent = new Intent(Config.BDHBroadcastChannels.DOWNLOADER_UPDATE.name());
        LocalBroadcastManager.getInstance(_context).sendBroadcast(intent);
    }

    /**
     * True from an item's first push until processNextDownload handles its last queued copy.
     */
    public static boolean checkCurrentlyDownloading(String _itemId) {
        return _itemDownloads.containsKey(_itemId);
    }

    public static int getDownloadQueueCount() {
        return _queuedDownloads.size();
    }


    /**
     * Shared by all callers. Entries are appended by pushToDownloadQueue and removed from the
     * front only by processNextDownload.
     */
    public static ArrayList<BDHStreamDownloader> _queuedDownloads = new ArrayList<BDHStreamDownloader>();
    /**
     * Maps an item's uniqueId to the number of its copies in _queuedDownloads.
     */
    public static HashMap<String, Integer> _itemDownloads = new HashMap<String, Integer>();
    /**
     * Null until the first pushToDownloadQueue.
     */
    private static Context _context = null;

    public interface OnDrawUpdateCallback {
        void drawUpdateCallback();
    }


    /***********************************************************************************
     * BDH SQLiteDatabase helper class
     ***********************************************************************************/

    public static class BDHDatabaseHelper extends SQLiteOpenHelper {
        /**
         * Set once in the constructor; getDBPath, checkDatabase and copyDatabase all read this
         * directory.
         */
        private String DB_PATH = "";
        private static final String DB_NAME = "BDHAssets.sqlite3";

        private Context _bdhContext;

        public BDHDatabaseHelper(Context context) {
            super(context, DB_NAME, null, 1);
            _bdhContext = context;

            // The legacy directory wins only when it has the file and the files-directory location
            // has none. Examples: legacy present and fresh absent gives legacy; both present gives
            // fresh; neither present gives fresh, and shouldCopy then returns true.
            String LEGACY_DB_PATH = "/data/data/" + context.getPackageName() + "/databases";
            String FRESH_DB_PATH = _bdhContext.getFilesDir().getPath() + "/AssetDatabase";
            File checkLegacyDb = new File(LEGACY_DB_PATH + "/" + DB_NAME);
            File freshDB = new File(FRESH_DB_PATH + "/" + DB_NAME);
            if (checkLegacyDb.exists() && !freshDB.exists()) {
                DB_PATH = LEGACY_DB_PATH;
                Log.i("BDH", "Legacy DB found " + LEGACY_DB_PATH);
            } else {
                DB_PATH = FRESH_DB_PATH;
            }
            Log.i("BDH", "Path: " + DB_PATH);
        }

        /**
         * No tables are built here; the schema and data come from the bundled asset that
         * copyDatabase writes.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }

        /**
         * copyDatabase overwrites any file at getDBPath, so calling this when shouldCopy is false
         * replaces the existing database.
         */
        public void beginCopy() {
            copyDatabase();
        }

        public String getDBPath() {
            return DB_PATH + "/" + DB_NAME;
        }

        /**
         * True when no file exists at getDBPath(), for example on first run or after a failed copy
         * deleted its partial output.
         */
        public boolean shouldCopy() {
            return !checkDatabase();
        }

        /**
         * Checks only that the file exists, not its size or contents; a failed copy deletes what
         * it wrote.
         */
        private boolean checkDatabase() {
            boolean exists = false;
            try {
                File dbfile = new File(getDBPath());
                exists = dbfile.exists();
            } catch (SQLiteException e) {
                Log.i("BDH", "BDHSqlite doesn't exist");
            }
            return exists;
        }

        private void copyDatabase() {
            InputStream myinput = null;
            OutputStream myoutput = null;
            try {
                // Opens the helper's own database named DB_NAME in the app's default database
                // location, creating it if absent. That location need not be DB_PATH, which is
                // written separately below.
                getReadableDatabase();
                myinput = _bdhContext.getAssets().open(DB_NAME);
                // available() is only an estimate of the readable bytes and is only logged; the
                // copy loop does not depend on it.
                Log.i("BDH", "DB size: " + myinput.available());
                File createFolder = new File(DB_PATH);
                // The files-directory path uses a subfolder that may not exist yet. If mkdirs
                // fails, the FileOutputStream constructor throws and the catch block runs.
                if (!createFolder.exists()) {
                    boolean success = createFolder.mkdirs();
                    Log.i("BDH", "Create asset DB::: " + success + " " + DB_PATH);
                }
                String fullPath = DB_PATH + "/" + DB_NAME;
                File createOutFile = new File(fullPath);
                myoutput = new FileOutputStream(createOutFile);
                byte[] buffer = new byte[1024];
                int length;
                // read() returns -1 at end of stream; the loop also stops on a 0-byte read. If an
                // exception is thrown, the streams are closed, the partial copy is deleted and
                // copyCompleteCallback is not called.
                while ((length = myinput.read(buffer)) > 0) {
                    myoutput.write(buffer, 0, length);
                }
                // Streams are closed here only on the success path; the catch block closes them on
                // failure.
                myoutput.flush();
                myoutput.close();
                myinput.close();
                Log.i("BDH", "SUCCESS: BDHAsset.sqlite3 copied");
                copyCompleteCallback();
            } catch(IOException e) {
                Log.i("BDH", "FAILURE: Unable to copy BDHAsset.sqlite3" + e);
                try {
                    if (myoutput != null) myoutput.close();
                    if (myinput != null) myinput.close();
                } catch (IOException closeError) {}
                // Deleting only when the output stream was opened leaves an existing file at
                // getDBPath untouched if the failure came earlier, such as while opening the
                // asset.
                if (myoutput != null) new File(getDBPath()).delete();
            }
        }

        /**
         * Called only after a complete copy, once both streams are closed. It does nothing here,
         * so overriding it is how a subclass learns the copy finished.
         */
        public void copyCompleteCallback() { }
    }



    /****************************************************************************************
                                            BITLY
     *****************************************************************************************/

    public interface OnBitlyShortenCallback {
        void bitlyShortenCallback(String _longUrl);
    }


    /****************************************************************************************
                                            FAVORITES
     *****************************************************************************************/

    public interface OnFavoriteItemCompleteCallback {
        void favoriteItemCallback(View _favoriteButton, boolean _isFavorite, boolean _isSuccess);
    }



    /*******************************************************************************
                                  SEARCH CONTAINER HANDLER CLASS
     *******************************************************************************/

    public interface OnSearchComplete {
        void searchCompleteCallback(JSONArray response, boolean isSuccess);
    }


    /**
     * One-shot task: set the callback, then call execute with the search URL as the first
     * parameter. doInBackground fetches the body off the main thread, and onPostExecute turns it
     * into a JSONArray on the main thread before calling back.
     */
    public static class SearchHumanHandler extends AsyncTask<String, String, String> {
        String uid;
        DownloadType _downloadType;
        public SearchHumanHandler(String _uid, DownloadType _type) {
            uid = _uid;
            _downloadType = _type;
        }

        OnSearchComplete callback;
        /**
         * Written in doInBackground and cleared again in onPostExecute when parsing fails. The
         * callback therefore gets false if the request threw, the status was unsuccessful, or the
         * body did not parse.
         */
        boolean searchSuccess;

        public void setOnSearchCompleteCallback(OnSearchComplete _callback) {
            callback = _callback;
        }

        @Override
        protected String doInBackground(String... param) {
            searchSuccess = false;
            String responseString = null;
            try {
                String url = param[0];
                // execute() runs the request synchronously on this background thread. Any
                // exception is swallowed and leaves the result null; onPostExecute then fails to
                // parse it, so the callback sees false.
                Response<ResponseBody> response = SearchService.SERVICE_INTERFACE.searchRaw(uid, url).execute();
                searchSuccess = response.isSuccessful();
                if (searchSuccess) {
                    responseString = response.body().string();
                }
            } catch (IOException e) {
            } catch (Exception e) {

            }
            return responseString;
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Starts as an empty array so the callback always receives a non-null array, even
            // after a failure.
            JSONArray _resultArray = new JSONArray();
            try {
                JSONObject resultsJson = new JSONObject(result);
                if (_downloadType == DownloadType.USER_FAVORITE || _downloadType == DownloadType.BOOKMARK_SHARE) {
                    // these responses are keyed objects rather than a "results" array
                    Iterator<String> keys = resultsJson.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // Only values that are JSON objects are kept. For example,
                        // {"a":{...},"count":2} yields a one-element array. Order follows the
                        // object's key iteration, which the code does not sort.
                        if (resultsJson.get(key) instanceof JSONObject) {
                            _resultArray.put(resultsJson.get(key));
                        }
                    }
                } else {
                    // Every other type must have a "results" array. If the key is missing it
                    // throws, leaving the empty array and setting searchSuccess to false.
                    _resultArray = resultsJson.getJSONArray("results");
                }
            } catch (JSONException e) {
                Log.i("BDH", "Invalid BDH Search response JSON");
                searchSuccess = false;
            } catch (Exception e) {
                searchSuccess = false;
            }
            // Without a callback the result is dropped.
            if (callback != null) {
                callback.searchCompleteCallback(_resultArray, searchSuccess);
            }
        }
    }


    /**************************************************************************************************
     ERROR HANDLING HELPERS
     **************************************************************************************************/
    public static String extractErrorMessage(Response<ResponseBody> response) {
        // Reads the error body, using the empty string when it is absent or unreadable, and hands
        // it to the string overload.
        String errorJSON = "";
        try {
            if (response.errorBody() != null) {
                errorJSON = response.errorBody().string();
            }
        } catch (Exception e) {}
        return extractErrorMessage(errorJSON);
    }

    /**
     * Expects a body shaped like {"error":{"message":"Bad token"}}, which gives "Bad token". Null,
     * empty or malformed input, or a missing "error" or "message", all give "".
     */
    public static String extractErrorMessage(String errorJSON) {
        String errorMessage = "";
        if (errorJSON != null && !errorJSON.equals("")) {
            try {
                JSONObject rootObject = new JSONObject(errorJSON);
                JSONObject errorObject = rootObject.getJSONObject("error");
                errorMessage = errorObject.getString("message");
            } catch (Exception e) {
                errorMessage = "";
            }
        }
        return errorMessage;
    }


    /**
     * Anything but MALE, including null, gives "female".
     */
    public static String getGenderString(Enums.Sex sex) {
        return (sex == Enums.Sex.MALE)?"male":"female";
    }

    /**
     * Case-insensitive, so "Male" or "MALE" give MALE; every other string gives FEMALE.
     */
    public static Enums.Sex getGender(String sexName) {
        return (sexName.toLowerCase().equals("male"))? Enums.Sex.MALE:Enums.Sex.FEMALE;
    }



    /**
     * Resolves a shared link to a model: it searches by the share's category, picks the matching
     * result and queues it for download.
     */
    public static class ShareurlDownloadHandler {
        String title, category, sex, bookmarkUrl, uniqueId, uid;
        Context context;
        DownloadType type;
        public ShareurlDownloadHandler(Context ctx, String _title, String _category, String _sex, String _bookmarkUrl, String _id, String _uid) {
            context = ctx;
            title = _title;
            category = _category;
            sex = _sex;
            bookmarkUrl = _bookmarkUrl;
            uniqueId = _id;
            uid = _uid;
        }

        public void performShareDownload() {
            String searchurl = "";
            type = DownloadType.ANATOMY;
            // Example: category "anatomy", title "Heart Valve" and sex "male" give an anatomy
            // query of Heart+Valve+male. For "bookmark" the given URL is used as is.
            if (category.equals("condition")) {
                //conditions search
                type = DownloadType.CONDITIONS;
                searchurl = "https://models.example/search/conditions?q=" + title.replaceAll(" ", "+") + "+" + sex;
            } else if (category.equals("anatomy")) {
                type = DownloadType.ANATOMY;
                searchurl = "https://models.example/search/anatomy?q=" + title.replaceAll(" ", "+") + "+" + sex;
            } else if (category.equals("bookmark")) {
                type = DownloadType.BOOKMARK_SHARE;
                searchurl = bookmarkUrl;
            }
            // The type decides how onPostExecute reads the response and how extractSearchResult
            // picks a result.
            SearchHumanHandler search = new SearchHumanHandler(uid, type);
            search.setOnSearchCompleteCallback(new OnSearchComplete() {
                @Override
                public void searchCompleteCallback(JSONArray response, boolean isSuccess) {
                    // Only a failed search shows the dialog; a successful search with no matching
                    // result does nothing.
                    if (!isSuccess) {
                        Log.i("BDH", "Unable to search for share model: " + title);
                        failure();
                    } else {
                        SearchResultContainer found = extractSearchResult(response);
                        if (found != null) {
                            Log.i("BDH", "Share model found: " + found.uniqueId);
                            // Push, then execute: the new download starts at once only if the
                            // queue was empty before it.
                            BDHUtilities.pushToDownloadQueue(found, context);
                            BDHUtilities.executeDownloader();
                        }
                    }
                }
            });

            // The search runs asynchronously, so the log line below can print before the search
            // finishes. The callback fires later on the main thread.
            search.execute(searchurl);
            Log.i("BDH", "Search share url= " + searchurl);
        }

        public void failure() {
            AlertDialog.Builder alert = new AlertDialog.Builder(context);
            alert.setTitle("Unable to download " + title);
            alert.setMessage("Share link broken or check your internet connection");
            alert.setPositiveButton("OK", null);
            alert.show();
        }



        /**
         * A bookmark share takes the first entry as is; other types return the first entry whose
         * id equals uniqueId. A JSONException, such as an entry without a numeric cost, ends the
         * scan and returns null even if a later entry would match. An empty array also gives null.
         */
        private SearchResultContainer extractSearchResult(JSONArray response) {
            try {
                for (int ii=0; ii<response.length(); ++ii) {
                    JSONObject each = response.getJSONObject(ii);
                    SearchResultContainer eachResult = unpackSearchResult(each);

                    if (type == DownloadType.BOOKMARK_SHARE) {
                        return eachResult;
                    } else {
                        if (eachResult.uniqueId.equals(uniqueId)) {
                            return eachResult;
                        }
                    }
                }
            } catch (JSONException e) {
            }
            return null;
        }
    }

    /**
     * One search result as the app keeps it. Throws JSONException when "cost" is missing or not
     * numeric.
     */
    public static SearchResultContainer unpackSearchResult(JSONObject each) throws JSONException {
        // Each string field falls back to "" when its key is missing, through unpackString.
        SearchResultContainer eachResult = new SearchResultContainer();
        eachResult.title = BDHUtilities.unpackString(each, "title");
        // Exact, case-sensitive match, unlike getGender, so "Male" gives FEMALE here.
        if (BDHUtilities.unpackString(each, "sex").equals("male")) {
            eachResult.sex = Enums.Sex.MALE;
        } else {
            eachResult.sex = Enums.Sex.FEMALE;
        }
        eachResult.description = BDHUtilities.unpackString(each, "description");
        eachResult.author = BDHUtilities.unpackString(each, "author");
        eachResult.category = BDHUtilities.unpackString(each, "category");
        // Response paths are joined to the site origin, so a missing embed_url leaves just the
        // origin.
        eachResult.embedded = "https://models.example" + BDHUtilities.unpackString(each, "embed_url");
        eachResult.share = "https://models.example" + BDHUtilities.unpackString(each, "share_url");
        eachResult.stream = "https://models.example" + BDHUtilities.unpackString(each, "stream_url");
        eachResult.create_date_time = BDHUtilities.unpackString(each, "create_date_time");
        eachResult.uniqueId = BDHUtilities.unpackString(each, "id");
        // The only field here that can throw; the double is narrowed to float.
        eachResult.price = (float)each.getDouble("cost");
        return eachResult;
    }

    /**
     * Turns a missing key into "" instead of a JSONException, so string fields never make
     * unpackSearchResult fail.
     */
    public static String unpackString(JSONObject _json, String _key) {
        String _unpack = "";
        try {
            _unpack = _json.getString(_key);
        } catch (JSONException e) {}
        return _unpack;
    }


}
