/*
 * Builds the category rows shown on the home screen, inflating category_home_adapter for each row.
 * onBindViewHolder sets the name in the AppHelper typeface and an item count label, and loads the
 * image with Picasso into a RoundedImageView. It plays a one-time entry animation per new
 * position, tracked by lastAnimatedPosition. A tap on the row's container opens
 * AuthorCategoryListActivity for that category. The holder looks up the same view ids the
 * CategoryAdapter holder uses, so the home layout must define all four.
 */
package app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.fenlato.Activity.AuthorCategoryListActivity;
import com.fenlato.R;
import com.fenlato.Util.AppHelper;
import com.squareup.picasso.Picasso;

import java.util.List;

import app.model.Category;

public class CategoryHomeAdapter extends RecyclerView.Adapter<CategoryHomeAdapter.CategoryHomeViewHolder> {

    private Activity activity;
    private List<Category> categories;
    /**
     * Tracks the furthest position that has already animated; -1 means none yet, so the first bind
     * at position 0 animates.
     */
    private int lastAnimatedPosition = -1;

    public CategoryHomeAdapter(Activity activity, List<Category> categories) {
        this.activity = activity;
        this.categories = categories;
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public void onBindViewHolder(CategoryHomeViewHolder holder, final int position) {
        holder.name.setText(categories.get(position).getName());
        holder.name.setTypeface(AppHelper.typeface);

        // A count of 5 yields "(5) " plus the localized items_string_category_adapter text.
        String categoryCount = "(" + categories.get(position).getCount() + ") " + activity.getResources().getString(R.string.items_string_category_adapter);
        holder.count.setText(categoryCount);

        Picasso
                .get()
                .load(categories.get(position).getImageUrl())
                .placeholder(R.drawable.placeholder_portable)
                .into(holder.image);

        // Only positions beyond the marker animate, so scrolling back over earlier rows leaves
        // them still. Parity picks the direction: position 4 slides up from the bottom right,
        // position 5 from the bottom left.
        if (position > lastAnimatedPosition) {
            if (position % 2 == 0) {
                Animation animation = AnimationUtils.loadAnimation(activity, R.anim.up_from_bottom_right);
                holder.itemView.startAnimation(animation);
                lastAnimatedPosition = position;
            } else {
                Animation animation = AnimationUtils.loadAnimation(activity, R.anim.up_from_bottom_left);
                holder.itemView.startAnimation(animation);
                lastAnimatedPosition = position;
            }
        }

        // The listener is set on the container rather than on itemView, and the position it uses
        // is the one captured when this row was bound.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extras "toolbarTitle", "id" and "type"="category" tell the opened screen
                // which category to list and how to title it.
                activity.startActivity(new Intent(activity, AuthorCategoryListActivity.class)
                        .putExtra("toolbarTitle", categories.get(position).getName())
                        .putExtra("id", categories.get(position).getId())
                        .putExtra("type", "category"));
            }
        });
    }

    @Override
    public CategoryHomeViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The row is inflated from the activity's inflater with attachToRoot false; RecyclerView
        // adds the view to the list itself.
        View view = LayoutInflater.from(activity).inflate(R.layout.category_home_adapter, viewGroup, false);
        CategoryHomeAdapter.CategoryHomeViewHolder holder = new CategoryHomeAdapter.CategoryHomeViewHolder(view);
        return holder;
    }

    public class CategoryHomeViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView image;
        private RelativeLayout container;
        private TextView name;
        private TextView count;

        public CategoryHomeViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.relativelayout_category_adapter);
            name = itemView.findViewById(R.id.textViewName_category_adapter);
            count = itemView.findViewById(R.id.textView_categoryCount_category_adapter);
            image = itemView.findViewById(R.id.imageView_category_adapter);
        }
    }
}
