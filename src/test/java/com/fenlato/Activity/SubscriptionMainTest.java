/*
 * Tests the subscription status screen. It covers the status, plan and end date loaded from the
 * backend, the Update button, the contacts permission flow, and the chip field that suggests
 * contact e-mails and collects addresses for buying for others. logIn writes the session that this
 * screen and the other subscription tests expect, and open calls it before starting the screen.
 * The @After hook switches the backend subscription off. The nested content provider answers
 * contact queries and is registered under the contacts authority only in the tests that grant the
 * permission.
 */
package com.fenlato.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.fenlato.AppHost;
import com.fenlato.R;
import com.fenlato.Util.AppHelper;
import com.hootsuite.nachos.NachoTextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionMainTest {

    /**
     * Shared with the other subscription tests, so the session, the local user row and the backend
     * all refer to one address.
     */
    static final String EMAIL = "aiko@reader.example";

    /** What LoginActivity stores for the backend's user 101. */
    static void logIn() {
        // commit rather than apply makes the writes finish before any screen starts and reads the
        // session.
        AppHelper session = new AppHelper(RuntimeEnvironment.getApplication());
        session.editor.putBoolean(AppHelper.isLoggedInKey, true).putString(AppHelper.userIdKey, "101")
                .putString(AppHelper.keyFullName, "Aiko Tanaka").putString(AppHelper.keyEmail, EMAIL).commit();
    }

    @After
    public void inactive() {
        // Runs after each test, so a subscription switched on in one test does not appear active
        // in the next.
        Backend.setSubscriptionActive(EMAIL, false);
    }

    private SubscriptionMain open() {
        logIn();
        return AppHost.start(SubscriptionMain.class, new Intent(RuntimeEnvironment.getApplication(), SubscriptionMain.class));
    }

    @Test
    public void showsTheStatusPlanAndEndDateOfTheActiveSubscription() throws Exception {
        // Switched on before open, so the screen's first backend request finds an active
        // subscription.
        Backend.setSubscriptionActive(EMAIL, true);
        SubscriptionMain screen = open();
        TextView status = screen.findViewById(R.id.textView_status_profile);
        // Status, plan and date arrive from the network, so the test waits for the status text
        // before reading all three.
        assertTrue(AppHost.waitUntil(() -> status.getText().length() > 0));
        assertEquals("active", status.getText().toString());
        assertEquals("monthly", ((TextView) screen.findViewById(R.id.txt_plan)).getText().toString());
        // Only the yyyy-MM-dd shape of the end date is checked, not any particular date.
        assertTrue(((TextView) screen.findViewById(R.id.textView_status_profilex)).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d"));
    }

    @Test
    public void withoutSubscriptionTheStatusIsInactive() throws Exception {
        SubscriptionMain screen = open();
        TextView status = screen.findViewById(R.id.textView_status_profile);
        assertTrue(AppHost.waitUntil(() -> status.getText().length() > 0));
        assertEquals("inactive", status.getText().toString());
    }

    @Test
    public void updateOpensThePlans() {
        SubscriptionMain screen = open();
        screen.findViewById(R.id.btn_update_subscription).performClick();
        assertEquals(SubscriptionActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void contactsAreAskedForAndTheirEmailsSuggested() throws Exception {
        SubscriptionMain screen = open();
        // The permission request happens after start, so the test waits until Robolectric has
        // recorded one before reading its first permission.
        assertTrue(AppHost.waitUntil(() -> shadowOf(screen).getLastRequestedPermission() != null));
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);

        // Request code 100 with a denial drives the screen's result handler, which shows the
        // explaining toast.
        screen.onRequestPermissionsResult(100, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Until you grant the permission, we cannot display your contacts", ShadowToast.getTextOfLatestToast());

        // The provider is registered and the permission granted before the granted result is fed
        // in, because that result is what makes the screen query contacts.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        screen.onRequestPermissionsResult(100, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_GRANTED});
        NachoTextView chips = screen.findViewById(R.id.textView_status_profile2);
        // The adapter fills once the contact query finishes. The provider's one contact with one
        // address gives a count of exactly 1.
        assertTrue(AppHost.waitUntil(() -> chips.getAdapter().getCount() == 1));
        assertEquals("kenji@reader.example", chips.getAdapter().getItem(0));
    }

    @Test
    public void contactsReadAfterTheUserTypedAreSuggestedToo() throws Exception {
        SubscriptionMain screen = open();
        NachoTextView chips = screen.findViewById(R.id.textView_status_profile2);
        // The chip field's adapter is an ArrayAdapter, so its filter can be driven here by hand
        // the way typing drives it.
        Filter suggestions = ((ArrayAdapter<?>) chips.getAdapter()).getFilter();
        // A one-element array lets the filter callback write the count. The value -1 marks that no
        // result has arrived yet.
        int[] shown = {-1};
        // what the field does when the user types "ke" before the contacts are read
        suggestions.filter("ke", count -> shown[0] = count);
        // Before contacts are read, "ke" matches nothing, so the published count is 0.
        assertTrue(AppHost.waitUntil(() -> shown[0] == 0));

        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        screen.onRequestPermissionsResult(100, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Android's Filter filters on a worker thread and publishes on the caller's looper. Each
        // round therefore refilters and idles until the loaded address matches, which shows the
        // adapter's data was refreshed after the earlier empty filter.
        assertTrue(AppHost.waitUntil(() -> {
            suggestions.filter("ke", count -> shown[0] = count);
            return shown[0] == 1;
        }));
        assertEquals("kenji@reader.example", chips.getAdapter().getItem(0));
    }

    @Test
    public void buyForAnotherListsTheTypedAddresses() {
        SubscriptionMain screen = open();
        NachoTextView chips = screen.findViewById(R.id.textView_status_profile2);
        // a space ends a chip
        chips.append("kenji@reader.example ");
        // Two addresses, each ended by a space, become two chips.
        chips.append("mika@reader.example ");
        screen.findViewById(R.id.btn_buyfor_another).performClick();
        // The button lists each chip's text followed by a newline, so two chips give two lines
        // plus a trailing newline.
        assertEquals("kenji@reader.example\nmika@reader.example\n", ShadowToast.getTextOfLatestToast());
    }

    /** The device's contacts: one contact with one e-mail address. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The contact list query returns one row, with _ID 1.
            if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
                MatrixCursor contacts = new MatrixCursor(new String[]{ContactsContract.Contacts._ID});
                contacts.addRow(new Object[]{"1"});
                return contacts;
            }
            // Any other URI is answered as the e-mail lookup. Its first selection argument is the
            // contact id, and only id 1 yields a row, so any other id gives an empty cursor.
            MatrixCursor emails = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Email.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Email.DATA});
            if ("1".equals(args[0])) {
                emails.addRow(new Object[]{"Kenji Sato", "kenji@reader.example"});
            }
            return emails;
        }

        /**
         * Returning true reports the provider as created. The write methods change nothing and
         * report that nothing changed.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
