/*
 * Hosts the app's main screen: a toolbar, a drawer whose entries swap pages in one content frame,
 * a drawer header that reflects the login state, an interstitial ad and a rating prompt. initUI
 * binds the views, routes their clicks to onClick, adds the home page, starts loading the first ad
 * and offers the session rating prompt. onResume then refreshes the header from UserSessionHelper
 * and may show the loaded ad. Each page switch pops the current back-stack entry before adding the
 * new page, so the stack holds a single page entry. Callers share one spinner by pairing
 * showLoadingIndicator and hideLoadingIndicator.
 */
package com.taltevex.megatoon.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.codemybrainsout.ratingdialog.RatingDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.taltevex.megatoon.R;
import com.taltevex.megatoon.application.MyApplication;
import com.taltevex.megatoon.helpers.UserSessionHelper;
import com.taltevex.megatoon.models.UserSessionData;
import com.taltevex.megatoon.ui.drawables.ToolbarDrawable;
import com.taltevex.megatoon.ui.fragments.CategoriesPageFragment;
import com.taltevex.megatoon.ui.fragments.FavoritesPageFragment;
import com.taltevex.megatoon.ui.fragments.HomePageFragment;
import com.taltevex.megatoon.ui.fragments.ProfilePageFragment;
import com.taltevex.megatoon.ui.widgets.CustomFontTextView;
import com.squareup.picasso.Picasso;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.Date;
import java.util.Random;

public class MainActivity extends ActionBarActivity implements View.OnClickListener {

    /**
     * Both rating dialogs pass this to the RatingDialog builder as its threshold.
     */
    private static final int RATING_THRESHOLD = 1;
    /**
     * Session count handed to the builder, and only by showSessionRatingDialog.
     */
    private static final int RATE_AFTER_SESSIONS = 3;
    /**
     * Count of loads in progress that share the spinner; show and hide calls must come in pairs
     * for it to return to zero.
     */
    private int remainingTasks = 0;
    /**
     * Tags under which pages are added to the content frame.
     */
    private static final String HOME_PAGE_FRAGMENT_TAG = "HOME_PAGE_FRAGMENT";
    private static final String CATEGORIES_FRAGMENT_TAG = "CATEGORIES_FRAGMENT";
    private static final String FAVORITES_FRAGMENT_TAG = "FAVORITES_FRAGMENT";
    private static final String PROFILE_FRAGMENT_TAG = "PROFILE_FRAGMENT";
    private static final String TAG = MainActivity.class.getName();

    DrawerLayout mDrawerLayout;
    ActionBarDrawerToggle mDrawerToggle;
    FrameLayout mainContentLayout;
    Toolbar mToolbar;
    AVLoadingIndicatorView loadingIndicator;
    /**
     * Created once and reused for every ad: requestNewInterstitial reloads it after each close.
     */
    InterstitialAd mInterstitialAd;

    /**
     * Custom title view in the toolbar; each page switch sets its text and usually its font.
     */
    CustomFontTextView pageTitle;
    View searchBtn;
    LinearLayout sideBarLayout;
    View navHomeBtn;
    View navCategoriesBtn;
    View navFavoritesBtn;
    TextView navUsername;
    ImageView navProfileImage;
    TextView navEmail;
    View navPrivacyPolicy;
    View navSettings;
    View navRateBtn;
    View navContactUs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initUI();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every return to this screen, so a session stored or erased while another screen
        // was on top shows up in the drawer header here.
        if (UserSessionHelper.isUserLoggedIn()) {
            enableUserViews();
        } else {
            disableUserViews();
        }
        MyApplication.getAnalytics().sendScreenView(TAG);

