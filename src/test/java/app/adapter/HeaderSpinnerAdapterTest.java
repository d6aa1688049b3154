/*
 * Checks HeaderSpinnerAdapter, which puts a header row before the items of a wrapped ArrayAdapter.
 * The count grows by one, and position 0 is a disabled header with no item and id -1. Position n
 * shows the wrapped item n - 1. When the wrapped adapter is empty, no header is added and the
 * count stays 0.
 */
package app.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;
import org.robolectric.RuntimeEnvironment;
import com.fenlato.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HeaderSpinnerAdapterTest {

    @Test
    public void showsTheHeaderRowFirstAndShiftsTheWrappedItems() {
        Context context = RuntimeEnvironment.getApplication();
        ArrayAdapter<String> names = new ArrayAdapter<>(context, R.layout.spinner_item,
                new String[] {"小説", "詩"});
        HeaderSpinnerAdapter adapter = new HeaderSpinnerAdapter(names,
                R.layout.contact_spinner_row_nothing_selected_cat, context);
        FrameLayout parent = new FrameLayout(context);

        // Two wrapped names give a count of 3: the header at 0, "小説" at 1 and "詩" at 2.
        assertEquals(3, adapter.getCount());
        assertNull(adapter.getItem(0));
        assertEquals("詩", adapter.getItem(2));
        assertEquals(-1, adapter.getItemId(0));
        assertFalse(adapter.isEnabled(0));
        assertTrue(adapter.isEnabled(1));
        // The header's view, built from the layout passed to the constructor, shows the
        // select_category text rather than a wrapped item.
        assertEquals(context.getString(R.string.select_category),
                ((TextView) adapter.getView(0, null, parent)).getText().toString());
        assertEquals("小説", ((TextView) adapter.getView(1, null, parent)).getText().toString());
        // with no drop-down layout the header's drop-down row is a plain empty View
        assertFalse(adapter.getDropDownView(0, null, parent) instanceof TextView);
    }

    @Test
    public void anEmptyListShowsNoHeaderEither() {
        Context context = RuntimeEnvironment.getApplication();
        ArrayAdapter<String> none = new ArrayAdapter<>(context, R.layout.spinner_item, new String[0]);
        // An empty list gives 0, not 1, so a spinner with nothing to choose shows no header row.
        assertEquals(0, new HeaderSpinnerAdapter(none,
                R.layout.contact_spinner_row_nothing_selected_cat, context).getCount());
    }
}
