/*
 * Reaches the edit profile screen as a logged-in user does: it seeds the "login" shared
 * preferences, opens ProfileActivity, triggers its toolbar edit item and starts
 * EditProfileActivity with the intent that tap recorded. One test saves the form and checks the
 * user name kept in preferences. The other logs in through the real login screen, answers the
 * picture picker with a PNG file, then resumes the profile and main screens and checks they show
 * the copy stored under the app's files directory.
 */
package com.fenlato.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.fenlato.AppHost;
import com.fenlato.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import app.core.database.DatabaseHelper2;

/** Editing the profile, opened from the profile screen's edit menu of a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileActivityTest {

    private static EditProfileActivity fromProfile() throws Exception {
        // commit writes synchronously, so the session is in place before ProfileActivity reads it
        // on start.
        RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE).edit()
                .putBoolean("isLoggedIn", true).putString("userEmail", "kenji@reader.example")
                .putString("profileId", "102").putString("userName", "Kenji").commit();
        return edit(AppHost.start(ProfileActivity.class, new Intent()));
    }

    private static EditProfileActivity edit(ProfileActivity profile) throws Exception {
        TextView name = profile.findViewById(R.id.textView_name_profile);
        // The name appears once the profile has loaded; the edit item is used only after that.
        assertTrue(AppHost.waitUntil(() -> name.getText().length() > 0));
        Toolbar toolbar = profile.findViewById(R.id.toolbar_profile);
        assertNotNull(toolbar.getMenu().findItem(R.id.action_edit));
        // performIdentifierAction runs the edit item's handler as a tap would.
        toolbar.getMenu().performIdentifierAction(R.id.action_edit, 0);
        Intent edit = shadowOf(profile).getNextStartedActivity();
        // The edit screen is told the profile id taken from the session.
        assertEquals("102", edit.getStringExtra("profileId"));
        return AppHost.start(EditProfileActivity.class, edit);
    }

    @Test
    public void savesTheProfileOfTheUserAndKeepsTheNewName() throws Exception {
        EditProfileActivity activity = fromProfile();
        assertEquals("kenji@reader.example", ((TextView) activity.findViewById(R.id.textView_email_edit_profile)).getText().toString());
        EditText name = activity.findViewById(R.id.editText_name_edit_profile);
        // The form is filled from the backend's profile, whose name differs from the shorter one
        // seeded in preferences; saving writes that name back.
        assertEquals("Kenji Sato", name.getText().toString());
        assertEquals("+81-6-0000-0102", ((EditText) activity.findViewById(R.id.editText_phone_edit_profile)).getText().toString());
        activity.findViewById(R.id.btn_save_edit_profile).performClick();
        // The screen finishes after the save reply, and only then is the stored name read.
        assertTrue(AppHost.waitUntil(activity::isFinishing));
        assertEquals("Kenji Sato", activity.getSharedPreferences("login", Context.MODE_PRIVATE).getString("userName", null));
    }

    /**
     * Returns the file path the shown bitmap was decoded from, via Robolectric's bitmap shadow; a
     * drawable that is not a BitmapDrawable throws ClassCastException.
     */
    private static String picture(Activity screen, int id) {
        return shadowOf(((BitmapDrawable) ((ImageView) screen.findViewById(id)).getDrawable()).getBitmap()).getCreatedFromPath();
    }

    @Test
    public void aPickedPictureShowsOnTheProfileInTheDrawerAndOnTheHome() throws Exception {
        Application app = AppHost.prepare();
        LoginActivity login = AppHost.start(LoginActivity.class, new Intent(app, LoginActivity.class));
        ((EditText) login.findViewById(R.id.editText_email_login_activity)).setText("kenji@reader.example");
        ((EditText) login.findViewById(R.id.editText_password_login_activity)).setText("fuji02");
        login.findViewById(R.id.button_login_activity).performClick();
        // Login is done once the user row exists in the local database.
        assertTrue(AppHost.waitUntil(() -> new DatabaseHelper2(app).getUser("kenji@reader.example").moveToFirst()));
        // MainActivity is created, started and resumed with the launcher intent now, so it can be
        // paused and resumed after the picture changes.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        ActivityController<ProfileActivity> profile = Robolectric.buildActivity(ProfileActivity.class).setup();
        EditProfileActivity edit = edit(profile.get());

        edit.findViewById(R.id.imageView_edit_profile).performClick();
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        File chosen = new File(app.getCacheDir(), "chosen.png");
        try (FileOutputStream out = new FileOutputStream(chosen)) {
            // An 8 by 8 PNG in the cache directory stands as the file the user picks.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The file's URI is delivered as a successful picker result.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
        edit.onBackPressed();
        // Pausing and resuming the profile makes it show the picture again after the edit screen
        // is left.
        profile.pause().resume();
        String kept = picture(profile.get(), R.id.imageView_profile);
        // The shown picture is a copy under the files directory, not the picked cache file.
        assertTrue(kept.startsWith(app.getFilesDir().getPath()));
        // The copy must match the picked file byte for byte.
        assertArrayEquals(Files.readAllBytes(chosen.toPath()), Files.readAllBytes(Paths.get(kept)));
        main.pause().resume();
        // After resuming, both images on the main screen show the same stored copy.
        assertEquals(kept, picture(main.get(), R.id.imageView_appLogo));
        assertEquals(kept, picture(main.get(), R.id.imageView));
    }
}
