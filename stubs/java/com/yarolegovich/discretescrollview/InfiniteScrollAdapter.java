// Replacement for the unserved library DiscreteScrollView (com.yarolegovich.discretescrollview),
// written from the app's calls: wraps an adapter so that its items repeat without end both ways.
package com.yarolegovich.discretescrollview;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class InfiniteScrollAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {

    private final RecyclerView.Adapter<T> wrapped;
    private RecyclerView recyclerView;
    private int count;
    private int start; // a position that shows the first item

    private InfiniteScrollAdapter(RecyclerView.Adapter<T> wrapped) {
        this.wrapped = wrapped;
        wrapped.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // a list that grew (or kept its size) keeps its centred item where it is, unreported
                int centred = recyclerView == null ? RecyclerView.NO_POSITION : ((DiscreteScrollView) recyclerView).getCurrentItem();
                if (centred != RecyclerView.NO_POSITION && count > 0 && wrapped.getItemCount() >= count) {
                    start = centred - Math.floorMod(centred - start, count);
                } else {
                    scrollToFirstItem();
                }
                count = wrapped.getItemCount();
            }
        });
    }

    public static <T extends RecyclerView.ViewHolder> InfiniteScrollAdapter<T> wrap(RecyclerView.Adapter<T> adapter) {
        return new InfiniteScrollAdapter<>(adapter);
    }

    /** Maps a position of this adapter to the wrapped adapter's; an empty list throws ArithmeticException. */
    public int getRealPosition(int position) {
        return Math.floorMod(position - start, wrapped.getItemCount());
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        scrollToFirstItem();
    }

    /** A new or shrunk list starts at its first item, in the middle of the endless range. */
    private void scrollToFirstItem() {
        int count = wrapped.getItemCount();
        if (recyclerView != null && count > 0) {
            start = 0;
            recyclerView.scrollToPosition(Integer.MAX_VALUE / 2 / count * count);
        }
    }

    @Override
    public int getItemCount() {
        return wrapped.getItemCount() == 0 ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public int getItemViewType(int position) {
        return wrapped.getItemViewType(getRealPosition(position));
    }

    @NonNull
    @Override
    public T onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return wrapped.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull T holder, int position) {
        wrapped.onBindViewHolder(holder, getRealPosition(position));
    }
}
