/*
 * Shows books as fixed-size cards in a grid, each with a cover, a title, an author, a rating count
 * and stars. The constructor works out one width from the screen width, and every bind sizes the
 * card and its three image layers from that width. Covers load through Picasso, with a placeholder
 * shown until they arrive. Tapping a card opens BookDetailActivity for that book and finishes the
 * current activity.
 */
package app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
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

public class GridBooksAdapter extends RecyclerView.Adapter<GridBooksAdapter.GridBookViewHolder> {

    /**
     * The host activity: it inflates rows, supplies strings and animations, and is the context
     * that starts and finishes on a tap.
     */
    private Activity activity;
    private AppHelper helper;
    private List<CommentThread> books;
    /**
     * Pixel width of one full row of the grid. Each card is a third of it wide and half of it
     * tall.
     */
    private int itemWidth;

    public GridBooksAdapter(Activity activity, List<CommentThread> books) {
        this.activity = activity;
        this.books = books;

        helper = new AppHelper(activity);
        itemWidth = helper.getScreenWidth();

        // The padding is 3dp, turned into pixels for this screen. Five paddings come off the
        // screen width. For example, at 1080px wide and density 3, 1080 - 5*9 = 1035, which gives
        // cards of 345 x 517px.
        float padding = 3;
        padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding, activity.getResources().getDisplayMetrics());
        itemWidth = (int) (helper.getScreenWidth() - padding * 5);
    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    @Override
    public GridBooksAdapter.GridBookViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.latest_gridview_adapter, parent, false);
        return new GridBookViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GridBooksAdapter.GridBookViewHolder holder, final int position) {
		// The card, the cover and both overlay views get the same width/3 by width/2 size, so the
		// layers stay stacked exactly on top of each other.
		holder.cardView.setLayoutParams(new FrameLayout.LayoutParams(itemWidth / 3, itemWidth / 2));
		holder.coverImage.setLayoutParams(new RelativeLayout.LayoutParams(itemWidth / 3, itemWidth / 2));
		holder.overlayView.setLayoutParams(new RelativeLayout.LayoutParams(itemWidth / 3, itemWidth / 2));
		holder.coverOverlay.setLayoutParams(new RelativeLayout.LayoutParams(itemWidth / 3, itemWidth / 2));
		holder.titleText.setText(books.get(position).getTitle());
        holder.titleText.setTypeface(AppHelper.typeface);
        holder.authorText.setText(activity.getString(R.string.author_by) + " " + books.get(position).getAuthor());
        holder.ratingCountText.setText(books.get(position).getRatingCount());
        // getRating must be a numeric string such as "4.5"; Float.parseFloat throws
        // NumberFormatException on anything else, including null.
        holder.ratingView.setRating(Float.parseFloat(books.get(position).getRating()));
        RequestCreator creator = Picasso.get().load(books.get(position).getCoverUrl());
        creator.placeholder(R.drawable.placeholder_portable);
        creator.into(holder.coverImage);


        // The entry animation runs on every bind, so rows that scroll back into view animate
        // again.
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.up_from_bottom_left);
        holder.itemView.startAnimation(animation);
        // The listener captures the position from bind time, and that position is sent along as an
        // extra.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
			
            @Override
            public void onClick(View view) {
			// The detail screen gets bookId, position and type "related". Finishing this activity
			// takes it off the back stack, so Back does not return to this grid.
			activity.startActivity(new Intent(activity,BookDetailActivity.class)
					.putExtra("bookId",books.get(position).getBookId())
               .putExtra("position",position)
               .putExtra("type","related"));
			   activity.finish();
            }
        });
    }

    /**
     * Looks up the row's views once per inflated layout so that binds don't have to search for
     * them again.
     */
    public class GridBookViewHolder extends RecyclerView.ViewHolder {

        private CardView cardView;
        private View overlayView, coverOverlay;
        private RoundedImageView coverImage;
        private TextView titleText;
        private TextView authorText;
        private TextView ratingCountText;
        private RatingView ratingView;

        public GridBookViewHolder(View v) {
            super(v);

            coverImage = v.findViewById(R.id.imageView_latest_gridview_adapter);
            cardView = v.findViewById(R.id.cardView_latest_gridview_adapter);
            overlayView = v.findViewById(R.id.view_latest_gridView_adapter);
            coverOverlay = v.findViewById(R.id.viewImage_latest_gridView_adapter);
            titleText = v.findViewById(R.id.textView_title_latest_gridview_adapter);
            authorText = v.findViewById(R.id.textView_author_latest_gridview_adapter);
            ratingView = v.findViewById(R.id.ratingBar_latest_gridview_adapter);
            ratingCountText = v.findViewById(R.id.textView_ratingCount_latest_gridview_adapter);

        }
    }
}
