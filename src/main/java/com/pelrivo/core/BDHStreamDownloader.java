/*
 * Downloads a stored stream and then the textures it lists, saves them through the native library,
 * and reports the outcome to the caller's callbacks. run() starts an AsyncTask for the stream. Its
 * completion handler asks the native library for the texture paths and starts one task per path in
 * a single loop. Each texture completion stores its bytes and decrements the shared pending count;
 * at zero the bookmark row is written with the stream bytes and the success callback fires. A
 * failed stream instead shows a dialog while the context is alive, then fires the error callback.
 */
package com.pelrivo.core;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;

import bdh.Common.bdhNativeLib;

import com.pelrivo.model.SearchResultContainer;
import com.pelrivo.util.BDHUtilities;
import com.pelrivo.util.HLog;
import com.pelrivo.util.HttpUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;

public class BDHStreamDownloader {
    /**
     * This downloader's count of textures still pending.
     */
    int textureCount = 0;
    /**
     * Texture paths from the native library; the index each texture task reports is a position in
     * this list, used to look up the bare path for logging and for the stored row.
     */
    private List<String> _textureUrlList;
    /**
     * Byte length of the stream as reported by its task, kept until the bookmark row is written.
     */
    private double _currentStreamSize;
    /**
     * Stream bytes held from stream completion until the bookmark row is written, then released.
     */
    private byte[] _streamByteArray;
    /**
     * Metadata of the download; supplies the stream URL, the title for logs and dialogs, and every
     * field of the bookmark row.
     */
    SearchResultContainer _currentDownload = null;
    /**
     * Each is called with no arguments when a download ends: success after the bookmark row is
     * stored, error after a stream failure; a null callback is skipped.
     */
    private BDHUtilities.OnStreamDownloaderComplete _successCallback, _errorCallback;
    /**
     * Held weakly so a pending download does not keep the context alive; getContext() can
     * therefore return null.
     */
    private final WeakReference<Context> ctxReference;

    /**
     * Receives the body bytes, their length, and whether a 200 response was read fully into
     * memory.
     */
    static public interface OnStreamDownloadComplete {
        void streamDownloadCompleteCallback(byte[] response, double streamSize, boolean success);
    }

    /**
     * Like the stream callback, plus the index given by setDownloadTypeTexture so the result can
     * be matched to its path.
     */
    static public interface OnTextureDownloadComplete {
        void textureDownloadCompleteCallback(byte[] response, double streamSize, boolean success, int textureIndex);
    }

    public BDHStreamDownloader(SearchResultContainer currentDownload, Context ctx) {
        _currentDownload = currentDownload;
        ctxReference = new WeakReference<>(ctx);
    }

    public void setStreamDownloaderCallback(BDHUtilities.OnStreamDownloaderComplete callback) {
        _successCallback = callback;
    }

    public void setStreamErrorCallback(BDHUtilities.OnStreamDownloaderComplete callback) {
        _errorCallback = callback;
    }

    /**
     * Returns at once; the outcome arrives later through the callbacks, from the onPostExecute of
     * the task that finishes last.
     */
    public void run() {
        _downloadStream();
    }

    public String getDownloaderId() {
        return _currentDownload.uniqueId;
    }

    public String getDownloaderTitle() {
        return _currentDownload.title;
    }

    private void _downloadStream() {
        // A new task is built for each call because an AsyncTask instance can be executed only
        // once.
        StreamDownloadHandler streamDownloadHandler = new StreamDownloadHandler(getContext());
        streamDownloadHandler.setStreamDownloadCompleteCallback(new BDHStreamDownloader.OnStreamDownloadComplete() {
            @Override
            public void streamDownloadCompleteCallback(byte[] response, double streamSize, boolean success) {
                _downloadStreamCompleteHandler(response, streamSize, success);
            }
        });
        // The stream URL is used as given, while texture paths get BASE_URL prefixed.
        streamDownloadHandler.execute(_currentDownload.stream);
    }

    private void _downloadStreamCompleteHandler(byte[] response, double streamSize, boolean success) {
        if (_currentDownload == null) {
            HLog.i("BDH", "Invalid download reference");
            _downloadFailureHandler();
            return;
        }

        // False covers a non-200 response, an I/O error, a failed read of the temp file, and a
        // task that found no context.
        if (success == false) {
            _downloadFailureHandler();
            return;
        }

        _streamByteArray = response;
        _currentStreamSize = streamSize;
        // The native library parses the stream bytes into texture paths; they are copied into a
        // list the failure handler can clear.
        _textureUrlList = new LinkedList<>(Arrays.asList(bdhNativeLib.getBookmarkTextureList(response, streamSize)));
        _downloadParallelTexture();
    }

