/*
 * Builds the details screen from the Video in the intent extras and starts playback at once. It
 * then sends the view report and the related videos request side by side; their answers may come
 * back in either order and touch separate views. The favourite button's label always comes from
 * the favourites table, which is read again after every toggle, not from a field.
 */
package com.taltevex.megatoon.ui.activities;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.taltevex.megatoon.R;
import com.taltevex.megatoon.application.MyApplication;
import com.taltevex.megatoon.database.FavoriteVideosDbHelper;
import com.taltevex.megatoon.models.ResponseMetadata;
import com.taltevex.megatoon.models.Video;
import com.taltevex.megatoon.models.VideoViewsUpdateData;
import com.taltevex.megatoon.models.VideosResponseMetadata;
import com.taltevex.megatoon.restapi.listeners.MyRequestFailureListener;
import com.taltevex.megatoon.restapi.listeners.OnResponseListener;
import com.taltevex.megatoon.restapi.models.Response;
import com.taltevex.megatoon.restapi.services.UserService;
import com.taltevex.megatoon.restapi.services.VideoService;
import com.taltevex.megatoon.ui.adapters.VideoListAdapter;
import com.taltevex.megatoon.ui.drawables.ToolbarDrawable;

import java.util.ArrayList;

/**
 * Plays the video that the extras of Video.packInBundle() name, reports one view of it, lists the
 * related videos and keeps it in or out of the favourites.
 */
public class VideoDetailsActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = VideoDetailsActivity.class.getName();

    /**
     * The one Video this screen shows; reportView replaces its viewCount, and toggleFavorite
     * stores or deletes this same object.
     */
    private Video video;
    private TextView viewCountTv;
    private Button favoriteBtn;
    private VideoListAdapter relatedVideosAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_details);
        // The extras must come from Video.packInBundle; without a Video under its key this is
        // null, and the next calls on it throw.
        video = Video.fromBundle(getIntent().getExtras());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackground(new ToolbarDrawable());
        findViewById(R.id.back_btn).setOnClickListener(this);

        ((TextView) findViewById(R.id.video_name)).setText(video.getName());
        ((TextView) findViewById(R.id.video_category)).setText(video.getCategoryName());
        ((TextView) findViewById(R.id.video_description)).setText(video.getDescription());
        viewCountTv = (TextView) findViewById(R.id.video_view_count);
        // Shows the count the video arrived with until the view report answers.
        viewCountTv.setText(video.getViewCount());

        VideoView videoView = (VideoView) findViewById(R.id.video_view);
        videoView.setVideoURI(Uri.parse(video.getUrl()));
        // Playback starts as soon as the screen is built, without waiting for the view report.
        videoView.start();

        favoriteBtn = (Button) findViewById(R.id.favorite_btn);
        favoriteBtn.setOnClickListener(this);
        showFavoriteState();

        relatedVideosAdapter = new VideoListAdapter(this);
        ListView relatedVideosList = (ListView) findViewById(R.id.related_videos);
        relatedVideosList.setAdapter(relatedVideosAdapter);
        relatedVideosList.setOnItemClickListener(relatedVideosAdapter);

        // Both requests are sent after the views are ready, since their listeners write to
        // viewCountTv and relatedVideosAdapter.
        reportView();
        loadRelatedVideos();
    }

    private void reportView() {
        UserService.updateVideoNumberOfViews(video.getId(), new OnResponseListener<ResponseMetadata, VideoViewsUpdateData>() {
            @Override
            public void onResponse(Response<ResponseMetadata, VideoViewsUpdateData> response) {
                // Only a present body with success 1 changes the count. Because the model is
                // updated too, adding the video to favourites afterwards stores the new count.
                if (response != null && response.getMetaData().getSuccess() == 1) {
                    video.setViewCount(response.getData().getViewCount());
                    viewCountTv.setText(video.getViewCount());
                }
            }
        }, new MyRequestFailureListener() {
            @Override
            public void onFailure(Throwable t) {
                // A failed report leaves the original count on screen.
                t.printStackTrace();
            }
        });
    }

    private void loadRelatedVideos() {
        // Only the first page is requested, and its videos are appended without clearing, since
        // onCreate loads the list once.
        VideoService.getRelatedVideos(video.getId(), 1, new OnResponseListener<VideosResponseMetadata, ArrayList<Video>>() {
            @Override
            public void onResponse(Response<VideosResponseMetadata, ArrayList<Video>> response) {
                if (response != null) {
                    relatedVideosAdapter.addAll(response.getData());
                }
            }
        }, new MyRequestFailureListener() {
            @Override
            public void onFailure(Throwable t) {
                t.printStackTrace();
            }
        });
    }

    private void showFavoriteState() {
        // Queries the table, so the label shows what is stored rather than a remembered flag.
        boolean favorite = MyApplication.getFavoriteVideosDbHelper().checkVideoInDB(video);
        favoriteBtn.setText(favorite ? R.string.action_remove_from_favorites : R.string.action_add_to_favorites);
    }

    private void toggleFavorite() {
        FavoriteVideosDbHelper favoriteVideosDbHelper = MyApplication.getFavoriteVideosDbHelper();
        // The table decides which branch runs, so a tap always flips the stored state. For
        // example, a stored video is deleted and the label becomes the add action.
        if (favoriteVideosDbHelper.checkVideoInDB(video)) {
            favoriteVideosDbHelper.deleteVideoFromDB(video);
            MyApplication.showFancyToast(getString(R.string.message_video_deleted_from_favorites), Toast.LENGTH_SHORT);
        } else {
            favoriteVideosDbHelper.addVideoToDB(video);
            MyApplication.showFancyToast(getString(R.string.message_video_added_to_favorites), Toast.LENGTH_SHORT);
        }
        // Reads the table again instead of inverting the label, so the label matches what the
        // branch above stored.
        showFavoriteState();
    }

    @Override
    public void onClick(View v) {
        // Only back_btn and favorite_btn are registered with this listener.
        switch (v.getId()) {
            case R.id.back_btn:
                onBackPressed();
                break;

            case R.id.favorite_btn:
                toggleFavorite();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sends a screen view with the full class name each time the screen resumes.
        MyApplication.getAnalytics().sendScreenView(TAG);
    }
}
