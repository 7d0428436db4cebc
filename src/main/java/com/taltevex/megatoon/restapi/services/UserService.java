/*
 * Exposes each account call, plus the view count report, as a static method that builds the
 * request on ApiClient's cached IUserService proxy and enqueues it with the caller's listeners.
 * Every answer is a Response whose metadata is a plain ResponseMetadata. Calls with no useful data
 * type it as Object, so callers rely on the success flag and message.
 */
package com.taltevex.megatoon.restapi.services;

import com.taltevex.megatoon.models.ProfileData;
import com.taltevex.megatoon.models.ResponseMetadata;
import com.taltevex.megatoon.models.UserSessionData;
import com.taltevex.megatoon.models.VideoViewsUpdateData;
import com.taltevex.megatoon.restapi.listeners.OnRequestFailureListener;
import com.taltevex.megatoon.restapi.listeners.OnResponseListener;
import com.taltevex.megatoon.restapi.services.interfaces.IUserService;

public class UserService {

    /**
     * Cheap after the first call, since ApiClient.create returns the proxy it cached for
     * IUserService.
     */
    private static IUserService service() {
        return ApiClient.create(IUserService.class);
    }

    public static void registerUser(String firstName, String lastName, String username, String email, String password,
                                    OnResponseListener<ResponseMetadata, UserSessionData> listener,
                                    OnRequestFailureListener failureListener) {
        ApiClient.enqueue(service().registerUser(firstName, lastName, username, email, password), listener, failureListener);
    }

    /**
     * The caller supplies grantType here, unlike refreshUserToken, which always sends
     * refresh_token.
     */
    public static void loginUser(String username, String password, String grantType,
                                 OnResponseListener<ResponseMetadata, UserSessionData> listener,
                                 OnRequestFailureListener failureListener) {
        ApiClient.enqueue(service().loginUser(username, password, grantType), listener, failureListener);
    }

    public static void refreshUserToken(String refreshToken,
                                        OnResponseListener<ResponseMetadata, UserSessionData> listener,
                                        OnRequestFailureListener failureListener) {
        // The grant type is fixed, so callers pass only the refresh token kept in UserSessionData.
        ApiClient.enqueue(service().refreshUserToken("refresh_token", refreshToken), listener, failureListener);
    }

    public static void loginFacebookUser(String accessToken, String grantType,
                                         OnResponseListener<ResponseMetadata, UserSessionData> listener,
                                         OnRequestFailureListener failureListener) {
        ApiClient.enqueue(service().loginFacebookUser(accessToken, grantType), listener, failureListener);
    }

    /**
     * Answers with the updated ProfileData, whose birthDate the model describes as seconds since
     * the epoch; the birthDate argument is a long of the same type.
     */
    public static void updateUserProfile(String firstName, String lastName, long birthDate, String gender,
                                         OnResponseListener<ResponseMetadata, ProfileData> listener,
                                         OnRequestFailureListener failureListener) {
        ApiClient.enqueue(service().updateUserProfile(firstName, lastName, birthDate, gender), listener, failureListener);
    }

    /**
     * No argument names the user; when a session exists, the request carries its Bearer token,
     * added by ApiClient's interceptor.
     */
    public static void getUserProfile(OnResponseListener<ResponseMetadata, ProfileData> listener,
                                      OnRequestFailureListener failureListener) {
        ApiClient.enqueue(service().getUserProfile(), listener, failureListener);
    }

    /**
     * The new password comes first and the old password second, in the same order as the service
     * call.
     */
    public static void changePassword(String password, String oldPassword,
                                      OnResponseListener<ResponseMetadata, Object> listener,
                                      OnRequestFailureListener failureListener) {
        ApiClient.enqueue(service().changeUserPassword(password, oldPassword), listener, failureListener);
    }

    public static void retrievePassword(String username,
                                        OnResponseListener<ResponseMetadata, Object> listener,
                                        OnRequestFailureListener failureListener) {
        ApiClient.enqueue(service().retrieveUserPassword(username), listener, failureListener);
    }

    public static void contactUs(String name, String mail, String subject, String message,
                                 OnResponseListener<ResponseMetadata, Object> listener,
                                 OnRequestFailureListener failureListener) {
        ApiClient.enqueue(service().contactUs(name, mail, subject, message), listener, failureListener);
    }

    /**
     * The answer's data holds the new view count as a String, which VideoDetailsActivity shows in
     * place of the count the video arrived with.
     */
    public static void updateVideoNumberOfViews(String videoId,
                                                OnResponseListener<ResponseMetadata, VideoViewsUpdateData> listener,
                                                OnRequestFailureListener failureListener) {
        ApiClient.enqueue(service().updateVideoNumberOfViews(videoId), listener, failureListener);
    }
}
