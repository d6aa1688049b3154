package app.adapter;

import android.view.View;
import android.widget.AdapterView;

/**
 * Item selection listener that ignores all selection events.
 */
public class NoOpItemSelectedListener implements AdapterView.OnItemSelectedListener {
    /**
     * Selection changes are deliberately ignored; use this where a listener is required but no
     * reaction is wanted.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Clearing the selection is likewise ignored.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
