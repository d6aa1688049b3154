/*
 * Shows each VideoItem of a list as a card with its title and a thumbnail fetched through
 * ImageLoader, and a tap on a card starts the intent that the item builds for itself. Two player
 * settings go into that intent and are read at tap time through AppUtils.loadSetting: whether to
 * prefer the extension decoder, stored as text with its default from PlayerDefaults, and the name
 * of the ABR algorithm, which defaults to "default".
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlato.Activity.MainActivity;
import com.fenlato.R;
import com.fenlato.Util.AppEventHub;
import com.fenlato.Util.AppUtils;
import com.fenlato.Util.ImageLoader;

import java.util.ArrayList;

import app.config.PlayerDefaults;
import app.model.VideoItem;

/**
 * A row of video cards (thumbnail and title); tapping one plays the video full screen.
 */
public class FeaturedVideoAdapter extends RecyclerView.Adapter<FeaturedVideoAdapter.VideoViewHolder> {

    /**
     * This is the list the caller passed in, not a copy, so getItemCount and onBindViewHolder
     * always read its current contents.
     */
    private final ArrayList<VideoItem> items;
    private final MainActivity activity;

    public FeaturedVideoAdapter(int layoutType, AppEventHub appEventHub, MainActivity activity, ArrayList<VideoItem> items) {
        this.items = items;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_featured_video, parent, false);
        return new VideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, int position) {
        // The item is final so that the click listener captures the item of this binding; when the
        // holder is reused, a new listener replaces the old one.
        final VideoItem item = items.get(position);
        holder.title.setText(item.getTitle());
        ImageLoader.with(activity).load(item.getImageUrl()).into(holder.thumbnail);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The settings are read on every tap, so a changed setting applies to the next
                // video without rebinding. Boolean.parseBoolean gives true only for the text
                // "true" in any letter case, so any other stored text means false.
                activity.startActivity(item.createIntent(
                        activity,
                        Boolean.parseBoolean(AppUtils.loadSetting(activity, "KEY_PREFER_EXTENSION_DECODER", PlayerDefaults.PREFER_EXTENSION_DECODER_DEFAULT)),
                        AppUtils.loadSetting(activity, "KEY_ABR_ALGORITHM", "default")));
            }
        });
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {

        final ImageView thumbnail;
        final TextView title;

        VideoViewHolder(View itemView) {
            super(itemView);
            // The views are looked up once per holder, so binding does no findViewById calls.
            thumbnail = itemView.findViewById(R.id.featured_video_thumbnail);
            title = itemView.findViewById(R.id.featured_video_title);
        }
    }
}