        // Seeded from the clock. nextInt(100) yields 0 to 99, and the 34 multiples of 3 among them
        // (0, 3, ... 99) give about a one-in-three chance per resume to show an ad. The ad shows
        // only once one has finished loading, which need not be so on the first resume, because
        // loading starts in onCreate.
        Random random = new Random(new Date().getTime());
        int rand = random.nextInt(100);
        if (rand % 3 == 0 && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    private void initUI() {
        pageTitle = (CustomFontTextView) findViewById(R.id.page_title);
        mainContentLayout = (FrameLayout) findViewById(R.id.main_content_layout);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setBackground(new ToolbarDrawable());
        setSupportActionBar(mToolbar);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        sideBarLayout = (LinearLayout) mDrawerLayout.findViewById(R.id.nav_sidebar_layout);
        loadingIndicator = (AVLoadingIndicatorView) findViewById(R.id.loading_indicator);

        searchBtn = findViewById(R.id.search_btn);

        navHomeBtn = sideBarLayout.findViewById(R.id.nav_home_btn);
        navCategoriesBtn = sideBarLayout.findViewById(R.id.nav_categories_btn);
        navFavoritesBtn = sideBarLayout.findViewById(R.id.nav_favorites_btn);
        navUsername = (TextView) sideBarLayout.findViewById(R.id.nav_username);
        navProfileImage = (ImageView) sideBarLayout.findViewById(R.id.nav_profile_image);
        navEmail = (TextView) sideBarLayout.findViewById(R.id.nav_email);

        navPrivacyPolicy = findViewById(R.id.nav_privacy_policy);
        navContactUs = findViewById(R.id.nav_contact_us);
        navSettings = sideBarLayout.findViewById(R.id.nav_settings);
        navRateBtn = sideBarLayout.findViewById(R.id.nav_rate_btn);

        searchBtn.setOnClickListener(this);
        navHomeBtn.setOnClickListener(this);
        navCategoriesBtn.setOnClickListener(this);
        navFavoritesBtn.setOnClickListener(this);
        navUsername.setOnClickListener(this);
        navEmail.setOnClickListener(this);
        navPrivacyPolicy.setOnClickListener(this);
        navSettings.setOnClickListener(this);
        navRateBtn.setOnClickListener(this);
        navContactUs.setOnClickListener(this);

        // The toggle draws the drawer icon on the toolbar and opens or closes the drawer.
        // Registering it as the drawer listener and calling syncState after the action bar is set
        // up keeps the icon in step with the drawer's state.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar, R.string.nav_drawer_open, R.string.nav_drawer_close);

        mDrawerLayout.setDrawerListener(mDrawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // The page name is shown by the custom pageTitle view, so the action bar's own title is
        // hidden.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mDrawerToggle.syncState();

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // The home page is the starting content, unless a recreated activity restored a page. It
        // is put on the back stack like every later page, so each navigation below can pop it.
        if (fragmentManager.findFragmentById(R.id.main_content_layout) == null) {
            Fragment fragment = new HomePageFragment();
            fragmentTransaction.add(R.id.main_content_layout, fragment, HOME_PAGE_FRAGMENT_TAG);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }

        // Set up inside onCreate, so the onResume that follows can query mInterstitialAd.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_full_screen));
        // Each close starts loading the next ad, so later resumes have one ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

        showSessionRatingDialog();
    }

    private void requestNewInterstitial() {
        // Builds a request marking MyApplication's test device, then loads it asynchronously into
        // the shared ad; isLoaded turns true only when that load completes.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(MyApplication.ADS_TEST_DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void enableUserViews() {
        // A logged-in user with no stored session data leaves the header as it was.
        UserSessionData userSessionData = UserSessionHelper.getSessionData();

        if (userSessionData != null) {
            navUsername.setText(userSessionData.getFirstName() + " " + userSessionData.getLastName());
            navEmail.setText(userSessionData.getEmail());

            // Only a non-empty image address is loaded with Picasso; otherwise the header keeps
            // whatever image it already shows, such as the logo set by disableUserViews.
            if (userSessionData.getImage() != null && !userSessionData.getImage().isEmpty()) {
                Picasso.with(this).load(userSessionData.getImage()).into(navProfileImage);
            }
        }
    }

    private void disableUserViews() {
        // When logged out, the name and email rows become sign-in and register prompts, and
        // onClick sends them to LoginActivity and RegistrationActivity.
        navUsername.setText(getString(R.string.nav_signIn));
        navEmail.setText(getString(R.string.nav_register));
        navProfileImage.setImageResource(R.mipmap.logo);
    }

    @Override
    public void onBackPressed() {
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            finish();
        } else {
            getFragmentManager().popBackStack();
        }
    }

    public void showLoadingIndicator() {
        // Reference count: the spinner appears on the first of overlapping loads. For example, two
        // shows give 2, it stays visible after one hide (1) and vanishes only at the second hide
        // (0).
        remainingTasks++;
        if (remainingTasks == 1) {
            loadingIndicator.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoadingIndicator() {
        remainingTasks--;
        if (remainingTasks == 0) {
            loadingIndicator.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Opens the categories page for categoryNum, replacing the current page the same way onClick
     * does.
     */
    public void goToCategoryNum(int categoryNum) {
        CategoriesPageFragment fragment = CategoriesPageFragment.newInstance(categoryNum);
        pageTitle.setText(getResources().getString(R.string.nav_categories));

        FragmentManager fragmentManager = getSupportFragmentManager();
        // popBackStack is queued rather than run at once, but it runs before the transaction
        // committed after it. So the current page's entry and fragment are removed before the new
        // one is added.
        fragmentManager.popBackStack();

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        fragmentTransaction.add(R.id.main_content_layout, fragment, CATEGORIES_FRAGMENT_TAG);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    private void goToActivity(Class<?> activityClass) {
        Intent intent = new Intent(this, activityClass);
        startActivity(intent);
    }

    /**
     * Erases the stored session, resets the drawer header to its logged-out prompts, and replaces
     * the current page with a fresh home page and its title.
     */
    public void logOutUser() {
        UserSessionHelper.eraseSessionData();
        disableUserViews();

        Fragment fragment = new HomePageFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.popBackStack();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        fragmentTransaction.add(R.id.main_content_layout, fragment, HOME_PAGE_FRAGMENT_TAG);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();

        pageTitle.setFont(R.string.font_gillSansExtraBold);
        pageTitle.setText(getResources().getString(R.string.app_title));
    }

    /**
     * Rating prompt for the drawer's Rate entry; unlike showSessionRatingDialog it sets no session
     * count. Submitted feedback only produces a confirmation toast here, and the feedback text
     * itself is not used.
     */
    private void showRatingDialog() {
        RatingDialog ratingDialog = new RatingDialog.Builder(this)
                .threshold(RATING_THRESHOLD)
                .positiveButtonText(getString(R.string.action_maybe_later))
                .positiveButtonTextColor(R.color.primary)
                .negativeButtonText("")
                .ratingBarColor(R.color.primary)
                .title(getString(R.string.rating_dialog_title))
                .onRatingBarFormSumbit(new RatingDialog.Builder.RatingDialogFormListener() {
                    @Override
                    public void onFormSubmitted(String feedback) {
                        MyApplication.showFancyToast(getString(R.string.message_feedback_submitted), Toast.LENGTH_SHORT);
                    }
                })
                .build();

        ratingDialog.show();
    }

    /**
     * Same dialog as showRatingDialog plus RATE_AFTER_SESSIONS as the builder's session count; it
     * is called once per activity creation from initUI.
     */
    private void showSessionRatingDialog() {

        RatingDialog ratingDialog = new RatingDialog.Builder(this)
                .threshold(RATING_THRESHOLD)
                .session(RATE_AFTER_SESSIONS)
                .positiveButtonText(getString(R.string.action_maybe_later))
                .positiveButtonTextColor(R.color.primary)
                .negativeButtonText("")
                .ratingBarColor(R.color.primary)
                .title(getString(R.string.rating_dialog_title))
                .onRatingBarFormSumbit(new RatingDialog.Builder.RatingDialogFormListener() {
                    @Override
                    public void onFormSubmitted(String feedback) {
                        MyApplication.showFancyToast(getString(R.string.message_feedback_submitted), Toast.LENGTH_SHORT);
                    }
                })
                .build();

        ratingDialog.show();
    }

    @Override
    public void onClick(View v) {
        // Only the page entries set fragment and tag. Entries that start another activity or show
        // the rating dialog leave them null, so no page change happens and the drawer stays open.
        Fragment fragment = null;
        String tag = null;

        switch (v.getId()) {
            case R.id.search_btn:
                goToActivity(SearchActivity.class);
                break;

            // The name and email rows both open the profile page for a logged-in user. When logged
            // out, the name row leads to login and the email row to registration.
            case R.id.nav_username:
                if (UserSessionHelper.isUserLoggedIn()) {
                    tag = PROFILE_FRAGMENT_TAG;
                    fragment = new ProfilePageFragment();
                    pageTitle.setFont(R.string.font_helveticaNeueBd);
                    pageTitle.setText(getString(R.string.nav_profile));
                } else {
                    goToActivity(LoginActivity.class);
                }
                break;

            case R.id.nav_email:
                if (UserSessionHelper.isUserLoggedIn()) {
                    tag = PROFILE_FRAGMENT_TAG;
                    fragment = new ProfilePageFragment();
                    pageTitle.setFont(R.string.font_helveticaNeueBd);
                    pageTitle.setText(getString(R.string.nav_profile));
                } else {
                    goToActivity(RegistrationActivity.class);
                }
                break;

            case R.id.nav_home_btn:
                fragment = new HomePageFragment();
                tag = HOME_PAGE_FRAGMENT_TAG;
                pageTitle.setFont(R.string.font_gillSansExtraBold);
                pageTitle.setText(getResources().getString(R.string.app_title));
                break;

            case R.id.nav_categories_btn:
                tag = CATEGORIES_FRAGMENT_TAG;
                fragment = new CategoriesPageFragment();
                pageTitle.setFont(R.string.font_gillSansExtraBold);
                pageTitle.setText(getResources().getString(R.string.nav_categories));
                break;

            case R.id.nav_favorites_btn:
                fragment = new FavoritesPageFragment();
                tag = FAVORITES_FRAGMENT_TAG;
                pageTitle.setFont(R.string.font_helveticaNeueBd);
                pageTitle.setText(getResources().getString(R.string.nav_favorites));
                break;

            case R.id.nav_rate_btn:
                showRatingDialog();
                break;

            case R.id.nav_contact_us:
                goToActivity(ContactUsActivity.class);
                break;

            case R.id.nav_privacy_policy:
                // WebpageActivity receives the page address under the web_page_address extra.
                Intent i = new Intent(this, WebpageActivity.class);
                i.putExtra("web_page_address", getString(R.string.link_privacy_policy));
                startActivity(i);
                break;

            default:
                break;
        }

        // Pops the current page's entry, then adds the new page and records it, which keeps a
        // single page on the back stack. The drawer closes only after a page change.
        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.popBackStack();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            fragmentTransaction.add(R.id.main_content_layout, fragment, tag);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();

            mDrawerLayout.closeDrawers();
        }
    }
}
