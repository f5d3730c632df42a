/*
 * Declares the Retrofit HTTP endpoints for the driver app's backend. Each method returns a Call
 * that does nothing until the caller executes or enqueues it. Login takes only a phone number.
 * Every other endpoint takes a token that Retrofit copies verbatim into the Authorization header,
 * so any scheme prefix must already be part of that string.
 */
package wellavia.gododelivery.com.driverapp.peoplesfoundation.retrofit;

import wellavia.gododelivery.com.driverapp.model.AllApplicationsApiResponse;
import wellavia.gododelivery.com.driverapp.model.Profile;
import wellavia.gododelivery.com.driverapp.peoplesfoundation.retrofit.model.LoginResponse;
import wellavia.gododelivery.com.driverapp.peoplesfoundation.retrofit.model.getAllStageAmount;
import wellavia.gododelivery.com.driverapp.peoplesfoundation.retrofit.model.getComment;
import wellavia.gododelivery.com.driverapp.peoplesfoundation.retrofit.model.getUpdateResponse;
import wellavia.gododelivery.com.driverapp.peoplesfoundation.retrofit.model.getstatusLogByid;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface ApiInterface {



    /**
     * Although this is a POST, the phone number goes in the URL query string, not in the request
     * body.
     */
    @POST("login")
    Call<LoginResponse> getLogin(@Query("phone") String phone);



    @GET("profile")
    Call<Profile> getProfile(@Header("Authorization") String token);

    @POST("allApplications")
    Call<AllApplicationsApiResponse> getApplications(@Header("Authorization") String token, @Query("status") String status);

    @POST("statusLogByid")
    Call<getstatusLogByid> statusLogByid(@Header("Authorization") String token, @Query("id") String id);

    @POST("comments")
    Call<getComment> getComment(@Header("Authorization") String token, @Query("id") String id);


    @POST("getAllStageAmount")
    Call<getAllStageAmount> getAllStageAmount(@Header("Authorization") String token, @Query("id") String id);


    /**
     * Retrofit leaves null headers and null parts out of the request, so any of the three files
     * may be passed as null. The unnamed parts must be MultipartBody.Part values that carry their
     * own form name and filename.
     */
    @Multipart
    @POST("updateStage")
    Call<getUpdateResponse> updateStage(
            @Header("Authorization") String token,
            @Header("Connection") String connection,

            @Part("applicant_id") RequestBody applicant_id,
            @Part("next_schedule_time") RequestBody time,
            @Part("description") RequestBody remarks,
            @Part("current_stage_number") RequestBody stageno,
            @Part MultipartBody.Part file1,
            @Part MultipartBody.Part file2,
            @Part MultipartBody.Part file3,
            @Part("action") RequestBody action);

}
