/*
 * Drives a pager of featured videos. loadFeaturedVideos fetches the first page of the "featured"
 * sort from VideoService, replaces the list in place and notifies the pager. instantiateItem
 * inflates each page, fills in its name, category and image, adds it to the container and returns
 * the view itself as the page key, which isViewFromObject checks by identity and destroyItem
 * removes. Tapping a page opens VideoDetailsActivity for its video, and the context is cast to
 * MainActivity for the loading indicator.
 */
package com.taltevex.megatoon.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltevex.megatoon.R;
import com.taltevex.megatoon.models.Video;
import com.taltevex.megatoon.models.VideosResponseMetadata;
import com.taltevex.megatoon.restapi.listeners.MyRequestFailureListener;
import com.taltevex.megatoon.restapi.listeners.OnResponseListener;
import com.taltevex.megatoon.restapi.models.Response;
import com.taltevex.megatoon.restapi.services.VideoService;
import com.taltevex.megatoon.ui.activities.MainActivity;
import com.taltevex.megatoon.ui.activities.VideoDetailsActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class HomeFeaturedVideosPagerAdapter extends PagerAdapter{
    /**
     * Cleared and refilled in place on each successful load, so getCount follows the latest
     * response.
     */
    List<Video> videoList = new ArrayList<>();
    Context mContext;

    public HomeFeaturedVideosPagerAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return videoList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View rootItem = LayoutInflater.from(mContext).inflate(R.layout.home_featured_video_pager_item, container, false);

        setVideoDataToView(rootItem, videoList.get(position));
        // The listener captures the position at creation; since getItemPosition rebuilds every
        // page after a change, that position matches the current list.
        rootItem.setOnClickListener(new MyItemClickListener(position));

        container.addView(rootItem);
        return rootItem;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated view as its key, so an identity check identifies
        // the page.
        return view==object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    /**
     * Every page is made again after a reload, so none keeps an earlier list's video.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    private void setVideoDataToView(View root, Video video) {
        ImageView videoImage = (ImageView) root.findViewById(R.id.video_image);
        TextView videoName = (TextView) root.findViewById(R.id.video_name);
        TextView videoTags = (TextView) root.findViewById(R.id.video_tags);

        videoName.setText(video.getName());
        videoTags.setText(video.getCategoryName());

        // The second comma-separated image is used here, while the list adapters use the first; a
        // video with one image only shows that one.
        String[] images = video.getImages().split(",");
        // For "a.jpg,b.jpg" the index is min(1, 1) = 1; for "a.jpg" it is min(1, 0) = 0.
        String imageURL = images[Math.min(1, images.length - 1)];
        if (imageURL!=null && !imageURL.isEmpty()) Picasso.with(mContext).load(imageURL).into(videoImage);
    }

    public void loadFeaturedVideos() {
        ((MainActivity) mContext).showLoadingIndicator();

        // Only page 1 is requested, so featured videos on later pages are not shown.
        VideoService.getSortedVideos(1, "featured", new OnResponseListener<VideosResponseMetadata, ArrayList<Video>>() {
            @Override
            public void onResponse(Response<VideosResponseMetadata, ArrayList<Video>> response) {
                // A null response keeps the previous list; the indicator is hidden in either case.
                if (response != null) {
                    videoList.clear();
                    videoList.addAll(response.getData());
                    notifyDataSetChanged();
                }
                ((MainActivity) mContext).hideLoadingIndicator();
            }
        }, new MyRequestFailureListener() {
            @Override
            public void onFailure(Throwable t) {
                // On failure the current list and pages stay as they were.
                t.printStackTrace();
                ((MainActivity) mContext).hideLoadingIndicator();
            }
        });
    }

    private class MyItemClickListener implements View.OnClickListener {
        private int position;

        public MyItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            Intent goToVideoDetails = new Intent(mContext, VideoDetailsActivity.class);
            goToVideoDetails.putExtras(videoList.get(position).packInBundle());
            mContext.startActivity(goToVideoDetails);
        }
    }
}
