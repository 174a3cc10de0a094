/*
 * Downloads thumbnail images and decodes them into Bitmaps for a callback that also receives the
 * raw bytes. getThumbnail looks up an image by sex and display name, and getBookmarkThumbnail
 * looks one up by bookmark id. getDynamicThumbnail chains the two, falling back to the bookmark
 * lookup when the first image cannot be decoded. Both requests are handled by BitmapHandler, which
 * turns any failure into a null bitmap with an empty byte array.
 */
package com.fenvitia.humanAndroid.services;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pelrivo.core.Enums;
import com.pelrivo.services.ServiceManager;
import com.fenvitia.humanAndroid.BDHUtilities;

import java.io.InputStream;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Query;

public class ThumbnailService {

    public static final ThumbnailServiceInterface SERVICE_INTERFACE = HumanAppServices.createService(ThumbnailServiceInterface.class);

    /**
     * The returned Call covers only the first request. The fallback request started from the
     * callback is not returned, so cancelling this Call does not stop it.
     */
    public static Call<ResponseBody> getDynamicThumbnail(Enums.Sex sex, String title, final String id, final OnBitmapCallback callback) {
        return ThumbnailService.getThumbnail(sex, title, new OnBitmapCallback() {

            @Override
            public void onComplete(Bitmap bitmap, byte[] bitmapBytes) {
                // A null bitmap means the first request failed, was not 2xx, returned no bytes, or
                // returned bytes that did not decode; any of these triggers the bookmark lookup.
                if( bitmap != null ) {
                    callback.onComplete(bitmap, bitmapBytes);
                } else {
                    ThumbnailService.getBookmarkThumbnail(id, callback);
                }
            }
        });
    }

    public static Call<ResponseBody> getThumbnail(Enums.Sex sex, String title, OnBitmapCallback callback) {
        String genderString = BDHUtilities.getGenderString(sex);
        Call<ResponseBody> call = SERVICE_INTERFACE.getThumbnail(genderString, title);
        call.enqueue(new BitmapHandler(callback));
        return call;
    }

    public static Call<ResponseBody> getBookmarkThumbnail(String id, final OnBitmapCallback callback) {
        Call<ResponseBody> call = SERVICE_INTERFACE.getBookmarkThumbnail(id);
        call.enqueue(new BitmapHandler(callback));
        return call;
    }

    public static interface OnBitmapCallback {
        public void onComplete(Bitmap bitmap, byte[] bitmapBytes);
    }

    private static class BitmapHandler extends ServiceManager.AbstractStreamHandler {

        private OnBitmapCallback callback;

        public BitmapHandler(OnBitmapCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            byte[] bitmapBytes = getBitmapBytes(response);
            Bitmap bitmap = null;
            // Decoding is skipped for an empty array. decodeByteArray itself returns null for
            // bytes it cannot read, so the callback can still receive non-empty bytes with a null
            // bitmap.
            if( bitmapBytes.length > 0 ) {
                bitmap = BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length);
            }
            callback.onComplete(bitmap, bitmapBytes);
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            callback.onComplete(null, new byte[0]);
        }

        private byte[] getBitmapBytes(Response<ResponseBody> response) {
            byte[] data = new byte[0];
            try {
                // Only a 2xx body is read; otherwise, or if reading throws, the empty array is
                // returned.
                if( response.isSuccessful() ) {
                    data = response.body().bytes();
                }
            } catch(Exception e) {
                // empty
            }
            return data;
        }

        /**
         * Decodes straight from the stream the base handler provides, returning null when it gives
         * none.
         */
        private Bitmap getBitmap(Response<ResponseBody> response) {
            Bitmap bitmap = null;
            InputStream inputStream = super.getInputStream(response);
            if (inputStream != null) {
                bitmap = BitmapFactory.decodeStream(inputStream);
            }
            return bitmap;
        }
    }

    public static interface ThumbnailServiceInterface {
        @GET("/thumbnails")
        Call<ResponseBody> getThumbnail(@Query("s") String sex, @Query("dn") String displayName);

        @GET("/thumbnails/bookmarks")
        Call<ResponseBody> getBookmarkThumbnail(@Query("eid") String bookmarkId);
    }
}
