/*
 * Adds the signed-in user to a group by posting the group code, with the session cookie sent as a
 * Cookie header. It then reports the server's reply text and whether the status was 2xx. On a
 * non-2xx reply the error body's text is passed on, so the caller receives the server's message.
 */
package com.fenvitia.humanAndroid.services;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

public class GroupService {

    public static final GroupServiceInterface GROUP_SERVICE_INTERFACE = HumanAppServices.createService(GroupServiceInterface.class);

    public static void addUser(String uid, String groupCode, final OnGroupUserAdded callback) {
        Call<ResponseBody> call = GROUP_SERVICE_INTERFACE.addUser(uid, groupCode);
        call.enqueue(new Callback<ResponseBody>() {
            String responseString = "";
            boolean isSuccess = false;

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                try {
                    responseString = response.isSuccessful() ? response.body().string() : response.errorBody().string();
                    // Set after the body is read, so a read that throws leaves isSuccess false
                    // even for a 2xx reply.
                    isSuccess = response.isSuccessful();
                } catch (IOException e) {
                    // empty
                } catch (Exception e ) {
                    // empty
                }

                callback.onComplete(responseString, isSuccess);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A transport failure reports the initial empty text and false.
                callback.onComplete(responseString, isSuccess);
            }
        });
    }

    public interface OnGroupUserAdded {
        public void onComplete(String responseString, boolean isSuccess);
    }

    public interface GroupServiceInterface {
        @FormUrlEncoded
        @POST("/ws/enterprise/user/add")
        Call<ResponseBody> addUser(@Header("Cookie") String cookie, @Field("group_code") String groupCode);
    }

}
