package app.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The listener that nothing uses yet: a spinner that has it keeps working and nothing else happens. */
@RunWith(RobolectricTestRunner.class)
public class NoOpItemSelectedListenerTest {

    @Test
    public void selectingInASpinnerIsIgnored() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Spinner spinner = new Spinner(activity);
        spinner.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, new String[]{"a", "b"}));
        NoOpItemSelectedListener listener = new NoOpItemSelectedListener();
        spinner.setOnItemSelectedListener(listener);
        listener.onItemSelected(spinner, null, 1, 1);
        listener.onNothingSelected(spinner);
        spinner.setSelection(1);
        assertEquals("b", spinner.getSelectedItem());
    }
}
