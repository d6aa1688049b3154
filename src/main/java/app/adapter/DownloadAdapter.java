/*
 * Lists downloaded books with title, author and a thumbnail read from a local file, opens
 * BookDetailActivity on tap, and deletes a download from its row. A delete removes the
 * BookImporter entry, the book file and the image file. It then drops the item from the list
 * shared with the caller and redraws every row. Rows alternate card backgrounds and slide in once,
 * the first time each position is reached while scrolling down.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.fenlato.Activity.BookDetailActivity;
import com.fenlato.R;
import com.fenlato.Util.AppHelper;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.core.database.AppSettings;
import app.core.database.BookImporter;
import app.model.DownloadItem;

import java.io.File;
import java.util.List;

public class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.DownloadViewHolder> {

  private static SharedPreferences preferences;
  private BookImporter downloadStore;
  private Activity activity;
  private List<DownloadItem> items;
  /**
   * Holds the highest position that has played its entry animation. Starting at -1 lets position 0
   * animate on its first bind.
   */
  private int lastAnimatedPosition = -1;

  public class DownloadViewHolder extends RecyclerView.ViewHolder {

    private RelativeLayout containerLayout;
    private Button deleteButton;
    private RoundedImageView thumbnail;
    private TextView titleView, subtitleView;
    LinearLayout cardLayout;

    public DownloadViewHolder(View itemView) {
      super(itemView);
      containerLayout = itemView.findViewById(R.id.relativelayout_download_adapter);
      deleteButton = itemView.findViewById(R.id.button_delete_adapter);
      thumbnail = itemView.findViewById(R.id.imageView_download_adapter);
      titleView = itemView.findViewById(R.id.textViewName_download_adapter);
      subtitleView = itemView.findViewById(R.id.textView_subTitle_download_adapter);
      cardLayout=itemView.findViewById(R.id.cardView_category_adapter);
    }
  }

  public DownloadAdapter(Activity activity, List<DownloadItem> items) {
    this.activity = activity;
    this.items = items;
    downloadStore = new BookImporter(activity);
    new AppSettings(activity);
  }

  @Override
  public DownloadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view =
            LayoutInflater.from(activity)
                    .inflate(R.layout.download_adapter, parent, false);
    return new DownloadViewHolder(view);
  }

  @Override
  public void onBindViewHolder(DownloadViewHolder holder, final int position) {
    holder.titleView.setText(items.get(position).getTitle());
    holder.titleView.setTypeface(AppHelper.typeface);
    holder.subtitleView.setText(activity.getString(R.string.author_by)+" "+items.get(position).getAuthor());
    preferences = activity.getSharedPreferences("login", Context.MODE_PRIVATE);
    preferences.edit();
    RequestCreator request = Picasso.get().load("file://"+items.get(position).getImagePath());
    request.placeholder(R.drawable.placeholder_landscap);
    request.into(holder.thumbnail);
    Log.e("image -->",items.get(position).getImagePath().toString());
    holder.containerLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Opens the detail screen with the book id, the position captured at bind time, and the
        // fixed type "latest".
        activity.startActivity(
                new Intent(activity, BookDetailActivity.class)
                        .putExtra("bookId", items.get(position).getId())
                        .putExtra("position", position)
                        .putExtra("type", "latest")
        );
      }
    });
    holder.deleteButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Removal happens only when the store does not report the book as missing. Otherwise the
        // no_data toast is the sole effect, and the list and files stay as they were.
        if (!downloadStore.isMissing(items.get(position).getId())) {
          downloadStore.remove(items.get(position).getId());
          File file = new File(items.get(position).getFilePath());
          File img = new File(items.get(position).getImagePath());
          file.delete();
          img.delete();
          // This is the list given to the constructor, so the caller's list loses the item too.
          // notifyDataSetChanged then rebinds every row, so each click and delete listener
          // captures its row's new position.
          items.remove(position);
          notifyDataSetChanged();

        } else {
          Toast.makeText(activity, activity.getResources().getString(R.string.no_data), Toast.LENGTH_SHORT).show();
        }
      }
    });

    // Odd rows get the alternate card background; even rows get the layout's own one back, since
    // a recycled holder may still carry the odd rows' one.
    if((position % 2 )== 1){
      holder.cardLayout.setBackgroundResource(R.drawable.download_corner);

    } else {
      holder.cardLayout.setBackgroundResource(R.color.card_background);
    }
    // For example, binding 0, 1 and 2 animates each and leaves the marker at 2, so scrolling back
    // to 1 plays nothing. Even positions use the right-hand animation and odd ones the left. A
    // delete does not reset the marker, so rows rebound at positions already reached stay still.
    if (position > lastAnimatedPosition) {
      if (position % 2 == 0) {
        Animation anim = AnimationUtils.loadAnimation(activity, R.anim.up_from_bottom_right);
        holder.itemView.startAnimation(anim);
        lastAnimatedPosition = position;
      }else{
        Animation anim = AnimationUtils.loadAnimation(activity, R.anim.up_from_bottom_left);
        holder.itemView.startAnimation(anim);
        lastAnimatedPosition = position;
      }
    }




  }

  @Override
  public int getItemCount() {
    // The count follows the shared list, including removals made by the delete button.
    return items.size();
  }

}
