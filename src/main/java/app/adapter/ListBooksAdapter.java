/*
 * Lists books from CommentThread entries, using the same row layout as the latest-books list but
 * without the download button. Each row shows the title, author, counts, HTML description, stars
 * and a Picasso cover. Rows animate in only the first time their position is reached. A tap opens
 * BookDetailActivity for that book and finishes the current activity.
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

import com.github.ornolfr.ratingview.RatingView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.fenlato.Activity.BookDetailActivity;
import com.fenlato.R;
import com.fenlato.Util.AppHelper;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

import app.model.CommentThread;

public class ListBooksAdapter extends RecyclerView.Adapter<ListBooksAdapter.ListBookViewHolder> {

    private Activity activity;
    private List<CommentThread> books;
    /**
     * Highest position animated so far. It starts at -1 so that position 0 animates too.
     */
    private int lastAnimatedPosition = -1;

    public ListBooksAdapter(Activity activity, List<CommentThread> books) {
        this.activity = activity;
        // The list is held by reference, so a change made by the caller shows up only after the
        // adapter is notified.
        this.books = books;
    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    @Override
    public ListBooksAdapter.ListBookViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // The row layout is shared with LatestBooksAdapter, but this holder never looks up its
        // btn_details button.
        View view = inflater.inflate(R.layout.latest_listview_adapter, parent, false);
        return new ListBookViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ListBooksAdapter.ListBookViewHolder holder, int position) {

        holder.nameText.setText( books.get(position).getTitle());
        holder.nameText.setTypeface(AppHelper.typeface);
        holder.authorText.setText(activity.getString(R.string.author_by) + " " + books.get(position).getAuthor());
        holder.ratingCountText.setText(books.get(position).getRatingCount());
        holder.viewCountText.setText(books.get(position).getViewCount());
        // The description may contain HTML markup; Html.fromHtml turns it into styled text, and
        // unlike the latest-books list it stays visible.
        holder.descriptionText.setText(Html.fromHtml(books.get(position).getDescription()));
        // A non-numeric or null rating makes Float.parseFloat throw NumberFormatException and
        // stops the bind.
        holder.ratingView.setRating(Float.parseFloat(books.get(position).getRating()));
        RequestCreator creator = Picasso.get().load(books.get(position).getCoverUrl());
        creator.placeholder(R.drawable.placeholder_portable);
        creator.into(holder.coverImage);

		
        // Animates only positions past the furthest one already animated. Even positions come from
        // the bottom right and odd ones from the bottom left. For example, positions 0, 1, 2 each
        // animate once, and rebinding 0 after scrolling back does not.
        if (position > lastAnimatedPosition) {
			 if (position % 2 == 0) {
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.up_from_bottom_right);
            holder.itemView.startAnimation(animation);
            lastAnimatedPosition = position;
			}
			else{
				Animation animation = AnimationUtils.loadAnimation(activity, R.anim.up_from_bottom_left);
            holder.itemView.startAnimation(animation);
            lastAnimatedPosition = position;
			}
        }
		// The listener captures the bind-time position and sends it to the detail screen together
		// with bookId and type "related".
		holder.layout.setOnClickListener(new View.OnClickListener() {
			
            @Override
            public void onClick(View view) {
			activity.startActivity(new Intent(activity,BookDetailActivity.class)
					.putExtra("bookId",books.get(position).getBookId())
               .putExtra("position",position)
               .putExtra("type","related"));
			   // Finishing this activity takes it off the back stack, so Back from the detail
			   // screen does not return to this list.
			   activity.finish();
            }
        });
    }


    /**
     * Holds the row's views, found once when the layout is inflated.
     */
    public class ListBookViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout layout;
        private RoundedImageView coverImage;
        private TextView nameText, authorText, ratingCountText, viewCountText, descriptionText;
        private RatingView ratingView;

        public ListBookViewHolder(View v) {
            super(v);

            layout = v.findViewById(R.id.relativeLayout_latestListView_adapter);
            coverImage = v.findViewById(R.id.imageView_latestListView_adapter);
            nameText = v.findViewById(R.id.textView_name_latestListView_adapter);
            authorText = v.findViewById(R.id.textView_author_latestListView_adapter);
            ratingView = v.findViewById(R.id.ratingBar_latestListView_adapter);
            ratingCountText = v.findViewById(R.id.textView_ratingCount_latestListView_adapter);
            viewCountText = v.findViewById(R.id.textView_view_latestListView_adapter);
            descriptionText = v.findViewById(R.id.textView_description_latestListView_adapter);
        }
    }
}
