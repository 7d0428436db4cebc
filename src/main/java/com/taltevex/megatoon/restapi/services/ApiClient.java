/*
 * Holds one lazily built Retrofit instance and one proxy per service interface, shared by every
 * service class. A request goes from a service's static method through create, which returns the
 * cached proxy, to enqueue. Enqueue sends it through OkHttp with the session token attached and
 * posts the outcome to the main thread.
 */
package com.taltevex.megatoon.restapi.services;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import com.taltevex.megatoon.R;
import com.taltevex.megatoon.application.MyApplication;
import com.taltevex.megatoon.helpers.UserSessionHelper;
import com.taltevex.megatoon.models.UserSessionData;
import com.taltevex.megatoon.restapi.listeners.OnRequestFailureListener;
import com.taltevex.megatoon.restapi.listeners.OnResponseListener;
import com.taltevex.megatoon.restapi.models.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit client and each service interface once, on the base URL that the
 * api_base_url setting names, and delivers each answer on the main thread.
 */
class ApiClient {
    private static Retrofit retrofit;
    private static final Map<Class<?>, Object> services = new HashMap<>();

    /**
     * Synchronized so that concurrent first calls build only one Retrofit and no two threads touch
     * the HashMap at once; later calls only look up the cached proxy.
     */
    static synchronized <T> T create(Class<T> service) {
        if (retrofit == null) {
            // Every request carries the signed-in user's token, if there is one.
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
                @Override
                public okhttp3.Response intercept(Chain chain) throws IOException {
                    // The session is read on each request, not when the client is built, so a
                    // token stored or renewed later applies to the next request.
                    Request request = chain.request();
                    UserSessionData sessionData = UserSessionHelper.getSessionData();
                    if (sessionData != null && sessionData.getToken() != null) {
                        request = request.newBuilder()
                                .header("Authorization", "Bearer " + sessionData.getToken()).build();
                    }
                    return chain.proceed(request);
                }
            }).build();

            // The base URL is read once per process. With LOWER_CASE_WITH_UNDERSCORES, a field
            // such as tokenExpiresIn maps to the JSON key token_expires_in.
            retrofit = new Retrofit.Builder()
                    .baseUrl(MyApplication.getInstance().getString(R.string.api_base_url))
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create(new GsonBuilder()
                            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()))
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            // Posting to the main looper lets listeners update views directly;
                            // each callback gets its own Handler on that looper.
                            new Handler(Looper.getMainLooper()).post(command);
                        }
                    })
                    .build();
        }
        if (!services.containsKey(service)) {
            services.put(service, retrofit.create(service));
        }
        // The map stores untyped proxies, so cast converts the entry back to the requested
        // interface.
        return service.cast(services.get(service));
    }

    /**
     * Hands the body to the listener, null for an HTTP error status; a failure goes to the
     * app-wide handler first and then to the caller's failure listener.
     */
    static <M, D> void enqueue(Call<Response<M, D>> call, final OnResponseListener<M, D> listener,
                               final OnRequestFailureListener failureListener) {
        call.enqueue(new Callback<Response<M, D>>() {
            @Override
            public void onResponse(Call<Response<M, D>> call, retrofit2.Response<Response<M, D>> response) {
                // Retrofit gives a null body for a non-2xx status, so every listener must check
                // for null.
                listener.onResponse(response.body());
            }

            @Override
            public void onFailure(Call<Response<M, D>> call, Throwable t) {
                // The app-wide handler logs first; failureListener must not be null, or the
                // callback throws after that logging.
                MyApplication.getRequestFailureHandler().onFailure(t);
                failureListener.onFailure(t);
            }
        });
    }
}
