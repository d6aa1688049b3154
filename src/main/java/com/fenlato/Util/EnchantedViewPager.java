package com.fenlato.Util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose side pages can be shown smaller and fainter than the current one. Page views
 * are found by their tag, "ENCHANTED_VIEWPAGER_POSITION" followed by their position.
 */
public class EnchantedViewPager extends ViewPager {

    private static final String ENCHANTED_VIEWPAGER_POSITION = "ENCHANTED_VIEWPAGER_POSITION";

    /**
     * A page fully to the side is drawn at 90% size and 50% opacity.
     */
    private static final float SMALL_SCALE = 0.9f;
    private static final float SMALL_ALPHA = 0.5f;

    private boolean useScale;
    private boolean useAlpha;

    public EnchantedViewPager(Context context) {
        super(context);
        init();
    }

    public EnchantedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The current page shrinks as the next one grows, and the one before stays small.
                applyEffects(findViewWithTag(ENCHANTED_VIEWPAGER_POSITION + (position - 1)), 0f);
                // At positionOffset 0.5, the current page and the next one both get scale 0.95 and
                // alpha 0.75.
                applyEffects(findViewWithTag(ENCHANTED_VIEWPAGER_POSITION + position), 1f - positionOffset);
                applyEffects(findViewWithTag(ENCHANTED_VIEWPAGER_POSITION + (position + 1)), positionOffset);
            }
        });
    }

    /** Side pages are shown smaller than the current one. */
    public void applyScaleEffect() {
        // Pages already laid out keep their look until the next scroll event.
        useScale = true;
    }

    /** Side pages are shown fainter than the current one. */
    public void applyAlphaEffect() {
        useAlpha = true;
    }

    /** Sets a page's look; {@code focus} goes from 0 (a side page) to 1 (the current page). */
    private void applyEffects(View page, float focus) {
        // A neighbour past either end, or one not created yet, has no tagged view.
        if (page == null) {
            return;
        }
        if (useScale) {
            float scale = SMALL_SCALE + (1f - SMALL_SCALE) * focus;
            page.setScaleX(scale);
            page.setScaleY(scale);
        }
        if (useAlpha) {
            page.setAlpha(SMALL_ALPHA + (1f - SMALL_ALPHA) * focus);
        }
    }
}
