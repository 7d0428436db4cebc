/*
 * Lists the videos saved as favorites in a local database and lets each row either open the
 * video's details or delete it. loadFavoriteVideos runs a background task that reads every saved
 * video through FavoriteVideosDbHelper, then swaps in the returned list and refreshes. One click
 * listener per row serves both the row and its delete button, telling them apart by view id. A
 * delete whose returned state is 1 slides the row out, removes the video from the list once the
 * animation ends, and shows a toast. The context is cast to MainActivity for the loading
 * indicator.
 */
package com.taltevex.megatoon.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.taltevex.megatoon.R;
import com.taltevex.megatoon.application.MyApplication;
import com.taltevex.megatoon.database.FavoriteVideosDbHelper;
import com.taltevex.megatoon.models.Video;
import com.taltevex.megatoon.ui.activities.MainActivity;
import com.taltevex.megatoon.ui.activities.VideoDetailsActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class FavoriteVideoListRecyclerAdapter extends RecyclerView.Adapter{

    private Context context;
    /**
     * Replaced wholesale by the list the load task returns, so later removals act on that returned
     * list.
     */
    private List<Video> videoList = new ArrayList<Video>();

    public FavoriteVideoListRecyclerAdapter(Context context){
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.favorite_video_list_item, parent, false); // Create a new view.
        return new VideoViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ((VideoViewHolder) holder).setData(context, videoList.get(position));
        ((VideoViewHolder) holder).setOnClickListener(new MyItemClickListener(position));
    }

    @Override
    public int getItemCount() {
        return videoList.size();
    }

    /**
     * Each call starts a new task; the indicator is shown in onPreExecute and hidden in
     * onPostExecute, both on the main thread.
     */
    public void loadFavoriteVideos() {
        FavoriteVideosLoadTask task = new FavoriteVideosLoadTask();
        task.execute();
    }

    private class VideoViewHolder extends RecyclerView.ViewHolder {
        private View rootView;

        private TextView videoName;
        private ImageView videoImage;
        private TextView videoTags;
        private View deleteBtn;

        public VideoViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;

            videoName = (TextView) itemView.findViewById(R.id.video_name);
            videoImage = (ImageView) itemView.findViewById(R.id.video_image);
            videoTags = (TextView) itemView.findViewById(R.id.video_tags);
            deleteBtn = itemView.findViewById(R.id.delete_btn);
        }

        public void setData(Context context, Video video) {
            videoName.setText(video.getName());
            String imageURL = video.getImages().split(",")[0];
            if (imageURL!=null && !imageURL.isEmpty()) Picasso.with(context).load(imageURL).into(videoImage);
            videoTags.setText(video.getCategoryName());
        }

        /**
         * The row and the delete button share one listener, and onClick branches on the clicked
         * view's id, so the button must keep the delete_btn id for deletion to happen.
         */
        public void setOnClickListener(View.OnClickListener listener) {
            rootView.setOnClickListener(listener);
            deleteBtn.setOnClickListener(listener);
        }
    }

    private class MyItemClickListener implements View.OnClickListener {
        private int position;

        public MyItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.delete_btn:
                    FavoriteVideosDbHelper favoriteVideosDbHelper = MyApplication.getFavoriteVideosDbHelper();
                    final Video video = videoList.get(position);
                    // Only a returned state of exactly 1 changes the screen; any other value
                    // leaves the row and the list as they are and shows no toast.
                    long deletionState = favoriteVideosDbHelper.deleteVideoFromDB(video);

                    if (deletionState==1) {
                        // The animation runs on the delete button's direct parent, which is cast
                        // to ViewGroup.
                        ViewGroup itemView = (ViewGroup)v.getParent();
                        Animation anim = AnimationUtils.loadAnimation(context, android.R.anim.slide_out_right);
                        anim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // The removal takes the deleted video itself, because an earlier
                                // removal may have moved it from the position the row was bound at.
                                videoList.remove(video);
                                notifyDataSetChanged();
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        // The toast below appears at once, while the list removal waits until the
                        // slide-out animation ends.
                        itemView.startAnimation(anim);

                        MyApplication.showFancyToast(context.getString(R.string.message_video_deleted_from_favorites), Toast.LENGTH_SHORT);
                    }
                    break;
                // Any other clicked view, here the row itself, opens the details screen for the
                // video at the bound position.
                default:
                    Intent goToVideoDetails = new Intent(context, VideoDetailsActivity.class);
                    goToVideoDetails.putExtras(videoList.get(position).packInBundle());
                    context.startActivity(goToVideoDetails);
            }
        }
    }

    /**
     * The database read runs in doInBackground off the main thread; onPostExecute then installs
     * the result and refreshes on the main thread.
     */
    private class FavoriteVideosLoadTask extends AsyncTask<Void, Void, List<Video>> {
        @Override
        protected void onPreExecute() {
            ((MainActivity) context).showLoadingIndicator();
        }

        @Override
        protected List<Video> doInBackground(Void... params) {
            FavoriteVideosDbHelper favoriteVideosDbHelper = MyApplication.getFavoriteVideosDbHelper();
            return favoriteVideosDbHelper.getVideosFromDB();
        }

        @Override
        protected void onPostExecute(List<Video> videos) {
            // The list from the database becomes the adapter's own list and is not copied.
            videoList = videos;
            ((MainActivity) context).hideLoadingIndicator();
            notifyDataSetChanged();
        }
    }
}
