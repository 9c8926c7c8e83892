/*
 * Declares the HTTP calls the app makes to its server as a Retrofit interface. Each method maps to
 * one relative path, which Retrofit resolves against the base URL of the instance that builds it.
 * Each method returns a Call that does nothing until the caller runs execute or enqueue. Every
 * call except Login and Register sends an Authorization header value supplied by the caller.
 * Replies are converted into LoginModel, RegisterModel, UsersModel, DataModel, ReportModel or
 * UpdateModel, while the two streamed downloads hand back the raw ResponseBody.
 */
package com.britetra.GaitPro.Connection.network;

import com.britetra.GaitPro.Connection.models.login.LoginModel;
import com.britetra.GaitPro.Connection.models.login.RegisterModel;
import com.britetra.GaitPro.Connection.models.report.ReportModel;
import com.britetra.GaitPro.Connection.models.sync.DataModel;
import com.britetra.GaitPro.Connection.models.sync.UsersModel;
import com.britetra.GaitPro.Connection.models.sys.UpdateModel;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Streaming;

public interface Service {


    @FormUrlEncoded
    @POST("update_token")
    Call<LoginModel> Token(@Header("Authorization") String Authorization,
                           @Field(encoded = true, value = "device_id") String deviceId);

    /**
     * Sends the profile fields and both password fields in one form body to APPRegister_Update,
     * and the reply is read as RegisterModel.
     */
    @FormUrlEncoded
    @POST("APPRegister_Update")
    Call<RegisterModel> updateMainUser(@Header("Authorization") String Authorization,
                                       @Field(encoded = true, value = "first_name") String first_name,
                                       @Field(encoded = true, value = "last_name") String last_name,
                                       @Field(encoded = true, value = "institute") String institute,
                                       @Field(encoded = true, value = "bio") String bio,
                                       @Field(encoded = true, value = "mobile_number") String mobile_number,
                                       @Field(encoded = true, value = "password_old") String password_old,
                                       @Field(encoded = true, value = "password1") String confirmPassword
    );

    /**
     * Non-string fields such as birthday, type, gender, weight and height are sent as their
     * decimal text, so a height of 180 becomes height=180.
     */
    @FormUrlEncoded
    @POST("GaitlabUserUpdate")
    Call<RegisterModel> updateUser(@Header("Authorization") String Authorization,
                                       @Field(encoded = true, value = "user_ID") String user_ID,
                                       @Field(encoded = true, value = "first_name") String first_name,
                                       @Field(encoded = true, value = "last_name") String last_name,
                                       @Field(encoded = true, value = "note") String note,
                                       @Field(encoded = true, value = "birthday") long birthday,
                                       @Field(encoded = true, value = "type") int type,
                                       @Field(encoded = true, value = "gender") int gender,
                                       @Field(encoded = true, value = "weight") int weight,
                                       @Field(encoded = true, value = "height") int height);

    /**
     * Uses the same field set as updateUser, minus user_ID and plus _platform, and posts it to
     * VertexAddUser.
     */
    @FormUrlEncoded
    @POST("VertexAddUser")
    Call<RegisterModel> addUser(@Header("Authorization") String Authorization,
                                @Field(encoded = true, value = "first_name") String first_name,
                                @Field(encoded = true, value = "last_name") String last_name,
                                @Field(encoded = true, value = "note") String note,
                                @Field(encoded = true, value = "birthday") long birthday,
                                @Field(encoded = true, value = "type") int type,
                                @Field(encoded = true, value = "gender") int gender,
                                @Field(encoded = true, value = "weight") int weight,
                                @Field(encoded = true, value = "height") int height,
                                @Field(encoded = true, value = "_platform") int _platform);

    @GET("STGAITGETUsers")
    Call<UsersModel> getUsers(@Header("Authorization") String Authorization);

    /**
     * removeUser and removeUser_all post to the same remove_user path and differ only in the field
     * they send, user_ID or remove_all.
     */
    @FormUrlEncoded
    @POST("remove_user")
    Call<RegisterModel> removeUser(@Header("Authorization") String Authorization,
                                   @Field(encoded = true, value = "user_ID") String user_ID);

    /**
     * Here remove_all is an int, so it goes as digits such as remove_all=1. In removeData_all it
     * is a boolean and is sent as true or false.
     */
    @FormUrlEncoded
    @POST("remove_user")
    Call<RegisterModel> removeUser_all(@Header("Authorization") String Authorization,
                                       @Field(encoded = true, value = "remove_all") int removeAll);

    /**
     * This path carries a users/ segment that addTrial's path lacks. The description goes under
     * desc here but under des in addTrial.
     */
    @FormUrlEncoded
    @POST("users/add_STgait_trial")
    Call<RegisterModel> updateTrial(@Header("Authorization") String Authorization,
                                    @Field(encoded = true, value = "user_ID") String user_ID,
                                    @Field(encoded = true, value = "trial_ID") String trial_ID,
                                    @Field(encoded = true, value = "trial_name") String trial_name,
                                    @Field(encoded = true, value = "desc") String trial_desc);

    /**
     * date is a String here and is sent exactly as the caller formats it, while updateUser and
     * addUser send birthday as a long.
     */
    @FormUrlEncoded
    @POST("add_STgait_trial")
    Call<RegisterModel> addTrial(@Header("Authorization") String Authorization,
                                 @Field(encoded = true, value = "user_ID") String user_ID,
                                 @Field(encoded = true, value = "date") String date,
                                 @Field(encoded = true, value = "trial_name") String trial_name,
                                 @Field(encoded = true, value = "des") String trial_desc);

