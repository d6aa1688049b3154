/*
 * Lists books as rows with a cover, a title and a description that may contain HTML markup.
 * Tapping a row opens BookDetailActivity with the constructor's type string. Rows slide in only
 * the first time their position is reached going down, alternating right and left animations by
 * position.
 */
package app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.fenlato.Activity.BookDetailActivity;
import com.fenlato.R;
import com.fenlato.Util.AppHelper;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.model.Book;

import java.util.List;

public class LatestListAdapter extends RecyclerView.Adapter<LatestListAdapter.LatestListViewHolder> {

    /**
     * Holds the highest position already animated. Starting at -1 means position 0 animates on its
     * first bind.
     */
    private int lastAnimatedPosition = -1;
    private Activity activity;
    private List<Book> items;
    private String type;

    public class LatestListViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout container;
        private RoundedImageView cover;
        private TextView titleView, descriptionView;

        public LatestListViewHolder(View itemView) {
            super(itemView);
            container =
                    itemView.findViewById(R.id.relativeLayout_latestListView_adapter);
            cover = itemView.findViewById(R.id.imageView_latestListView_adapter);
            titleView =
                    itemView.findViewById(R.id.textView_name_latestListView_adapter);
            descriptionView =
                    itemView.findViewById(R.id.textView_description_latestListView_adapter);
        }
    }

    public LatestListAdapter(Activity activity, List<Book> items, String type) {
        this.activity = activity;
        this.items = items;
        this.type = type;
    }

    @Override
    public LatestListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity)
                .inflate(R.layout.latest_listview_adapter, parent, false);
        return new LatestListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LatestListViewHolder holder, final int position) {
        holder.titleView.setText(items.get(position).getTitle());
        holder.titleView.setTypeface(AppHelper.typeface);
        // Html.fromHtml turns markup into styled text, so "<b>New</b> edition" shows "New" in bold
        // rather than the tags.
        holder.descriptionView.setText(Html.fromHtml(items.get(position).getDescription()));
        RequestCreator requestCreator =
                Picasso.get().load(items.get(position).getCoverUrl());
        requestCreator.placeholder(R.drawable.placeholder_portable);
        requestCreator.into(holder.cover);

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bookId comes from getBookId, the position is the one captured when the row
                // was bound, and the type is the constructor's value.
                activity.startActivity(
                        new Intent(activity, BookDetailActivity.class)
                                .putExtra("bookId", items.get(position).getBookId())
                                .putExtra("position", position)
                                .putExtra("type", type)
                );
            }
        });

        // For example, binding rows 0, 1 and 2 animates each and leaves the marker at 2, so
        // rebinding row 1 when scrolling back plays nothing. Even rows use the right-hand
        // animation and odd rows the left.
        if (position > lastAnimatedPosition) {
            if (position % 2 == 0) {
                Animation anim = AnimationUtils.loadAnimation(activity, R.anim.up_from_bottom_right);
                holder.itemView.startAnimation(anim);
                lastAnimatedPosition = position;
            } else {
                Animation anim = AnimationUtils.loadAnimation(activity, R.anim.up_from_bottom_left);
                holder.itemView.startAnimation(anim);
                lastAnimatedPosition = position;
            }
        }
    }

    @Override
    public int getItemCount() {
        // The count follows the caller's list, which is kept by reference.
        return items.size();
    }


}
