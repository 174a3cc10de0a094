/*
 * Declares the Retrofit endpoints for account work: reading and syncing the subscription, checking
 * sign-in, reading and updating the profile, signing in and up, and resetting and changing the
 * password. No callbacks are wrapped here; callers enqueue the Calls themselves and parse the raw
 * ResponseBody. Both interfaces are built on the shared base adapter, and authenticated calls take
 * the session cookie as a Cookie header.
 */
package com.fenvitia.humanAndroid.services;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

public class UserService {

    public static final UserServiceInterface USER_SERVICE_INTERFACE = HumanAppServices.createService(UserServiceInterface.class);
    public static final PasswordServiceInterface PASSWORD_SERVICE_INTERFACE = HumanAppServices.createService(PasswordServiceInterface.class);

    public interface UserServiceInterface {
        /**
         * The same path serves a GET here to read the subscription and a POST in syncSubscription
         * to send it.
         */
        @GET("/ws/professional/mobile/subscription")
        Call<ResponseBody>  getSubscription(@Header("Cookie") String cookie);

        @GET("/ws/user/is/signed-in")
        Call<ResponseBody> checkUserSubscription(@Header("Cookie") String cookie);

        @GET("/ws/user/profile")
        Call<ResponseBody> getCredentials(@Header("Cookie") String cookie);

        /**
         * Sign-in, sign-up and forgotPassword send no Cookie header; they take only form fields.
         */
        @FormUrlEncoded
        @POST("/ws/user/sign/in")
        Call<ResponseBody> signInUser(@Field("email") String email, @Field("password") String password);

        @FormUrlEncoded
        @POST("/ws/user/sign/up")
        Call<ResponseBody> signUpUser(@Field("email") String email,
                                      @Field("password") String password,
                                      @Field("grade_level") String gradeLevel,
                                      @Field("group_code_mode") String groupCodeMode,
                                      @Field("first_name") String firstName,
                                      @Field("last_name") String lastName);

        @FormUrlEncoded
        @POST("/ws/professional/mobile/subscription")
        Call<ResponseBody> syncSubscription(@Header("Cookie") String cookie, @FieldMap Map<String, String> customParams);

        /**
         * Profile updates post whatever fields the caller puts in the map to the same path that
         * getCredentials reads.
         */
        @FormUrlEncoded
        @POST("/ws/user/profile")
        Call<ResponseBody> updateProfile(@Header("Cookie") String cookie, @FieldMap Map<String, String> customParams);
    }

    public interface PasswordServiceInterface {
        @FormUrlEncoded
        @POST("/ws/user/password/forgot")
        Call<ResponseBody> forgotPassword(@Field("email")String email);

        @FormUrlEncoded
        @POST("/ws/user/password/change")
        Call<ResponseBody> changePassword(@Header("Cookie") String cookie, @Field("current_password")String currentPassword, @Field("new_password")String newPassword, @Field("confirm_new_password")String confirmNewPassword);
    }

}
