/*
 * Puts a divider about one density-independent pixel thick under each row of a RecyclerView.
 * getItemOffsets reserves the strip below every row, and onDraw paints that strip in translucent
 * black for each child that is currently laid out.
 */
package app.core.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A thin line between the rows of a list.
 */
public class GroupDivider extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    private final int height;

    public GroupDivider(Context context) {
        // Rounding the density turns it into whole pixels, for example 2.75 becomes 3. The max
        // keeps at least 1 px on low-density screens, where 0.75 would round to 1 anyway and
        // smaller values would round to 0.
        height = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density));
        // ARGB with alpha 0x1F (31 of 255), which is black at about 12% opacity.
        paint.setColor(0x1F000000);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        // Only the bottom is offset, so the last row also gets a strip below it.
        outRect.set(0, 0, 0, height);
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int top = child.getBottom();
            // The rectangle starts at the child's bottom edge and fills exactly the space that
            // getItemOffsets reserved.
            canvas.drawRect(left, top, right, top + height, paint);
        }
    }
}
