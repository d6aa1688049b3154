/*
 * Lists categories in a RecyclerView. Each row shows the category name in the shared AppHelper
 * typeface, an item count followed by a string resource, and an image loaded with Picasso. A row
 * animates in only the first time its position is reached, because lastAnimatedPosition records
 * the highest position already animated. Tapping a row opens AuthorCategoryListActivity with that
 * category's name and id.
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

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {
    private Activity activity;
    private List<Category> categories;

    /**
     * Highest position animated so far; starting at -1 lets position 0 animate on its first bind.
     */
    private int lastAnimatedPosition = -1;

    public CategoryAdapter(Activity activity, List<Category> categories) {
        this.activity = activity;
        this.categories = categories;
    }


    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public void onBindViewHolder(CategoryAdapter.CategoryViewHolder holder, final int position) {
        holder.name.setText(categories.get(position).getName());
        holder.name.setTypeface(AppHelper.typeface);
        // For example, a category with count 12 shows "(12) " followed by the
        // items_string_category_adapter text.
        String categoryCount= "("+categories.get(position).getCount()+") "+activity.getResources().getString(R.string.items_string_category_adapter);

        holder.count.setText(categoryCount);

        Picasso picasso = Picasso.get();
        picasso.load(categories.get(position).getImageUrl())
                .placeholder(R.drawable.placeholder_portable)
                .into(holder.image);

        // Binding positions 0, 1 and 2 animates each in turn, but scrolling back to position 1
        // afterwards does not, since 1 is not greater than 2. Even positions slide up from the
        // bottom right and odd ones from the bottom left; both branches advance the marker.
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


        // The click reads the category at the position captured in this bind; the "type" extra is
        // fixed to "category" and is sent alongside the name and id.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, AuthorCategoryListActivity.class).putExtra("toolbarTitle", categories.get(position).getName()).putExtra("id", categories.get(position).getId()).putExtra("type", "category"));
            }
        });
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the row's layout params are resolved against it.
        View view = LayoutInflater.from(activity).inflate(R.layout.category_adapter, viewGroup, false);
        CategoryAdapter.CategoryViewHolder holder = new CategoryAdapter.CategoryViewHolder(view);
        return holder;
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView image;
        private RelativeLayout container;
        private TextView name;
        private TextView count;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.relativelayout_category_adapter);
            name = itemView.findViewById(R.id.textViewName_category_adapter);
            count = itemView.findViewById(R.id.textView_categoryCount_category_adapter);
            image = itemView.findViewById(R.id.imageView_category_adapter);
        }
    }
}
