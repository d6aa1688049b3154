/*
 * Shows archived books in a RecyclerView and opens the book detail screen when a row is tapped.
 * onCreateViewHolder inflates a row and wraps it in an ArchiveViewHolder, which looks up its views
 * and picks a background image once. onBindViewHolder then sets the title from the list entry at
 * the given position and loads its cover with Glide. The list given to the constructor is read on
 * every count and bind.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fenlato.Activity.BookDetailActivity;
import com.fenlato.R;

import java.util.Collections;
import java.util.List;
import java.util.Random;

import app.model.ArchiveBook;

public class ArchiveAdapter extends RecyclerView.Adapter {

    /**
     * The constructor always replaces this empty default, so the list passed in is what
     * getItemCount and onBindViewHolder read.
     */
    List<ArchiveBook> items = Collections.emptyList();
    Context context;

    public ArchiveAdapter(Context context, List<ArchiveBook> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        ArchiveViewHolder holder = (ArchiveViewHolder) viewHolder;
        final ArchiveBook book = items.get(position);
        holder.title.setText(book.title);

        // Glide shows the placeholder drawable until the cover at book.coverImage finishes loading
        // into the recycled ImageView.
        Glide.with(context)
                .load(book.coverImage)
                .placeholder(R.drawable.dyna_content_place_holder)
                .into(holder.cover);


        holder.itemView.setClickable(true);
        // The listener captures the book and position from this bind, so the extras describe the
        // row as it was bound; the "type" extra is always the fixed string "related".
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("dynamiccontent", "click action");
                Intent i = new Intent(context, BookDetailActivity.class);
                i.putExtra("bookId", book.id);
                i.putExtra("position", position);
                i.putExtra("type", "related");
                context.startActivity(i);

            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.archives_item, viewGroup, false);

        view.setClickable(true);
        return new ArchiveViewHolder(view);

    }

    private class ArchiveViewHolder extends RecyclerView.ViewHolder {

        ImageView cover;
        ImageView background;
        TextView title;

        public ArchiveViewHolder(View view) {
            super(view);
            cover = view.findViewById(R.id.id_arch_book_cover);
            title = view.findViewById(R.id.tv_books_archive);
            background = view.findViewById(R.id.id_arch_background);

            // Pick one of the two background drawables at random.
            Random random = new Random();
            // nextInt(2) returns 0 or 1, which indexes the two-entry drawables array. The choice
            // is made once per holder, so a recycled row keeps the same background across binds.
            int i = random.nextInt(2);

            int[] drawables = new int[]{R.drawable.archives_bg, R.drawable.archives_bg_yellow};
            background.setImageResource(drawables[i]);
        }
    }
}
