/*
 * Manages a prebuilt SQLite database that is copied from the app's assets into app storage and
 * then opened read-only. The constructor picks the folder once: the legacy databases folder only
 * when the file exists there and not in the files-dir folder, otherwise the files-dir folder. The
 * expected order is shouldCopy(), then beginCopy(), then getDB(), because getDB() opens the file
 * directly and never copies it. copyCompleteCallback() is a hook that subclasses override to act
 * after a complete copy.
 */
package com.pelrivo.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class DBHelper extends SQLiteOpenHelper {
    /**
     * One name for the bundled asset, the copied file, and the database SQLiteOpenHelper manages.
     */
    private static final String DB_NAME = "BDHAssets.sqlite3";
    private String DB_PATH;
    private Context _bdhContext;

    public DBHelper(Context context) {
        // Version 1 with empty onCreate and onUpgrade, so the tables come from the copied file and
        // not from the helper.
        super(context, DB_NAME, null, 1);
        DB_PATH = "";
        _bdhContext = context;
        String LEGACY_DB_PATH = "/data/data/"+context.getPackageName()+"/databases";
        String FRESH_DB_PATH  = _bdhContext.getFilesDir().getPath() + "/AssetDatabase";
        File checkLegacyDb = new File(LEGACY_DB_PATH + "/" + DB_NAME);
        File freshDB = new File(FRESH_DB_PATH + "/" + DB_NAME);
        // Legacy file present and no fresh file gives the legacy folder; both present, or no
        // legacy file, gives the fresh folder.
        if (checkLegacyDb.exists() && freshDB.exists()==false) {
            DB_PATH = LEGACY_DB_PATH;
            Log.i("BDH","Legacy DB found " + LEGACY_DB_PATH);
        } else {
            DB_PATH = FRESH_DB_PATH;
        }
        Log.i("BDH","Path: " + DB_PATH);
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    public void beginCopy() {
        this.copyDatabase();
    }

    /**
     * The given stream is closed by the copy whether it succeeds or fails.
     */
    public void beginCopy(InputStream myinput) {
        this.copyDatabase(myinput);
    }


    public String getDBPath() {
        return DB_PATH + "/" + DB_NAME;
    }

    /**
     * Checks only that the file exists; a failed copy removes its partial file.
     */
    public boolean shouldCopy() {
        boolean dbExist = checkDatabase();
        return !dbExist;
    }

    /**
     * Opens the file directly in read-only mode; opening fails if nothing has been copied yet.
     */
    public SQLiteDatabase getDB() {
        String dbPath = getDBPath();
        File databaseFile = new File(dbPath);
        return SQLiteDatabase.openDatabase(databaseFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
    }


    private boolean checkDatabase() {
        boolean checkDB = false;
        try {
            File dbfile = new File(getDBPath());
            checkDB = dbfile.exists();
        }
        catch(SQLiteException e) {
            //do nothing - database does not exist
            Log.i("BDH", "BDHSqlite doesn't exist");
        }
        return checkDB;
    }

    private void copyDatabase() {
        try {
            // Opening the helper's database first creates it at the platform's default database
            // location if absent; the copy then writes to DB_PATH.
            this.getReadableDatabase();
            InputStream myinput = _bdhContext.getAssets().open(DB_NAME);
            copyDatabase(myinput);
        }
        catch (SQLiteException e) {
            Log.i("BDH","FAILURE: Unable to open database" + e);
        }
        catch (Exception e) {
            Log.i("BDH","FAILURE: Unable to copy BDHAsset.sqlite3" + e);
        }
    }

    private void copyDatabase(InputStream myinput) {
        OutputStream myoutput = null;
        try {
            Log.i("BDH", "DB size: " + myinput.available());
            // The files-dir folder may not exist yet, so it is created before writing.
            File createFolder = new File(DB_PATH);
            if (createFolder.exists() == false) {
                boolean success = createFolder.mkdirs();
                Log.i("BDH", "Create asset DB::: " + success + " " + DB_PATH);
            }
            String fullPath = DB_PATH + "/" + DB_NAME;
            File createOutFile = new File(fullPath);
            myoutput = new FileOutputStream(createOutFile);
            byte[] buffer = new byte[1024];
            int length;
            // Copies in 1 KB chunks until read returns -1 at the end of the stream.
            while ((length = myinput.read(buffer))>0) {
                myoutput.write(buffer, 0, length);
            }
            myoutput.flush();
            myoutput.close();
            myinput.close();
            Log.i("BDH","SUCCESS: BDHAsset.sqlite3 copied");
            // Runs only after a complete copy with the streams closed; any exception skips it.
            this.copyCompleteCallback();
        }
        catch (Exception e) {
            Log.i("BDH","FAILURE: Unable to copy BDHAsset.sqlite3" + e);
            try {
                myinput.close();
                if (myoutput != null) myoutput.close();
            } catch (Exception closeError) {
            }
            // The partial copy is removed, so shouldCopy() reports the database as missing again.
            if (myoutput != null) new File(getDBPath()).delete();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Runs on the thread that did the copy.
     */
    public void copyCompleteCallback()
    {
        /*
          Override for post copy handling.
         */
    }
}
