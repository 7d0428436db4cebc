/*
 * Binds Video items to list rows and opens a details screen when a row is tapped. getView reuses
 * the recycled row when one is given, otherwise it inflates video_list_item, and then fills in the
 * name, the view count and the first picture. onItemClick packs the tapped video into a bundle and
 * starts VideoDetailsActivity from the adapter's context.
 */
package com.taltevex.megatoon.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.taltevex.megatoon.R;
import com.taltevex.megatoon.models.Video;
import com.taltevex.megatoon.ui.activities.VideoDetailsActivity;

/**
 * A plain list of videos (name, picture, view count); a tap on one opens its details.
 */
public class VideoListAdapter extends ArrayAdapter<Video> implements AdapterView.OnItemClickListener {

    public VideoListAdapter(Context context) {
        // Resource id 0 is passed because getView inflates its own layout, so ArrayAdapter's
        // default row creation is never used.
        super(context, 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.video_list_item, parent, false);
        Video video = getItem(position);

        ((TextView) view.findViewById(R.id.video_name)).setText(video.getName());
        ((TextView) view.findViewById(R.id.video_view_count)).setText(video.getViewCount());
        // The images field holds comma-separated addresses and only the first is loaded:
        // "a.jpg,b.jpg" gives "a.jpg". An empty field splits to one empty element, which the next
        // line skips.
        String imageURL = video.getImages().split(",")[0];
        if (!imageURL.isEmpty()) Picasso.with(getContext()).load(imageURL).into((ImageView) view.findViewById(R.id.video_image));
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent goToVideoDetails = new Intent(getContext(), VideoDetailsActivity.class);
        goToVideoDetails.putExtras(getItem(position).packInBundle());
        getContext().startActivity(goToVideoDetails);
    }
}
