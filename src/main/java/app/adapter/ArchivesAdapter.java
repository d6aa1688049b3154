/*
 * Shows archived books as a list of cards, each with a title and a cover loaded by Glide, and
 * opens BookDetailActivity for the tapped book. The adapter uses the raw RecyclerView.Adapter
 * type. onCreateViewHolder therefore returns ArchivesViewHolder instances typed as plain view
 * holders, and onBindViewHolder casts them back before filling them.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fenlato.Activity.BookDetailActivity;
import com.fenlato.R;

import app.model.ArchiveBook;

import java.util.Collections;
import java.util.List;
import java.util.Random;

public class ArchivesAdapter extends RecyclerView.Adapter {
    /**
     * The constructor replaces this with the caller's list. It keeps the same reference rather
     * than a copy, so the caller's later changes show after a notify call. A null list makes
     * getItemCount throw.
     */
    List<ArchiveBook> items = Collections.emptyList();
    Context context;

    public ArchivesAdapter(Context c, List<ArchiveBook> items) {
        this.context = c;
        this.items = items;

    }


    private class ArchivesViewHolder extends RecyclerView.ViewHolder {
        ImageView cover, background;
        TextView titleView;

        public ArchivesViewHolder(@NonNull View itemView) {
            super(itemView);

            cover = itemView.findViewById(R.id.id_arch_book_cover);
            titleView = itemView.findViewById(R.id.tv_books_archive);
            background = itemView.findViewById(R.id.id_arch_background);

            // The background is picked at random once, when the holder is created, not on each
            // bind. A recycled holder therefore keeps its colour whichever book it later shows.
            Random rand = new Random();
            int[] cardBgIds = new int[]{R.drawable.archives_bg, R.drawable.archives_bg_yellow};
            background.setImageResource(cardBgIds[rand.nextInt(cardBgIds.length)]);

        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        ArchivesViewHolder vHolder = (ArchivesViewHolder) holder;
        final ArchiveBook item = items.get(position);
        vHolder.titleView.setText(item.title);
        // The placeholder drawable shows until Glide has loaded the cover into the row's image
        // view.
        Glide.with(context).load(item.coverImage).
                placeholder(R.drawable.dyna_content_place_holder).into(vHolder.cover);
        vHolder.itemView.setClickable(true);
        vHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("dynamiccontent", "click action");
                Intent intent = new Intent(context, BookDetailActivity.class);
                intent.putExtra("bookId", item.id);
                // The position is the value captured when this row was bound. The type extra is
                // always the fixed string "related".
                intent.putExtra("position", position);
                intent.putExtra("type", "related");
                context.startActivity(intent);
            }
        });

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.archives_fragment_item, parent, false);
        view.setClickable(true);
        RecyclerView.ViewHolder vHolder = new ArchivesViewHolder(view);
        return vHolder;
    }


}
