/*
 * Shows books in a grid of cards with cover, title, author, rating stars and rating count. A tap
 * opens BookDetailActivity with a type string chosen by the caller. The constructor works out a
 * usable width once from the screen width. Every bind sizes the cover and its two overlay views
 * from that width: each cell is a third of it across and half of it tall. The entry animation
 * replays on every bind.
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

import app.model.Book;

import java.util.List;

public class LatestGridAdapter extends RecyclerView.Adapter<LatestGridAdapter.LatestGridViewHolder> {

  private Activity activity;
  private List<Book> items;
  private int gridWidth;
  private AppHelper displayUtil;
  private String type;

  public class LatestGridViewHolder extends RecyclerView.ViewHolder {
    private RoundedImageView cover;
    private CardView cardView;
    private View overlayView, coverOverlay;
    private TextView titleView, authorView, ratingCountView;
    private RatingView ratingBar;

    public LatestGridViewHolder(View itemView) {
      super(itemView);
      cover = itemView.findViewById(R.id.imageView_latest_gridview_adapter);
      cardView = itemView.findViewById(R.id.cardView_latest_gridview_adapter);
      overlayView = itemView.findViewById(R.id.view_latest_gridView_adapter);
      coverOverlay = itemView.findViewById(R.id.viewImage_latest_gridView_adapter);
      titleView = itemView.findViewById(R.id.textView_title_latest_gridview_adapter);
      authorView = itemView.findViewById(R.id.textView_author_latest_gridview_adapter);
      ratingBar = itemView.findViewById(R.id.ratingBar_latest_gridview_adapter);
      ratingCountView = itemView.findViewById(R.id.textView_ratingCount_latest_gridview_adapter);
    }
  }

  public LatestGridAdapter(Activity activity, List<Book> items, String type) {
    this.activity = activity;
    this.items = items;
    displayUtil = new AppHelper(activity);
    gridWidth = displayUtil.getScreenWidth();

      // display width minus five 3dp gaps
      float px= TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, activity.getResources().getDisplayMetrics());
      // For example, a 1080 px screen at density 3 gives px = 9, so gridWidth = 1080 - 45 = 1035.
      // The int cast drops any fraction.
      gridWidth = (int) (displayUtil.getScreenWidth() - px * 5);


    this.type = type;
  }

  @Override
  public LatestGridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(activity)
        .inflate(R.layout.latest_gridview_adapter, parent, false);
    return new LatestGridViewHolder(view);
  }

  @Override
  public void onBindViewHolder(LatestGridViewHolder holder, final int position) {
    // With gridWidth 1035, integer division makes each view 345 px wide and 517 px tall. Each of
    // the three views gets its own params object, so changing one cannot resize the others.
    RelativeLayout.LayoutParams layoutParams =
        new RelativeLayout.LayoutParams(gridWidth / 3, gridWidth / 2);
    holder.cover.setLayoutParams(layoutParams);
    layoutParams = new RelativeLayout.LayoutParams(gridWidth / 3, gridWidth / 2);

    holder.overlayView.setLayoutParams(layoutParams);
    layoutParams = new RelativeLayout.LayoutParams(gridWidth / 3, gridWidth / 2);
    holder.coverOverlay.setLayoutParams(layoutParams);
    holder.titleView.setText(items.get(position).getTitle());
    holder.titleView.setTypeface(AppHelper.typeface);
    holder.authorView.setText(activity.getString(R.string.author_by) + " " + items.get(position).getAuthor());
    holder.ratingCountView.setText(items.get(position).getRatingCount());
    // The rating arrives as text and is parsed here. A non-numeric string throws
    // NumberFormatException, and null throws NullPointerException, during binding.
    holder.ratingBar.setRating(Float.parseFloat(items.get(position).getRating()));
    RequestCreator requestCreator =
        Picasso.get().load(items.get(position).getCoverUrl());
    requestCreator.placeholder(R.drawable.placeholder_portable);
    requestCreator.into(holder.cover);

    // Unlike the list adapters, nothing checks the position here. The animation plays each time a
    // cell is bound, including when scrolling back up.
    Animation anim = AnimationUtils.loadAnimation(activity, R.anim.up_from_bottom_left);
    holder.itemView.startAnimation(anim);
    holder.cardView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The bookId comes from getBookId, the position is the one captured at bind time, and the
        // type is passed through unchanged from the constructor.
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
