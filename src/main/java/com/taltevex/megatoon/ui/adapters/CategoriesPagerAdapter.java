/*
 * Supplies the pages of a tab pager: two fixed pages first, one for recent videos and one for
 * top-viewed videos, then one page per category in the list. getItem, getPageTitle and getCount
 * all use the same offset of two, so the category at list index i sits at pager position i+2.
 */
package com.taltevex.megatoon.ui.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.taltevex.megatoon.R;
import com.taltevex.megatoon.models.Category;
import com.taltevex.megatoon.ui.fragments.VideoListFragment;

import java.util.List;

public class CategoriesPagerAdapter extends FragmentStatePagerAdapter{
    private Context context;
    private List<Category> categoriesList;

    public CategoriesPagerAdapter(FragmentManager fm, Context context, List<Category> categories) {
        super(fm);
        this.context = context;
        this.categoriesList = categories;
    }

    public List<Category> getCategoriesList() {
        return categoriesList;
    }

    /**
     * The pager is not notified here, so the page count it last read stays in use until
     * notifyDataSetChanged is called on this adapter.
     */
    public void setCategoriesList(List<Category> categoriesList) {
        this.categoriesList = categoriesList;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions 0 and 1 pass a sort name with a null id; any later position passes a
        // category's name and id, e.g. position 5 maps to list index 3.
        return position == 0 ? VideoListFragment.newInstance("recent", null) :
                position == 1 ? VideoListFragment.newInstance("top_viewed", null) :
                    VideoListFragment.newInstance(categoriesList.get(position-2).getName(),categoriesList.get(position-2).getId());
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return position==0? context.getResources().getString(R.string.title_most_recent) :
                position==1? context.getResources().getString(R.string.title_top_viewed) :
                    categoriesList.get(position-2).getName();
    }

    @Override
    public int getCount() {
        // With three categories the count is five; an empty list still yields the two fixed pages.
        return categoriesList.size()+2;
    }
}
