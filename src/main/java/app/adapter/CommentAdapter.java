/*
 * Shows only the comments of the first CommentThread in the list; any further threads are ignored.
 * getItemCount and onBindViewHolder both read comments.get(0), so the list must hold at least one
 * thread, because List.get(0) on an empty list throws IndexOutOfBoundsException.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlato.R;

import java.util.List;

import app.model.CommentThread;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentViewHolder> {

    private Activity activity;
    private List<CommentThread> comments;

    public CommentAdapter(Activity activity, List<CommentThread> comments) {
        this.activity = activity;
        this.comments = comments;
    }


    @Override
    public int getItemCount() {
        // For threads A with 3 comments and B with 5 comments, the count is 3, taken from A alone.
        return comments.get(0).getComments().size();
    }

    @Override
    public void onBindViewHolder(CommentAdapter.CommentViewHolder holder, int position) {

        // The position indexes into the first thread's comments, matching getItemCount.
        holder.userName.setText(comments.get(0).getComments().get(position).getUserName());
        holder.date.setText(comments.get(0).getComments().get(position).getDate());
        holder.text.setText(comments.get(0).getComments().get(position).getText());

    }

    @Override
    public CommentAdapter.CommentViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The row is inflated with the activity's inflater and not attached to the parent;
        // RecyclerView adds it when the holder is used.
        View view = LayoutInflater.from(activity).inflate(R.layout.comment_adapter, viewGroup, false);
        CommentAdapter.CommentViewHolder holder = new CommentAdapter.CommentViewHolder(view);
        return holder;
    }

    public class CommentViewHolder extends RecyclerView.ViewHolder {
        private TextView userName;
        private TextView date;
        private TextView text;

        public CommentViewHolder(View itemView) {
            super(itemView);
            userName = itemView.findViewById(R.id.textView_userName_comment_adapter);
            date = itemView.findViewById(R.id.textView_date_comment_adapter);
            text = itemView.findViewById(R.id.textView_comment_adapter);
        }
    }
}
