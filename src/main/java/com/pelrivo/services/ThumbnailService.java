/*
 * Fetches a thumbnail image for a display name and sex from the thumbnails endpoint and decodes it
 * into a Bitmap for a callback. It reuses AbstractStreamHandler only for getInputStream,
 * overriding both callbacks so no byte buffering or publishResponse happens.
 */
package com.pelrivo.services;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pelrivo.core.IHumanCallback;

import java.io.InputStream;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Query;

public class ThumbnailService {
    private static final ThumbnailServiceInterface SERVICE = ServiceManager.createService(ThumbnailServiceInterface.class);

    public static void getThumbnail(String displayName, final IHumanCallback.BitmapCallback callback) {
        // Defaults the sex query value to "male".
        getThumbnail("male", displayName, callback);
    }

    public static void getThumbnail(final String sex, String displayName, final IHumanCallback.BitmapCallback callback) {
        Call<ResponseBody> call = SERVICE.getThumbnail(sex, displayName);
        // Built with the no-argument constructor, so no Context is held.
        call.enqueue(new ServiceManager.AbstractStreamHandler() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Bitmap bitmap = null;
                InputStream inputStream = getInputStream(response);
                if(inputStream != null) {
                    // decodeStream returns null when the bytes are not a decodable image, so the
                    // callback can get null.
                    bitmap = BitmapFactory.decodeStream(inputStream);
                }
                // A missing body or failed decode still goes to onComplete with null; only
                // transport failures reach onError.
                callback.onComplete(bitmap);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                callback.onError("");
            }
        });
    }

    public interface ThumbnailServiceInterface {
        @GET("/thumbnails")
        Call<ResponseBody> getThumbnail(@Query("s") String sex, @Query("dn") String displayName);
    }
}