    private void _downloadNextTexture() {
        // Do Nothing
    }

    private void _downloadParallelTexture() {
        // The list size doubles as the pending counter that each texture completion decrements.
        textureCount = _textureUrlList.size();
        // A stream with no textures is stored at once, with no texture tasks.
        if (textureCount == 0) {
            _downloadFinishedSuccess();
            return;
        }

        // All tasks start in this one pass and may finish in any order, which is why each carries
        // its own index.
        for (int i = 0; i < textureCount; i++) {
            StreamDownloadHandler textureDownloadHandler = new StreamDownloadHandler(getContext());
            textureDownloadHandler.setDownloadTypeTexture(i);
            textureDownloadHandler.setTextureDownloadCompleteCallback(new BDHStreamDownloader.OnTextureDownloadComplete() {
                @Override
                public void textureDownloadCompleteCallback(byte[] response, double streamSize, boolean success, int textureIndex) {
                    _downloadTextureCompleteHandler(response, streamSize, success, textureIndex);
                }
            });
            // The full URL is BASE_URL plus the listed path, while the list keeps the bare path
            // that later names the texture row.
            String finalTexUrl = Config.BASE_URL + _textureUrlList.get(i);
            textureDownloadHandler.execute(finalTexUrl);
        }
    }

    /**
     * A failed texture is only logged and still counts down, so the bookmark is stored even when
     * some textures are missing.
     */
    private void _downloadTextureCompleteHandler(byte[] response, double streamSize, boolean success, int textureIndex) {
        if (success == true) {
            // The texture row is keyed by the bare path, not the full URL.
            bdhNativeLib.insertOrUpdateTextureRow(_textureUrlList.get(textureIndex), response, (float) streamSize);
            HLog.i("BDH", "Downloaded: " + _textureUrlList.get(textureIndex));
        }
        else {
            HLog.i("BDH", "Downloaded FAILED: " + _textureUrlList.get(textureIndex));
        }

        // Runs on both outcomes: with 3 textures, the third completion takes the count from 1 to 0
        // and triggers the finish.
        this.textureCount--;
        if (this.textureCount <= 0) {
            _downloadFinishedSuccess();
        }
    }

    private void _downloadFinishedSuccess() {
        // Any value other than MALE, null included, is stored as "female".
        String sex = (_currentDownload.sex == Enums.Sex.MALE)?"male":"female";
        // Runs only after every texture task has reported, so the row is written after all stored
        // texture rows.
        bdhNativeLib.insertBookmarkRow(_currentDownload.title,
                sex,
                _currentDownload.stream,
                _currentDownload.share,
                _currentDownload.category,
                _streamByteArray,
                _currentDownload.description,
                _currentDownload.embedded,
                _currentStreamSize, 0,
                _currentDownload.create_date_time,
                _currentDownload.author,
                _currentDownload.price,
                _currentDownload.uniqueId,
                "anatomy");

        HLog.i("BDH", "Download Complete... " + _currentDownload.title);
        doToast("Download Complete");

        // The stream bytes are dropped only after the row is written, then the success callback
        // runs.
        _streamByteArray = null;
        _downloadPostFinished(true);
        System.gc();
    }

    private void doToast(String text) {
    }

    /**
     * The context is held weakly, so the dialog is only shown while the context is still alive;
     * the error callback fires either way.
     */
    private void _downloadFailureHandler() {
        // Still null when the stream itself failed, because the list is built only after a
        // successful stream.
        if (_textureUrlList != null)
            _textureUrlList.clear();
        _streamByteArray = null;

        Context ctx = getContext();
        if (ctx != null) {
            final AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
            alert.setTitle("Download Failed");
            alert.setMessage("Failed to download " + _currentDownload.title + ". Please check your internet connection and try again. ");
            alert.setPositiveButton("OK", null);
            alert.show();
            doToast("Failed to download");
        }

        _downloadPostFinished(false);
        System.gc();
    }

    /**
     * Routes to exactly one of the two callbacks.
     */
    private void _downloadPostFinished(boolean success) {
        if (success) {
            if (_successCallback != null)
                _successCallback.streamDownloaderCompleteCallback();
        }
        else {
            if (_errorCallback != null)
                _errorCallback.streamDownloaderCompleteCallback();
        }
        System.gc();
    }

    /**
     * Null once the referenced context has been collected.
     */
    private Context getContext() {return ctxReference != null ? ctxReference.get() : null;}

