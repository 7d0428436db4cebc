/*
 * Hosts a tab strip and a view pager whose pages come from a CategoriesPagerAdapter built over the
 * application's category list. newInstance stores the page to open in the arguments, and onCreate
 * reads and range-checks it. onCreateView then finds the views, attaches the adapter and tabs, and
 * jumps to that page. Each resume reports a screen view to analytics under the class name.
 */
package com.taltevex.megatoon.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taltevex.megatoon.R;
import com.taltevex.megatoon.application.MyApplication;
import com.taltevex.megatoon.ui.adapters.CategoriesPagerAdapter;
import com.taltevex.megatoon.ui.widgets.CustomFontTabLayout;

/**
 * A {@link Fragment} to display the tab layout containing the categories list.
 */
public class CategoriesPageFragment extends Fragment {

    private static final String TAG = CategoriesPageFragment.class.getName();

    private CustomFontTabLayout tabLayout;

    private ViewPager categoriesViewPager;

    private CategoriesPagerAdapter categoriesPagerAdapter;

    private int gotoPage = 0;


    public static CategoriesPageFragment newInstance(int gotoPage) {
        CategoriesPageFragment fragment = new CategoriesPageFragment();
        Bundle args = new Bundle();
        args.putInt("gotoPage", gotoPage);

        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            gotoPage = args.getInt("gotoPage");
            // Indexes up to the category count plus one are kept, and anything larger falls back
            // to the first page: with 5 categories, 6 stays and 7 becomes 0. Negative values pass
            // through unchanged.
            if (gotoPage >= MyApplication.getCategoriesList().size() + 2)
                gotoPage = 0;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_categories_page, container, false);
        initUI(rootView);
        loadData();
        return rootView;
    }


    private void initUI(View rootView) {
        // Find the pager and tab views
        categoriesViewPager = (ViewPager) rootView.findViewById(R.id.categories_pager);
        tabLayout = (CustomFontTabLayout) rootView.findViewById(R.id.tab_layout);
    }


    @Override
    public void onResume() {
        super.onResume();
        MyApplication.getAnalytics().sendScreenView(TAG);
    }


    private void loadData() {
        // Initialize the pages adapter
        categoriesPagerAdapter = new CategoriesPagerAdapter(getChildFragmentManager(), getActivity(), MyApplication.getCategoriesList());
        // Keeps one page on each side of the visible one alive, so neighbouring tabs are built
        // ahead of a swipe.
        categoriesViewPager.setOffscreenPageLimit(1);
        categoriesViewPager.setAdapter(categoriesPagerAdapter);

        // Set the tab layout associated with the view pager
        tabLayout.setupWithViewPager(categoriesViewPager);
        tabLayout.setupFont();
        // The stored page is applied last, once the pager has pages to move to.
        categoriesViewPager.setCurrentItem(gotoPage);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

}
