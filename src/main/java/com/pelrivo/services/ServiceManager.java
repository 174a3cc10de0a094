/*
 * Builds the single Retrofit adapter that the service classes use to create their HTTP interfaces.
 * It also provides a callback base class that reads a raw response body into a byte array and
 * publishes it to subclasses. On Android API 16–19 the OkHttp client is given HttpUtil's
 * TLSSocketFactory, and it falls back to a default client if that setup throws. Byte bodies are
 * buffered through a temporary cache file when a Context is still reachable, otherwise in memory.
 */
package com.pelrivo.services;

import android.content.Context;
import android.os.Build;

import com.pelrivo.core.Config;
import com.pelrivo.util.HLog;
import com.pelrivo.util.HttpUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ServiceManager {
    /**
     * Retrofit rejects a base URL that does not end in "/", so the slash is appended here.
     */
    private static final String BASE_SERVICE_ENDPOINT = Config.BASE_URL + "/";
    /**
     * True only for API levels 16 through 19, the range that gets the custom socket factory.
     */
    private static final boolean IS_LEGACY_API_SUPPORT = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT;
    /**
     * Static fields initialise in declaration order, so this must stay below the two constants it
     * depends on. Moved above IS_LEGACY_API_SUPPORT, getHttpClient would read it as false.
     */
    private static final Retrofit SERVICE_ADAPTER = getServiceAdapter(BASE_SERVICE_ENDPOINT);

    public static final OkHttpClient getHttpClient() {
        // Any exception from the custom factory is swallowed, leaving client null so the default
        // builder below is used.
        OkHttpClient client = null;
        if(IS_LEGACY_API_SUPPORT) {
            try {
                client = new OkHttpClient.Builder()
                        .sslSocketFactory(new HttpUtil.TLSSocketFactory())
                        .build();
            }catch(Exception e) {

            }
        }

        if(client == null) {
            client = new OkHttpClient.Builder().build();
        }

        return client;
    }

    /**
     * Each call builds a new OkHttpClient, so adapters made here do not share connection pools
     * with SERVICE_ADAPTER.
     */
    public static final Retrofit getServiceAdapter(String endpointURL) {
        return new Retrofit.Builder()
                .baseUrl(endpointURL)
                .client(getHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * The cast is unchecked: T is inferred from the caller's assignment, and Retrofit.create only
     * accepts an interface.
     */
    public static <T> T createService(Class serviceClass) {
        return createService(SERVICE_ADAPTER, serviceClass);
    }

    public static <T> T createService(Retrofit serviceAdapter, Class serviceClass) {
        return (T)serviceAdapter.create(serviceClass);
    }

    /**
     * Retrofit callback that turns a response body into bytes and passes them to publishResponse.
     * Subclasses override publishResponse, or replace onResponse and onFailure entirely, as
     * ThumbnailService does. Retrofit on Android runs these callbacks on the main thread.
     */
    public static abstract class AbstractStreamHandler implements Callback<ResponseBody> {
        protected final static int BUFFER_SIZE = 4096;
        /**
         * Held weakly so a pending request does not keep an Activity alive. If the Context is
         * collected, reading falls back to memory.
         */
        private final WeakReference<Context> ctxReference;

        public AbstractStreamHandler() {
            // A null context means getContext always returns null, so this constructor always uses
            // the in-memory path.
            this(null);
        }
        public AbstractStreamHandler(Context ctx) {
            ctxReference = new WeakReference<>(ctx);
        }

        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            byte[] streamBytes = null;
            InputStream inputStream = getInputStream(response);
            if(inputStream != null) {
                streamBytes = getByteStream(inputStream);
            }

            // A missing body (an error reply) or a failed read is published as a failure, with an
            // empty array.
            publishResponse(streamBytes != null ? streamBytes : new byte[0], streamBytes != null);
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            HLog.i("BDH", "Stream Download Error");
            // Transport failures also publish an empty array with success false, so subclasses see
            // one failure shape.
            publishResponse(new byte[0], false);
        }

        /**
         * The default does nothing; without an override, downloaded bytes are discarded.
         */
        public void publishResponse(byte[] response, boolean success) {
            //do nothing, override me
        }

        protected InputStream getInputStream(Response<ResponseBody> response) {
            InputStream is = null;
            ResponseBody body = response.body();
            // body() is null for non-2xx replies, so those yield no stream.
            if(body != null) {is = response.body().byteStream(); }
            return is;
        }

        /**
         * Returns null when reading or writing fails in either branch, so a partial read is not
         * taken for a whole body.
         */
        protected byte[] getByteStream(InputStream input) {
            //If a context is available, use a temporary file for streaming
            byte[] streamBytes = new byte[0];
            Context ctx = getContext();
            // With a Context the body is first written to a temp file in the app cache dir, then
            // read back whole.
            if(ctx != null) {
                HLog.i("BDH", "Processing Stream: File Output");
                try {
                    File tmpDir = ctx.getCacheDir();
                    // A uniquely named file per call, so concurrent downloads do not collide.
                    File tmpStreamFile = File.createTempFile("bdh", "tmp", tmpDir);
                    FileOutputStream buffer = new FileOutputStream(tmpStreamFile);
                    int nRead;
                    byte[] data = new byte[BUFFER_SIZE];
                    while ((nRead = input.read(data, 0, data.length)) != -1) {
                        buffer.write(data, 0, nRead);
                    }
                    buffer.flush();
                    buffer.close();
                    input.close();
                    FileInputStream fileInputStream = new FileInputStream(tmpStreamFile);
                    // The array is sized from the file length cast to int, so the read-back
                    // assumes the body fits in an int-sized array.
                    byte[] tmpByteArray = new byte[(int) tmpStreamFile.length()];
                    try {
                        fileInputStream.read(tmpByteArray);
                    } catch (FileNotFoundException ex) {
                        HLog.i("BDH", "Error finding TMP file.");
                    } catch (IOException ex) {
                        HLog.i("BDH", "Error reading TMP file.");
                        tmpByteArray = null;
                    }
                    fileInputStream.close();
                    // The temp file is removed once its bytes are in memory.
                    if (tmpStreamFile.exists()) {
                        tmpStreamFile.delete();
                    }

                    streamBytes = tmpByteArray;
                } catch (Exception e) {
                    streamBytes = null;
                }
            } else {
                //else fall back on buffered output stream
                HLog.i("BDH", "Processing Stream: Buffed Output");
                // Without a Context the stream is copied in 4096-byte chunks into a growing
                // ByteArrayOutputStream.
                try {
                    BufferedInputStream bufferedInputStream = new BufferedInputStream(input);
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    int nRead;
                    byte[] data = new byte[BUFFER_SIZE];
                    while ((nRead = bufferedInputStream.read(data, 0, data.length)) != -1) {
                        buffer.write(data, 0, nRead);
                    }
                    buffer.flush();
                    input.close();

                    streamBytes = buffer.toByteArray();
                } catch(Exception e) {
                    streamBytes = null;
                    try {
                        // The stream is closed on failure here too; a close error is ignored
                        // because the result is already null.
                        input.close();
                    } catch (IOException closeError) {
                    }
                }
            }

            return streamBytes;
        }

        protected Context getContext() {
            return (ctxReference != null) ? ctxReference.get() : null;
        }
    }
}
