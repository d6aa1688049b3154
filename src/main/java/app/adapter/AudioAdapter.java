/*
 * Binds audio items into rows of one of two layouts, chosen by layoutType. A value of 1 selects a
 * slide layout whose image is loaded through ImageLoader. Any other value selects a list layout
 * whose root is treated as a RippleView, and a completed ripple passes the tapped item to an
 * AudioItemListener. onCreateViewHolder and onBindViewHolder both test the same layoutType, so the
 * inflated layout and the binding steps match. Only the second constructor sets the listener.
 */
package app.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.andexert.library.RippleView;
import com.fenlato.Activity.MainActivity;
import com.fenlato.R;
import com.fenlato.Util.AppEventHub;
import com.fenlato.Util.ImageLoader;

import java.util.ArrayList;

import app.model.AudioItem;

public class AudioAdapter extends RecyclerView.Adapter<AudioAdapter.AudioViewHolder> {

    private static final String TAG = "..." + AudioAdapter.class.getSimpleName();

    private final ArrayList<AudioItem> items;
    private final AppCompatActivity activity;
    /**
     * Only the value 1 is checked: 1 means slide layout with image loading, and every other value
     * means list layout with ripple click handling.
     */
    private int layoutType = -1;
    private AudioItemListener listener;

    public AudioAdapter(int layoutType, AppCompatActivity activity, ArrayList<AudioItem> items) {
        this.layoutType = layoutType;
        this.items = items;
        this.activity = activity;
    }

    public AudioAdapter(int layoutType, AudioItemListener listener, AppEventHub appEventHub, MainActivity activity, ArrayList<AudioItem> items) {
        this.layoutType = layoutType;
        this.items = items;
        this.activity = activity;
        this.listener = listener;

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(AudioViewHolder holder, int position) {
        if (items.size() >= 1) {
            // A null entry is skipped, so the holder keeps whatever its views showed from an
            // earlier bind.
            if (items.get(position) != null) {

                Log.e(TAG, "Sizeeee: " + items.size() + " at position: " + position);

                // Title and detail come from findViewById and may be null if a layout lacks those
                // ids, so each one is checked before it is set.
                if (holder.title != null) {
                    holder.title.setText(items.get(position).getTitle());
                }

                if (holder.detail != null) {
                    holder.detail.setText(items.get(position).getDetail());
                }

                if (layoutType == 1) {
                    ImageLoader.with(activity)
                            .load(items.get(position).getImageUrl())
                            .placeholder(R.drawable.placeholder_portable)
                            .into(holder.image);
                }

                // The cast requires the list layout's root view to be a RippleView; the callback
                // runs once the ripple animation completes, not on the raw touch.
                if (layoutType != 1) {

                    ((RippleView) holder.root).setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                        @Override
                        public void onComplete(RippleView rippleView) {
                            // Reads the current adapter position at click time so moved rows
                            // report the right item; a row removed since (-1) reports nothing.
                            int position = holder.getAdapterPosition();
                            if (position != RecyclerView.NO_POSITION) {
                                listener.onItemClick(items.get(position));
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public AudioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final int listItemLayoutId;

        // layoutType 1 inflates list_item_audio_slide; any other value, including the default -1,
        // inflates list_item_audio.
        listItemLayoutId = layoutType == 1
                ? R.layout.list_item_audio_slide
                : R.layout.list_item_audio;

        View view =
                LayoutInflater.from(parent.getContext())
                        .inflate(listItemLayoutId, parent, false);

        return new AudioViewHolder(view);
    }

    public class AudioViewHolder extends RecyclerView.ViewHolder {

        final TextView title;

        final TextView detail;

        final ImageView image;

        final View root;

        AudioViewHolder(View itemView) {
            super(itemView);

            root = itemView;
            // The title id is taken from the com.folioreader R class, while detail and img come
            // from the app's own R class.
            title = itemView.findViewById(com.folioreader.R.id.title);
            detail = itemView.findViewById(R.id.detail);
            image = itemView.findViewById(R.id.img);
        }
    }

    /**
     * Receives the AudioItem under the tapped row, looked up by its current adapter position.
     */
    public interface AudioItemListener {
        void onItemClick(AudioItem item);
    }
}
