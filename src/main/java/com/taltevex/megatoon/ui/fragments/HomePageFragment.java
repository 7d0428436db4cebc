/*
 * Builds the home page: a pager of featured videos and a row of category buttons. The featured
 * adapter is attached to its pager before loadFeaturedVideos starts filling it. A
 * CategoriesPagerAdapter over the application's category list is used only for its count and page
 * titles. Each button calls MainActivity.goToCategoryNum with its own index, so the hosting
 * activity must be a MainActivity.
 */
package com.taltevex.megatoon.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.taltevex.megatoon.R;
import com.taltevex.megatoon.application.MyApplication;
import com.taltevex.megatoon.ui.activities.MainActivity;
import com.taltevex.megatoon.ui.adapters.CategoriesPagerAdapter;
import com.taltevex.megatoon.ui.adapters.HomeFeaturedVideosPagerAdapter;

/**
 * A {@link Fragment} showing the featured videos and one button for each page of the categories
 * page.
 */
public class HomePageFragment extends Fragment {

    private static final String TAG = HomePageFragment.class.getName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home_page, container, false);

        ViewPager featuredVideosPager = (ViewPager) rootView.findViewById(R.id.featured_videos_pager);
        HomeFeaturedVideosPagerAdapter featuredVideosAdapter = new HomeFeaturedVideosPagerAdapter(getActivity());
        featuredVideosPager.setAdapter(featuredVideosAdapter);
        featuredVideosAdapter.loadFeaturedVideos();

        // The buttons take the titles of the categories pager, so button i opens page i.
        LinearLayout categoryButtonsLayout = (LinearLayout) rootView.findViewById(R.id.category_buttons_layout);
        // This adapter is never attached to a pager here; it is built only so getCount and
        // getPageTitle give the same pages the categories screen shows.
        CategoriesPagerAdapter categoriesPagerAdapter = new CategoriesPagerAdapter(getChildFragmentManager(),
                getActivity(), MyApplication.getCategoriesList());
        for (int i = 0; i < categoriesPagerAdapter.getCount(); i++) {
            // The anonymous listener cannot capture the changing loop variable, so a final copy
            // fixes each button's index: the third button keeps 2.
            final int categoryNum = i;
            Button categoryButton = new Button(getActivity());
            categoryButton.setText(categoriesPagerAdapter.getPageTitle(i));
            categoryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) getActivity()).goToCategoryNum(categoryNum);
                }
            });
            categoryButtonsLayout.addView(categoryButton);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        MyApplication.getAnalytics().sendScreenView(TAG);
    }
}
