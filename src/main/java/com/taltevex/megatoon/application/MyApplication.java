/*
 * Holds the app-wide objects that other code reaches through static getters, and sets them up once
 * per process. The constructor stores the instance before onCreate runs; onCreate then forces the
 * Arabic locale and starts crash reporting, the analytics tracker, the favorites database helper,
 * the request failure handler, usage tracking and ads. The other static fields are assigned only
 * in onCreate, so their getters return null before it has run. The category list is cached in
 * memory and also kept in preferences as JSON, which is read only when the cache is empty.
 */
package com.taltevex.megatoon.application;

import android.app.Application;
import android.content.res.Configuration;
import android.view.Gravity;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.reflect.TypeToken;
import com.taltevex.megatoon.R;
import com.taltevex.megatoon.database.FavoriteVideosDbHelper;
import com.taltevex.megatoon.helpers.Analytics;
import com.taltevex.megatoon.helpers.UserAppUsageHelper;
import com.taltevex.megatoon.models.Category;
import com.taltevex.megatoon.preferences.SharedPreferencesHelper.Preferences;
import com.taltevex.megatoon.restapi.RequestFailureHandler;
import com.taltevex.megatoon.restapi.listeners.OnRequestFailureListener;
import com.taltevex.megatoon.ui.widgets.FancyToast;
import com.taltevex.megatoon.utilities.GsonUtils;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Locale;

public class MyApplication extends Application {
    private static MyApplication instance;
    private static Analytics mAnalytics;
    private static RequestFailureHandler mRequestFailureHandler;
    private static FavoriteVideosDbHelper favoriteVideosDbHelper;
    private static ArrayList<Category> categoriesList;

    public static final String ADS_TEST_DEVICE_ID = "20010D7F6C57218AB37F2606641C1CF4";
    private static final String ARABIC_LOCALE = "ar";


    public MyApplication()
    {
        // Set in the constructor rather than in onCreate, so helpers called from onCreate, such as
        // UserAppUsageHelper, already get a non-null context from getInstance.
        instance = this;
    }

    public static MyApplication getInstance()
    {
        return instance;
    }

    /**
     * Depends on instance being set, so it can only run after the constructor.
     */
    private static void changeLocale (String locale)
    {
        Locale myLocale = new Locale(locale);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.setLocale(myLocale);

        // The new Configuration carries only the locale, and it is applied to the base context's
        // resources. Strings read from those resources after this call resolve under that locale.
        instance.getBaseContext().getResources().updateConfiguration(config,instance.getBaseContext().getResources().getDisplayMetrics());

    }

    public static OnRequestFailureListener getRequestFailureHandler() {
        return mRequestFailureHandler;
    }

    public static FavoriteVideosDbHelper getFavoriteVideosDbHelper() {
        return favoriteVideosDbHelper;
    }

    public static Analytics getAnalytics()
    {
        return mAnalytics;
    }


    @Override
    public void onCreate() {
        super.onCreate();

        // Runs before the rest of setup, so resource lookups later in this method, such as the ads
        // app id, already use the Arabic configuration.
        changeLocale(ARABIC_LOCALE);

        Fabric.with(this, new Crashlytics());

        Tracker mTracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.prod_tracker);
        mAnalytics = new Analytics(mTracker);

        favoriteVideosDbHelper = new FavoriteVideosDbHelper(this);

        mRequestFailureHandler = new RequestFailureHandler();

        // The run counter goes up on every process start. enableNotification then stamps the
        // last-run time and starts the usage service on each launch.
        UserAppUsageHelper.recordRun();
        UserAppUsageHelper.enableNotification();

        MobileAds.initialize(this, getResources().getString(R.string.ads_app_id));
    }

    /**
     * The cache is filled lazily from the stored JSON. If parsing yields null, the field stays
     * null and the next call reads preferences again.
     */
    public static ArrayList<Category> getCategoriesList() {
        if (categoriesList == null) {
            String jsonCategories = Preferences.getCategories();
            categoriesList = GsonUtils.stringToArrayList(jsonCategories, new TypeToken<ArrayList<Category>>(){}.getType());
        }

        return categoriesList;
    }

    /**
     * Saves to preferences first and then replaces the cache with the passed list object itself,
     * so later changes to that list show in getCategoriesList without being saved.
     */
    public static void setCategoriesList(ArrayList<Category> categoriesList) {

        String jsonCategories = GsonUtils.arrayListToString(categoriesList);
        Preferences.setCategories(jsonCategories);

        MyApplication.categoriesList = categoriesList;
    }

    /**
     * Built on the application context, so no activity is needed; it is centred vertically with
     * zero offsets.
     */
    public static void showFancyToast(String text, int duration) {
        FancyToast fancyToast = new FancyToast(MyApplication.getInstance(), text);
        fancyToast.setDuration(duration);
        fancyToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        fancyToast.show();
    }


}