    /**
     * Method to handle Download Streams & Textures. If in download texture mode,
     * 'setTextureDownloadCompleteCallback' should be used instead of the stream callback
     */
    public static class StreamDownloadHandler extends AsyncTask<String, Void, byte[]> {
        OnStreamDownloadComplete streamCallback;
        OnTextureDownloadComplete textureCallback;
        /**
         * downloadSuccess is set on the worker thread in doInBackground and read in onPostExecute;
         * the mode flag chooses which callback fires.
         */
        boolean downloadSuccess, downloadTypeTexture = false, _texturePvrFormat = false;
        private final WeakReference<Context> ctxReference;
        /**
         * Returned unchanged through the texture callback.
         */
        int _textureIndex;

        public StreamDownloadHandler(Context ctx) {
            ctxReference = new WeakReference<>(ctx);
        }

        @Override
        protected byte[] doInBackground(String... uri) {
            // The empty array is the result on every failure path, so onPostExecute can always
            // read its length.
            byte[] finalByteArray = new byte[0], tmpByteArray;

            // Runs the transfer at normal thread priority.
            Thread.currentThread().setPriority(Thread.NORM_PRIORITY);

            Context ctx = null;
            if (ctxReference != null) ctx = ctxReference.get();
            // Without a context there is no cache directory; the task returns the empty array and
            // downloadSuccess keeps its default false.
            if (ctx != null) {
                downloadSuccess = false;
                try {
                    URL url = new URL(uri[0]);
                    HttpsURLConnection connection = HttpUtil.Manager.getSecureConnection(url);
                    connection.connect();
                    // Any other status yields an empty array with downloadSuccess false.
                    if (connection.getResponseCode() == HttpStatus.SC_OK) {
                        File tmpDir  = ctx.getCacheDir();
                        // The body is spooled to a temp file in the cache directory, then read
                        // back into one array sized to the file.
                        File tmpStreamFile = File.createTempFile("bdh", "tmp", tmpDir);
                        FileOutputStream buffer = new FileOutputStream(tmpStreamFile);
                        InputStream input = connection.getInputStream();
                        byte data[] = new byte[1024];
                        int nRead;
                        while ((nRead = input.read(data, 0, data.length)) != -1) {
                            buffer.write(data, 0, nRead);
                        }
                        buffer.flush();
                        buffer.close();
                        input.close();

                        FileInputStream fileInputStream = new FileInputStream(tmpStreamFile);
                        // The int cast limits a body to under 2 GB.
                        tmpByteArray = new byte[(int)tmpStreamFile.length()];
                        try {
                            fileInputStream.read(tmpByteArray);
                        } catch (FileNotFoundException e) {
                            HLog.i("BDH", "Error finding TMP file.");
                        } catch (IOException e) {
                            HLog.i("BDH", "Error reading TMP file.");
                            // Null marks a failed read and becomes an empty array with
                            // downloadSuccess false below.
                            tmpByteArray = null;
                        }
                        fileInputStream.close();
                        if (tmpStreamFile.exists()) {
                            tmpStreamFile.delete();
                        }
                        finalByteArray = tmpByteArray != null ? tmpByteArray : new byte[0];
                        // Success requires that the temp file was read back.
                        downloadSuccess = tmpByteArray != null;
                    } else {
                        finalByteArray = new byte[0];
                    }
                }
                catch (ClientProtocolException e) {
                    HLog.i("BDH", "Unable to connect to Human server ClientProtocolException ... " + e);
                }
                catch (IOException e) {
                    HLog.i("BDH", "Unable to connect to Human server IOException... " + e);
                } catch (Exception e) {
                }
            }
            return finalByteArray;
        }

        @Override
        protected void onPostExecute(byte[] response) {
            // The mode must be set before execute; a texture-mode task never calls the stream
            // callback.
            if (downloadTypeTexture) {
                if (textureCallback != null)
                    textureCallback.textureDownloadCompleteCallback(response, response.length, downloadSuccess, _textureIndex);
            } else {
                if (streamCallback != null)
                    streamCallback.streamDownloadCompleteCallback(response, response.length, downloadSuccess);
            }
            System.gc();
        }

        public void setStreamDownloadCompleteCallback(OnStreamDownloadComplete callback) {
            streamCallback = callback;
        }

        public void setTextureDownloadCompleteCallback(OnTextureDownloadComplete callback) {
            textureCallback = callback;
        }

        /**
         * Must be called before execute so onPostExecute reports through the texture callback with
         * this index.
         */
        public void setDownloadTypeTexture(int texIndex) {
            _textureIndex = texIndex;
            downloadTypeTexture = true;
        }

        public void setTextureTypePvrCcz() {
            _texturePvrFormat = true;
        }

    }
}
