// Replacement for the unserved library Nachos (com.hootsuite.nachos), written from the app's calls:
// makes and sets up the chip for a piece of text.
package com.hootsuite.nachos.chip;

import android.content.Context;

import com.hootsuite.nachos.ChipConfiguration;

public interface ChipCreator<C> {

    C createChip(Context context, CharSequence text, Object data);

    void configureChip(C chip, ChipConfiguration configuration);
}
