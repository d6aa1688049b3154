// Replacement for the unserved library Nachos (com.hootsuite.nachos), written from the app's calls:
// a text field where the text typed before a terminator character (or a picked suggestion) becomes
// a chip; touching a chip makes it plain, editable text again.
package com.hootsuite.nachos;

import android.content.Context;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.MultiAutoCompleteTextView;

import com.hootsuite.nachos.tokenizer.SpanChipTokenizer;

public class NachoTextView extends MultiAutoCompleteTextView {

    private String terminators = "";
    private SpanChipTokenizer<?> chipTokenizer;
    private boolean editChipOnTouch;
    private boolean moveChipToEnd;
    private boolean chipifyUnterminatedTokens;
    private boolean chipifying;
    private int changeStart;
    private int changeEnd;

    public NachoTextView(Context context) {
        this(context, null);
    }

    public NachoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                changeStart = start;
                changeEnd = start + count;
            }

            @Override
            public void afterTextChanged(Editable text) {
                // Only terminators just typed or pasted make chips.
                int end = Math.min(changeEnd, text.length());
                for (int i = changeStart; i < end; i++) {
                    if (terminators.indexOf(text.charAt(i)) >= 0) {
                        chipify(text, tokenStart(text, i), i);
                    }
                }
            }
        });
        // A suggestion picked from the adapter replaces the current token and becomes a chip.
        setTokenizer(new Tokenizer() {
            @Override
            public int findTokenStart(CharSequence text, int cursor) {
                return tokenStart(text, cursor);
            }

            @Override
            public int findTokenEnd(CharSequence text, int cursor) {
                while (cursor < text.length() && terminators.indexOf(text.charAt(cursor)) < 0) {
                    cursor++;
                }
                return cursor;
            }

            @Override
            public CharSequence terminateToken(CharSequence text) {
                if (chipTokenizer == null || terminators.isEmpty()) {
                    return text;
                }
                return TextUtils.concat(chipTokenizer.terminateToken(text, null), terminators.substring(0, 1));
            }
        });
    }

    /** Only the behaviour the app asks for is made: the text before the terminator becomes a chip. */
    public void addChipTerminator(char character, int behavior) {
        // The behavior argument is ignored in this stub, and each terminator chipifies the token
        // typed before it. In Nachos, the behavior chooses whether typing the terminator chipifies
        // all the text, the current token, or the text up to the terminator.
        terminators += character;
    }

    public void setChipTokenizer(SpanChipTokenizer<?> chipTokenizer) {
        this.chipTokenizer = chipTokenizer;
    }

    public void enableEditChipOnTouch(boolean moveChipToEnd, boolean chipifyUnterminatedTokens) {
        editChipOnTouch = true;
        this.moveChipToEnd = moveChipToEnd;
        this.chipifyUnterminatedTokens = chipifyUnterminatedTokens;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Editable text = getText();
        if (editChipOnTouch && chipTokenizer != null && event.getAction() == MotionEvent.ACTION_UP) {
            int offset = getOffsetForPosition(event.getX(), event.getY());
            Object[] chips = text.getSpans(offset, offset, chipTokenizer.getChipClass());
            if (chips.length > 0) {
                if (chipifyUnterminatedTokens) {
                    chipify(text, tokenStart(text, text.length()), text.length());
                }
                int start = text.getSpanStart(chips[0]);
                int end = text.getSpanEnd(chips[0]);
                text.removeSpan(chips[0]);
                if (moveChipToEnd) {
                    CharSequence chipText = text.subSequence(start, end).toString();
                    text.delete(start, end);
                    text.append(chipText);
                    end = text.length();
                }
                setSelection(end);
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    /** The start of the unchipped token that ends at {@code end}. */
    private int tokenStart(CharSequence text, int end) {
        int start = end;
        while (start > 0 && terminators.indexOf(text.charAt(start - 1)) < 0
                && (!(text instanceof Spanned) || chipTokenizer == null
                || ((Spanned) text).getSpans(start - 1, start, chipTokenizer.getChipClass()).length == 0)) {
            start--;
        }
        return start;
    }

    private void chipify(Editable text, int start, int end) {
        if (chipifying || chipTokenizer == null || start >= end) {
            return;
        }
        chipifying = true;
        text.replace(start, end, chipTokenizer.terminateToken(text.subSequence(start, end).toString(), null));
        chipifying = false;
    }
}
