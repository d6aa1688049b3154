/*
 * Shows a grid of book cards with cover, title, author, rating stars and rating count, like
 * LatestGridAdapter. The difference is that cell sizes come from the latest_home_gridview_adapter
 * layout rather than being computed from the screen. A tap opens BookDetailActivity with the book
 * id, the bound position and the type string given at construction. The entry animation plays on
 * every bind.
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

import app.model.Book;

import java.util.List;

public class LatestHomeGridAdapter extends RecyclerView.Adapter<LatestHomeGridAdapter.LatestHomeGridViewHolder> {

  private Activity activity;
  private List<Book> items;
  private AppHelper displayUtil;
  private String type;

  public class LatestHomeGridViewHolder extends RecyclerView.ViewHolder {
    private RoundedImageView cover;
    private CardView cardView;
    private TextView titleView, authorView, ratingCountView;
    private RatingView ratingBar;

    public LatestHomeGridViewHolder(View itemView) {
      super(itemView);
      // The holder looks up the same view ids as LatestGridAdapter, so the home layout must define
      // each id kept here. If one is missing, its field is null and binding throws.
      cover = itemView.findViewById(R.id.imageView_latest_gridview_adapter);
      cardView = itemView.findViewById(R.id.cardView_latest_gridview_adapter);
      itemView.findViewById(R.id.view_latest_gridView_adapter);
      itemView.findViewById(R.id.viewImage_latest_gridView_adapter);
      titleView = itemView.findViewById(R.id.textView_title_latest_gridview_adapter);
      authorView = itemView.findViewById(R.id.textView_author_latest_gridview_adapter);
      ratingBar = itemView.findViewById(R.id.ratingBar_latest_gridview_adapter);
      ratingCountView = itemView.findViewById(R.id.textView_ratingCount_latest_gridview_adapter);
    }
  }

  /**
   * Only activity, items and type are needed later. Binding reads the list, and the click handler
   * uses the activity and type.
   */
  public LatestHomeGridAdapter(Activity activity, List<Book> items, String type) {
    this.activity = activity;
    this.items = items;
    displayUtil = new AppHelper(activity);
    displayUtil.getScreenWidth();

      TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, activity.getResources().getDisplayMetrics());
      displayUtil.getScreenWidth();


    this.type = type;
    displayUtil = new AppHelper(activity);
  }

  @Override
  public LatestHomeGridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(activity)
        .inflate(R.layout.latest_home_gridview_adapter, parent, false);
    return new LatestHomeGridViewHolder(view);
  }

  @Override
  public void onBindViewHolder(LatestHomeGridViewHolder holder, final int position) {

    holder.titleView.setText(items.get(position).getTitle());
    holder.titleView.setTypeface(AppHelper.typeface);
    holder.authorView.setText(activity.getString(R.string.author_by) + " " + items.get(position).getAuthor());
    holder.ratingCountView.setText(items.get(position).getRatingCount());
    // The rating string is parsed on every bind, so non-numeric text throws NumberFormatException
    // and null throws NullPointerException.
    holder.ratingBar.setRating(Float.parseFloat(items.get(position).getRating()));
    RequestCreator requestCreator =
            Picasso.get().load(items.get(position).getCoverUrl());
    requestCreator.placeholder(R.drawable.placeholder_portable);
    requestCreator.into(holder.cover);

    // With no position check, the animation replays whenever a card is rebound, including when
    // scrolling back up.
    Animation anim = AnimationUtils.loadAnimation(activity, R.anim.up_from_bottom_left);
    holder.itemView.startAnimation(anim);
    holder.cardView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Position is the value captured at bind time, and type is the constructor's string passed
        // on unchanged.
        activity.startActivity(
            new Intent(activity, BookDetailActivity.class)
                .putExtra("bookId", items.get(position).getBookId())
                .putExtra("position", position)
                .putExtra("type", type)
        );
      }
    });
  }

  @Override
  public int getItemCount() {
    // The count follows the caller's list, which is kept by reference.
    return items.size();
  }

}
