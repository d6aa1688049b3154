// Replacement for the unserved library DiscreteScrollView (com.yarolegovich.discretescrollview),
// written from the app's calls: a RecyclerView carousel that snaps an item to its centre and tells
// its listeners which item is centred.
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.yarolegovich.discretescrollview.transform.DiscreteScrollItemTransformer;

import java.util.ArrayList;
import java.util.List;

public class DiscreteScrollView extends RecyclerView {

    public interface OnItemChangedListener<T extends ViewHolder> {
        void onCurrentItemChanged(@Nullable T viewHolder, int adapterPosition);
    }

    private final List<OnItemChangedListener> listeners = new ArrayList<>();
    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private final LinearLayoutManager layout;
    private DiscreteScrollItemTransformer transformer;
    private int transitionMillis = 150;
    private int currentPosition = NO_POSITION;
    private int pendingCenter = NO_POSITION;

    public DiscreteScrollView(Context context) {
        this(context, null);
    }

    public DiscreteScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        layout = new LinearLayoutManager(context, HORIZONTAL, false) {
            @Override
            public void smoothScrollToPosition(RecyclerView view, State state, int position) {
                LinearSmoothScroller scroller = new LinearSmoothScroller(view.getContext()) {
                    @Override
                    public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                        return (boxStart + boxEnd) / 2 - (viewStart + viewEnd) / 2;
                    }

                    @Override
                    protected int calculateTimeForDeceleration(int dx) {
                        return transitionMillis;
                    }
                };
                scroller.setTargetPosition(position);
                startSmoothScroll(scroller);
            }
        };
        setLayoutManager(layout);
        snapHelper.attachToRecyclerView(this);
    }

    /**
     * This stub's DSVOrientation has only HORIZONTAL, while the library also offers VERTICAL. The
     * centring in onLayout and the offsets in transformItems here measure along the horizontal
     * axis only.
     */
    public void setOrientation(DSVOrientation orientation) {
        layout.setOrientation(orientation.recyclerOrientation);
    }

    public void addOnItemChangedListener(OnItemChangedListener<?> listener) {
        listeners.add(listener);
    }

    public int getCurrentItem() {
        return currentPosition;
    }

    public void setItemTransitionTimeMillis(int millis) {
        transitionMillis = millis;
    }

    public void setItemTransformer(DiscreteScrollItemTransformer transformer) {
        this.transformer = transformer;
    }

    @Override
    public void scrollToPosition(int position) {
        // After the jump the item is moved to the centre and reported as soon as it is laid out.
        pendingCenter = position;
        currentPosition = NO_POSITION;
        super.scrollToPosition(position);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        View pending = pendingCenter == NO_POSITION ? null : layout.findViewByPosition(pendingCenter);
        if (pending != null) {
            pendingCenter = NO_POSITION;
            scrollBy((pending.getLeft() + pending.getRight() - getWidth()) / 2, 0);
        }
        transformItems();
        if (pendingCenter == NO_POSITION && getScrollState() == SCROLL_STATE_IDLE) {
            reportCenteredItem();
        }
    }

    @Override
    public void onScrolled(int dx, int dy) {
        transformItems();
    }

    @Override
    public void onScrollStateChanged(int state) {
        if (state == SCROLL_STATE_IDLE) {
            reportCenteredItem();
        }
    }

    private void transformItems() {
        if (transformer == null) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float offset = (child.getLeft() + child.getRight() - getWidth()) / 2f / Math.max(1, child.getWidth());
            transformer.transformItem(child, Math.max(-1, Math.min(1, offset)));
        }
    }

    @SuppressWarnings("unchecked")
    private void reportCenteredItem() {
        View centered = snapHelper.findSnapView(layout);
        int position = centered == null ? NO_POSITION : getChildAdapterPosition(centered);
        if (position == NO_POSITION || position == currentPosition) {
            return;
        }
        currentPosition = position;
        for (OnItemChangedListener listener : listeners) {
            listener.onCurrentItemChanged(getChildViewHolder(centered), position);
        }
    }
}
