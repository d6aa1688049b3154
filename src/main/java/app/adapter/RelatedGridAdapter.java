/*
 * Shows related books as grid cards with a cover, a title, an author, a rating count and stars,
 * using whatever card size the lrelated_gridview_adapter layout gives. Covers load through
 * Picasso, with a placeholder. A tap opens BookDetailActivity for that book and leaves the current
 * activity running underneath. Every bind plays the entry animation again.
 */
package app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.github.ornolfr.ratingview.RatingView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.fenlato.Activity.BookDetailActivity;
import com.fenlato.R;
import com.fenlato.Util.AppHelper;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

import app.model.CommentThread;

public class RelatedGridAdapter extends RecyclerView.Adapter<RelatedGridAdapter.RelatedGridViewHolder> {

    private Activity activity;
    private AppHelper helper;
    /**
     * The list is held by reference, and getItemCount reads its current size on every call.
     */
    private List<CommentThread> books;

    public RelatedGridAdapter(Activity activity, List<CommentThread> books) {
        this.activity = activity;
        this.books = books;

        helper = new AppHelper(activity);
        helper.getScreenWidth();

        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, activity.getResources().getDisplayMetrics());
        helper.getScreenWidth();
    }

    @Override
    public int getItemCount() {
        return books.size();
    }


    @Override
    public RelatedGridAdapter.RelatedGridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // This layout uses the same view ids as the latest-books grid row, so the holder looks
        // them up by those names.
        View view = inflater.inflate(R.layout.lrelated_gridview_adapter, parent, false);
        return new RelatedGridViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RelatedGridAdapter.RelatedGridViewHolder holder, final int position) {
		holder.titleText.setText(books.get(position).getTitle());
        holder.titleText.setTypeface(AppHelper.typeface);
        holder.authorText.setText(activity.getString(R.string.author_by) + " " + books.get(position).getAuthor());
        holder.ratingCountText.setText(books.get(position).getRatingCount());
        // getRating must be a numeric string such as "3.5"; Float.parseFloat throws
        // NumberFormatException otherwise.
        holder.ratingView.setRating(Float.parseFloat(books.get(position).getRating()));
        RequestCreator creator = Picasso.get().load(books.get(position).getCoverUrl());
        creator.placeholder(R.drawable.placeholder_portable);
        // The placeholder stays in the cover until Picasso finishes loading the URL.
        creator.into(holder.coverImage);


        // Nothing tracks which positions have animated, so recycled rows animate again on each
        // bind.
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.up_from_bottom_left);
        holder.itemView.startAnimation(animation);
        // The listener captures the bind-time position, which is sent as an extra next to bookId
        // and type "related".
        holder.cardView.setOnClickListener(new View.OnClickListener() {
			
            @Override
            public void onClick(View view) {
			// Unlike the other book adapters, this does not finish the activity, so Back returns
			// to the screen that holds this grid.
			activity.startActivity(new Intent(activity,BookDetailActivity.class)
					.putExtra("bookId",books.get(position).getBookId())
               .putExtra("position",position)
               .putExtra("type","related"));
               // getClass() is called inside the anonymous listener, so the logged name is the
               // listener's generated inner-class name, not RelatedGridAdapter.
               Log.e("class name -- >",getClass().getName());
            }
        });
    }

    /**
     * Caches the card, cover, texts and rating view that each bind fills in.
     */
    public class RelatedGridViewHolder extends RecyclerView.ViewHolder {

        private CardView cardView;
        private RoundedImageView coverImage;
        private TextView titleText;
        private TextView authorText;
        private TextView ratingCountText;
        private RatingView ratingView;

        public RelatedGridViewHolder(View v) {
            super(v);

            coverImage = v.findViewById(R.id.imageView_latest_gridview_adapter);
            cardView = v.findViewById(R.id.cardView_latest_gridview_adapter);
            v.findViewById(R.id.view_latest_gridView_adapter);
            v.findViewById(R.id.viewImage_latest_gridView_adapter);
            titleText = v.findViewById(R.id.textView_title_latest_gridview_adapter);
            authorText = v.findViewById(R.id.textView_author_latest_gridview_adapter);
            ratingView = v.findViewById(R.id.ratingBar_latest_gridview_adapter);
            ratingCountText = v.findViewById(R.id.textView_ratingCount_latest_gridview_adapter);

        }
    }
}
