/*
 * Lists the favourite videos in a vertical RecyclerView. onCreateView builds the recycler and its
 * adapter and keeps the adapter in a field. onResume, which runs after the view exists, uses that
 * field to reload the favourites each time the page comes back into view, then reports a screen
 * view.
 */
package com.taltevex.megatoon.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taltevex.megatoon.R;
import com.taltevex.megatoon.application.MyApplication;
import com.taltevex.megatoon.ui.adapters.FavoriteVideoListRecyclerAdapter;

/**
 * A {@link Fragment} listing the favourite videos that the database holds, read anew each time the
 * page shows.
 */
public class FavoritesPageFragment extends Fragment {

    private static final String TAG = FavoritesPageFragment.class.getName();

    private FavoriteVideoListRecyclerAdapter favoritesAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView favoritesRecycler = (RecyclerView) inflater.inflate(R.layout.fragment_favorites_page, container, false);
        favoritesRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        favoritesAdapter = new FavoriteVideoListRecyclerAdapter(getActivity());
        favoritesRecycler.setAdapter(favoritesAdapter);
        return favoritesRecycler;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here rather than once in onCreateView picks up favourites that changed while
        // this page was not showing.
        favoritesAdapter.loadFavoriteVideos();
        MyApplication.getAnalytics().sendScreenView(TAG);
    }
}
