/*
 * Shows an endlessly scrolling list of videos fetched page by page from VideoService, either
 * across all categories in a given sort order or within one category ordered as recent. reload
 * empties the list and fetches page one, and binding the last row fetches the next page while
 * pages remain. Each successful response appends its videos, records the page total the first
 * time, and advances the loaded-page count; the loading flag and the activity's loading indicator
 * bracket every request. The context is cast to MainActivity for the indicator, and tapping a row
 * opens VideoDetailsActivity with that video's bundle.
 */
package com.taltevex.megatoon.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.NativeExpressAdView;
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

public class CategoryVideoListRecyclerAdapter extends RecyclerView.Adapter{

    private String categoryId;
    /**
     * A non-null sortType selects the request across all categories; null selects the category
     * request using categoryId.
     */
    private String sortType;
    private String categoryName;

    /**
     * -1 means no page total has arrived yet, which lets loadMoreVideos send its first request; it
     * is set once, from the first successful response's metadata.
     */
    private long pagesCount = -1;
    /**
     * Pages appended so far; the next request asks for this value plus one, since pages are
     * numbered from 1.
     */
    private long loadedPagesCount = 0;
    /**
     * True while a page request is in flight, so binding the last row again asks for no second copy.
     */
    private boolean loading = false;

    private Context context;
    private List<Video> videoList = new ArrayList<Video>();

    public CategoryVideoListRecyclerAdapter(Context context, String categoryName, String categoryId, String sortType){
        this.context = context;
        this.sortType = sortType;
        this.categoryId = categoryId;
        this.categoryName = categoryName;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.video_list_item, parent, false); // Create a new view.
        return new VideoViewHolder(v);
    }

    /**
     * Binding the last row while fewer pages are loaded than the total asks for the next page,
     * e.g. with 2 of 5 pages and 40 rows, binding row 39 requests page 3. The click listener
     * captures the position it was bound at.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((VideoViewHolder) holder).setData(context, videoList.get(position), position);
        ((VideoViewHolder) holder).setOnClickListener(new MyItemClickListener(position));

        // load more videos when scroll to bottom:
        if (loadedPagesCount<pagesCount && position==getItemCount()-1) loadMoreVideos();
    }

    @Override
    public int getItemCount() {
        return videoList.size();
    }

    /**
     * Putting pagesCount back to -1 lets loadMoreVideos pass its check before any total is known;
     * the emptied list reaches the view only when the new page's notifyDataSetChanged runs.
     */
    public void reload() {
        loadedPagesCount=0;pagesCount=-1;loading=false;
        videoList.clear();
        loadMoreVideos();
    }

    public void loadMoreVideos() {
        // Proceeds when the total is unknown or pages remain and no request is outstanding; e.g.
        // pagesCount 3 with loadedPagesCount 3 sends nothing.
        if ((loadedPagesCount<pagesCount || pagesCount == -1) && !loading) {
            loading = true;
            ((MainActivity) context).showLoadingIndicator();
            if (sortType!=null) {
                VideoService.getSortedVideos(loadedPagesCount + 1, sortType, new OnResponseListener<VideosResponseMetadata, ArrayList<Video>>() {
                    @Override
                    public void onResponse(Response<VideosResponseMetadata, ArrayList<Video>> response) {
                        // A null response skips the append and count update but still clears
                        // loading, so binding the last row again retries the same page.
                        if (response != null) {
                            if (pagesCount == -1) pagesCount = response.getMetaData().getPages();
                            videoList.addAll(response.getData());
                            notifyDataSetChanged();
                            loadedPagesCount++;
                        }
                        loading = false;
                        ((MainActivity) context).hideLoadingIndicator();
                    }
                }, new MyRequestFailureListener() {
                    @Override
                    public void onFailure(Throwable t) {
                        // The loaded-page count is left unchanged, so the same page is asked for
                        // again on the next bind of the last row or on reload.
                        t.printStackTrace();
                        loading = false;
                        ((MainActivity) context).hideLoadingIndicator();
                    }
                });
            } else {
                // This branch runs only when sortType is null, so category lists are always
                // requested in "recent" order.
                VideoService.getSortedVideosByCategoryId(categoryId, loadedPagesCount + 1, "recent", new OnResponseListener<VideosResponseMetadata, ArrayList<Video>>() {
                    @Override
                    public void onResponse(Response<VideosResponseMetadata, ArrayList<Video>> response) {
                        if (response != null) {
                            if (pagesCount == -1) pagesCount = response.getMetaData().getPages();
                            videoList.addAll(response.getData());
                            notifyDataSetChanged();
                            loadedPagesCount++;
                        }
                        loading = false;
                        ((MainActivity) context).hideLoadingIndicator();
                    }
                }, new MyRequestFailureListener() {
                    @Override
                    public void onFailure(Throwable t) {
                        t.printStackTrace();
                        loading = false;
                        ((MainActivity) context).hideLoadingIndicator();
                    }
                });
            }
        }
    }

    private class VideoViewHolder extends RecyclerView.ViewHolder {
        private View rootView;

        private TextView videoName;
        private ImageView videoImage;
        private TextView videoViewCount;
        private NativeExpressAdView adView;

        public VideoViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;

            videoName = (TextView) itemView.findViewById(R.id.video_name);
            videoImage = (ImageView) itemView.findViewById(R.id.video_image);
            videoViewCount = (TextView) itemView.findViewById(R.id.video_view_count);
        }

        public void setData(Context context, Video video, int position) {
            videoName.setText(video.getName());
            videoViewCount.setText(video.getViewCount());
            // Only the first comma-separated image URL is shown; a string with no comma is used
            // whole, and an empty first element starts no image load.
            String imageURL = video.getImages().split(",")[0];
            if (imageURL!=null && !imageURL.isEmpty()) Picasso.with(context).load(imageURL).into(videoImage);
        }

        public void setOnClickListener(View.OnClickListener listener) {
            rootView.setOnClickListener(listener);
        }
    }

    /**
     * Opens VideoDetailsActivity with the video found at the captured position, packed into the
     * intent extras.
     */
    private class MyItemClickListener implements View.OnClickListener {
        private int position;

        public MyItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            Intent goToVideoDetails = new Intent(context, VideoDetailsActivity.class);
            goToVideoDetails.putExtras(videoList.get(position).packInBundle());
            context.startActivity(goToVideoDetails);
        }
    }
}
