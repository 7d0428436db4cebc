/*
 * Retrofit declarations for the account endpoints: registration, three token requests, profile
 * read and update, password change and retrieval, the contact form and the video view counter.
 * Each call returns the same generic wrapper, which pairs response metadata with a typed payload.
 * Object stands where the payload is not read. Form-encoded calls send their parameters in the
 * request body, under the names given in each field annotation.
 */
package com.taltevex.megatoon.restapi.services.interfaces;

import com.taltevex.megatoon.models.ProfileData;
import com.taltevex.megatoon.models.ResponseMetadata;
import com.taltevex.megatoon.models.UserSessionData;
import com.taltevex.megatoon.models.VideoViewsUpdateData;
import com.taltevex.megatoon.restapi.models.Response;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

public interface IUserService {

    @POST("/v1/users")
    @FormUrlEncoded
    Call<Response<ResponseMetadata, UserSessionData>> registerUser(
                                            @Field("first_name")    String firstname ,
                                            @Field("last_name")     String lastname ,
                                            @Field("username")      String username ,
                                            @Field("email")         String email ,
                                            @Field("password")      String password
                                         );

    /**
     * Login, refresh and Facebook login all post to the same token endpoint. The server tells them
     * apart by the grant_type value and by which other fields are sent.
     */
    @POST("/v1/users/token")
    @FormUrlEncoded
    Call<Response<ResponseMetadata, UserSessionData>> loginUser(
            @Field("username")      String username ,
            @Field("password")      String password ,
            @Field("grant_type")    String grantType);

    @POST("/v1/users/token")
    @FormUrlEncoded
    Call<Response<ResponseMetadata, UserSessionData>> refreshUserToken(
            @Field("grant_type")    String grantType ,
            @Field("refresh_token") String refreshToken);

    @POST("/v1/users/token")
    @FormUrlEncoded
    Call<Response<ResponseMetadata, UserSessionData>> loginFacebookUser(
            @Field("fb_token")      String access_token,
            @Field("grant_type")    String grantType);

    @PUT("/v1/users/profile")
    @FormUrlEncoded
    Call<Response<ResponseMetadata, ProfileData>> updateUserProfile(
                            @Field("first_name")    String firstname,
                            @Field("last_name")     String lastname,
                            @Field("birth_date")    long   birthDate,
                            @Field("gender")        String gender);

    /**
     * Unlike the other paths, this one has no leading slash. Retrofit therefore resolves it
     * relative to the base URL's own path rather than from the host root, and the two agree only
     * when the base URL has no path.
     */
    @GET("v1/users/profile")
    Call<Response<ResponseMetadata, ProfileData>> getUserProfile();

    @PUT("/v1/users/password")
    @FormUrlEncoded
    Call<Response<ResponseMetadata, Object>> changeUserPassword(
                                        @Field("password") String password,
                                        @Field("old_password") String oldPassword);

    /**
     * Retrieval is a GET, so the username travels in the query string rather than in a form body.
     */
    @GET("/v1/users/password")
    Call<Response<ResponseMetadata, Object>> retrieveUserPassword(
                                        @Query("username") String username);

    @POST("/v1/contactus")
    @FormUrlEncoded
    Call<Response<ResponseMetadata, Object>> contactUs(
                                @Field("name") String name,
                                @Field("mail") String mail,
                                @Field("subject") String subject,
                                @Field("message") String message);

    /**
     * Only the video id is sent; the server decides how the count changes.
     */
    @PUT("/v1/videos/views")
    @FormUrlEncoded
    Call<Response<ResponseMetadata, VideoViewsUpdateData>> updateVideoNumberOfViews(
                                @Field("video_id") String videoId);
}