    /**
     * removeTrial, removeData and removeData_all all post to remove_data and differ only in the
     * fields they send: trial_ID, data_ID, or remove_all.
     */
    @FormUrlEncoded
    @POST("remove_data")
    Call<RegisterModel> removeTrial(@Header("Authorization") String Authorization,
                                    @Field(encoded = true, value = "user_ID") String user_ID,
                                    @Field(encoded = true, value = "trial_ID") String trial_ID);

    @FormUrlEncoded
    @POST("Get_user_trials_gaitpro")
    Call<DataModel> getUser_trials(@Header("Authorization") String Authorization,
                                   @Field(encoded = true, value = "user_ID") String user_ID);

    /**
     * Multipart upload: the caller must wrap each text value in a RequestBody. The unnamed
     * MultipartBody.Part must carry its own form-data name and filename, because Retrofit adds
     * none for it. The part name files_description[] keeps its brackets as written.
     */
    @Multipart
    @POST("upload_bin_apex")
    Call<RegisterModel> uploadFile(
            @Header("Authorization") String Authorization,
            @Part("user_ID") RequestBody user_ID,
            @Part("trial_ID") RequestBody trial_ID,
            @Part("Access_level") RequestBody Access_level,
            @Part("sample_rate") RequestBody sample_rate,
            @Part("date") RequestBody date,
            @Part("synch_id") RequestBody synch_id,
            @Part("files_description[]") RequestBody files_description,
            @Part MultipartBody.Part files);


    @GET("Get_file_gaitpro")
    @Streaming
    Call<ResponseBody> downloadFile(
            @Header("Authorization") String Authorization,
            @Query("user_ID") String user_ID,
            @Query("data_ID") String data_ID,
            @Query("file_name") String file_name);

    /**
     * current is sent as its decimal text, and the DataModel reply carries a last flag next to the
     * trial list.
     */
    @FormUrlEncoded
    @POST("get_data_list")
    Call<DataModel> getData_list(@Header("Authorization") String Authorization,
                                 @Field(encoded = true, value = "user_ID") String user_ID,
                                 @Field(encoded = true, value = "current") int current);

    @FormUrlEncoded
    @POST("get_report")
    Call<ReportModel> getReport(@Header("Authorization") String Authorization,
                                @Field(encoded = true, value = "user_ID") String user_ID,
                                @Field(encoded = true, value = "file_ID") String file_ID);

    @FormUrlEncoded
    @POST("remove_data")
    Call<RegisterModel> removeData(@Header("Authorization") String Authorization,
                                   @Field(encoded = true, value = "user_ID") String user_ID,
                                   @Field(encoded = true, value = "data_ID") String data_ID);


    @FormUrlEncoded
    @POST("remove_data")
    Call<RegisterModel> removeData_all(@Header("Authorization") String Authorization,
                                       @Field(encoded = true, value = "user_ID") String user_ID,
                                       @Field(encoded = true, value = "remove_all") boolean remove_all);

    /**
     * A streamed POST, like downloadFile: the caller reads the body and closes it.
     */
    @FormUrlEncoded
    @POST("gaitPro_download_firmware")
    @Streaming
    Call<ResponseBody> downloadFirmware(
            @Header("Authorization") String Authorization,
            @Field(encoded = true, value = "version") String version);


    /**
     * Login sends no Authorization header. It posts the credentials and device details, and its
     * LoginModel reply is the same type that update_token returns.
     */
    @FormUrlEncoded
    @POST("Applogin")
    Call<LoginModel> Login(@Field(encoded = true, value = "email") String email,
                           @Field(encoded = true, value = "password") String password,
                           @Field(encoded = true, value = "device_manufacturer") String device_manufacturer,
                           @Field(encoded = true, value = "device_model") String device_model,
                           @Field(encoded = true, value = "device_id") String deviceId);

    /**
     * Also sent without an Authorization header. password and password2 travel as separate fields,
     * and gender is sent as its decimal text.
     */
    @FormUrlEncoded
    @POST("AppRegister")
    Call<RegisterModel> Register(@Field(encoded = true, value = "first_name") String first_name,
                                 @Field(encoded = true, value = "last_name") String last_name,
                                 @Field(encoded = true, value = "institute") String institute,
                                 @Field(encoded = true, value = "bio") String bio,
                                 @Field(encoded = true, value = "gender") int gender,
                                 @Field(encoded = true, value = "password") String password,
                                 @Field(encoded = true, value = "password2") String password2,
                                 @Field(encoded = true, value = "mobile_number") String mobile_number,
                                 @Field(encoded = true, value = "email") String email,
                                 @Field(encoded = true, value = "license_key") String license_key,
                                 @Field(encoded = true, value = "device_manufacturer") String deviceManufacturer,
                                 @Field(encoded = true, value = "device_model") String deviceModel,
                                 @Field(encoded = true, value = "device_id") String deviceId);

    /**
     * Posts the version string to GaitProLastVersion and reads the reply as UpdateModel;
     * downloadFirmware posts the same version field to fetch the file.
     */
    @FormUrlEncoded
    @POST("GaitProLastVersion")
    Call<UpdateModel> checkFirmware_update(@Header("Authorization") String Authorization,
                                           @Field(encoded = true, value = "version") String version);

    /**
     * Multipart like uploadFile, so the caller must likewise build the RequestBody values and a
     * self-named MultipartBody.Part for the file.
     */
    @Multipart
    @POST("AppSynchData")
    Call<RegisterModel> syncData(
            @Header("Authorization") String Authorization,
            @Part("name") RequestBody name,
            @Part("institute") RequestBody institute,
            @Part("description") RequestBody description,
            @Part("Access_level") RequestBody Access_level,
            @Part MultipartBody.Part files);


}
