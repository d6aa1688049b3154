/*
 * Shows video groups as cards, each with a title, a description and its own horizontal list. The
 * adapter for that inner list comes from the group object itself. Binding a row only swaps the
 * nested adapter and the two texts, so the groups list must already hold a ready adapter for each
 * group.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlato.R;

import app.model.VideoGroup;

import java.util.ArrayList;

public class VideoGroupAdapter extends RecyclerView.Adapter<VideoGroupAdapter.GroupViewHolder> {

  /**
   * This is the caller's list, kept by reference, so its size drives getItemCount directly.
   */
  private final ArrayList<VideoGroup> groups;

  public VideoGroupAdapter(androidx.appcompat.app.AppCompatActivity activity, ArrayList<VideoGroup> groups) {
    this.groups = groups;
  }

  @Override
  public int getItemCount() {
    return groups.size();
  }

  /**
   * The nested RecyclerView is reused across rows, so each bind replaces its adapter with the one
   * owned by the group at this position.
   */
  @Override
  public void onBindViewHolder(@NonNull GroupViewHolder holder, int position) {
    //Set nested list group
    holder.videoList.setAdapter(groups.get(position).getVideoAdapter());
    //Set content category name
    holder.titleView.setText(groups.get(position).getInfo().getTitle());
    //Set category description
    holder.descriptionView.setText(groups.get(position).getInfo().getDescription());
  }

  @NonNull
  @Override
  public GroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

    View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.list_item_video_card, parent, false);

    return new GroupViewHolder(view);
  }

  public class GroupViewHolder extends RecyclerView.ViewHolder {
    final TextView titleView, descriptionView;
    final RecyclerView videoList;

    /**
     * The layout must give recycler_view_videos a LinearLayoutManager. Any other manager makes the
     * cast throw ClassCastException, and a missing one throws NullPointerException.
     */
    GroupViewHolder(View itemView) {
      super(itemView);

      titleView = itemView.findViewById(R.id.title_for_grouped_videos);
      descriptionView = itemView.findViewById(R.id.description);

      //init content category nested recyclerview
      videoList = itemView.findViewById(R.id.recycler_view_videos);
      ((LinearLayoutManager) videoList.getLayoutManager()).setOrientation(RecyclerView.HORIZONTAL);
    }
  }
}
