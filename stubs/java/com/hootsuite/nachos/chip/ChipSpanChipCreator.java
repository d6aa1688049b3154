// Replacement for the unserved library Nachos (com.hootsuite.nachos), written from the app's calls:
// the ChipCreator of ChipSpans.
package com.hootsuite.nachos.chip;

import android.content.Context;

import com.hootsuite.nachos.ChipConfiguration;

public class ChipSpanChipCreator implements ChipCreator<ChipSpan> {

    @Override
    public ChipSpan createChip(Context context, CharSequence text, Object data) {
        return new ChipSpan(context, text, null, data);
    }

    /**
     * Empty; Nachos applies the configured spacing, colours and sizes to the chip here.
     */
    @Override
    public void configureChip(ChipSpan chip, ChipConfiguration configuration) {
    }
}
