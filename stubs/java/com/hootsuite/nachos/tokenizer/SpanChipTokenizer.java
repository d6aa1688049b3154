// Replacement for the unserved library Nachos (com.hootsuite.nachos), written from the app's calls:
// turns a token of text into a chip made by the given ChipCreator.
package com.hootsuite.nachos.tokenizer;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;

import com.hootsuite.nachos.ChipConfiguration;
import com.hootsuite.nachos.chip.ChipCreator;
import com.hootsuite.nachos.chip.ChipSpan;

public class SpanChipTokenizer<C extends ChipSpan> {

    private final Context context;
    private final ChipCreator<C> chipCreator;
    private final Class<C> chipClass;
    private final ChipConfiguration configuration = new ChipConfiguration();

    public SpanChipTokenizer(Context context, ChipCreator<C> chipCreator, Class<C> chipClass) {
        this.context = context;
        this.chipCreator = chipCreator;
        this.chipClass = chipClass;
    }

    /** Returns the text covered by a new chip. */
    public CharSequence terminateToken(CharSequence text, Object data) {
        C chip = chipCreator.createChip(context, text, data);
        chipCreator.configureChip(chip, configuration);
        // The text is not trimmed and gets no separator characters around it, unlike Nachos.
        SpannableString chipped = new SpannableString(text);
        chipped.setSpan(chip, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return chipped;
    }

    public Class<C> getChipClass() {
        return chipClass;
    }
}
