/*
 * Shows a two-column grid of videos for one category and lets the user swipe to reload it.
 * newInstance stores the category name and id as fragment arguments. onCreate reads them back, and
 * when no id is given it treats the name as a sort type. onCreateView passes those three values to
 * the adapter and starts the first load, so it relies on onCreate having run first. Each onResume
 * reports a screen view to analytics.
 */
package com.taltevex.megatoon.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taltevex.megatoon.R;
import com.taltevex.megatoon.application.MyApplication;
import com.taltevex.megatoon.ui.adapters.CategoryVideoListRecyclerAdapter;

public class VideoListFragment extends Fragment {
    /**
     * The fully qualified class name, used as the screen name in the analytics call in onResume.
     */
    private final static String TAG = VideoListFragment.class.getName();

    private static final String PARAM_CATEGORY_NAME = "categoryName";
    private static final String PARAM_CATEGORY_ID = "categoryId";

    private String categoryName;
    private String categoryId;
    private String sortType;

    private RecyclerView videoRecycler;
    private CategoryVideoListRecyclerAdapter videoRecyclerAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;

    public VideoListFragment() {
        // Required empty public constructor
    }

    /**
     * Keeps both values in the arguments bundle, which the framework restores when it recreates
     * the fragment, so onCreate can read them back.
     */
    public static VideoListFragment newInstance(String categoryName, String categoryId) {
        VideoListFragment fragment = new VideoListFragment();

        Bundle args = new Bundle();
        args.putString(PARAM_CATEGORY_NAME, categoryName);
        args.putString(PARAM_CATEGORY_ID, categoryId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            categoryName = getArguments().getString(PARAM_CATEGORY_NAME);
            categoryId = getArguments().getString(PARAM_CATEGORY_ID);

            // With no id, the name also serves as the sort type: newInstance("popular", null)
            // gives categoryName "popular", categoryId null and sortType "popular". When an id is
            // given, sortType stays null.
            if(categoryId == null) {
                sortType = categoryName;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_video_list, container, false);

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.primary, R.color.primary_light, R.color.primary_dark);
        // The listener uses the adapter field, which is assigned further down in this method; it
        // only runs after a user swipe, so the field is already set by then.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                videoRecyclerAdapter.reload();
                // The spinner is hidden after a fixed 1000 ms, whether or not the reload has
                // finished.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, 1000);
            }
        });

        videoRecycler = (RecyclerView) rootView.findViewById(R.id.video_recycler);
        videoRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        videoRecyclerAdapter = new CategoryVideoListRecyclerAdapter(getActivity(), categoryName, categoryId, sortType);
        videoRecycler.setAdapter(videoRecyclerAdapter);
        // Starts the first load right after the adapter is attached, without waiting for a swipe.
        videoRecyclerAdapter.loadMoreVideos();
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sends a screen view on every resume, not only on first display.
        MyApplication.getAnalytics().sendScreenView(TAG);
    }
}
