package com.norralin.acrelapplication;

import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Retrofit calls of the app. Each caller sets its own base URL: getIpLoginInfo under
 * "address/SubstationWEBV2/", getAppUpdate under the vendor host, sendTrace under the vendor
 * host's "SubstationWEBV2/sys/", the rest under "baseUrl/". The token goes in Authorization.
 */
public interface APIService {

    @GET("main/getIpLoginInfo")
    Call<ResponseBody> getIpLoginInfo(@Query("ipRe") String ipRe);

    @GET("SubstationWEBV2/sys/getAppUpdate")
    Call<ResponseBody> getAppUpdate(@Query("version") String version, @Query("fId") String fId);

    @FormUrlEncoded
    @POST("insertTrack")
    Call<ResponseBody> sendTrace(@FieldMap Map<String, Object> map);

    @FormUrlEncoded
    @POST("insertUserLog")
    Call<ResponseBody> insertUserLog(@Header("Authorization") String token, @FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("logout")
    Call<ResponseBody> logout(@Header("Authorization") String token, @FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("editUserInfo")
    Call<ResponseBody> editUserInfo(@Header("Authorization") String token, @FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("insertFeedback")
    Call<ResponseBody> sendFeedback(@Header("Authorization") String token, @Field("fMessage") String message);
}
