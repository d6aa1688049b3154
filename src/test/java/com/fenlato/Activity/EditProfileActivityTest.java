package com.fenlato.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.fenlato.AppHost;
import com.fenlato.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Editing the profile, opened from the profile screen's edit menu of a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileActivityTest {

    private static EditProfileActivity fromProfile() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE).edit()
                .putBoolean("isLoggedIn", true).putString("userEmail", "kenji@reader.example")
                .putString("profileId", "102").putString("userName", "Kenji").commit();
        ProfileActivity profile = AppHost.start(ProfileActivity.class, new Intent());
        TextView name = profile.findViewById(R.id.textView_name_profile);
        assertTrue(AppHost.waitUntil(() -> name.getText().length() > 0));
        Toolbar toolbar = profile.findViewById(R.id.toolbar_profile);
        assertNotNull(toolbar.getMenu().findItem(R.id.action_edit));
        toolbar.getMenu().performIdentifierAction(R.id.action_edit, 0);
        Intent edit = shadowOf(profile).getNextStartedActivity();
        assertEquals("102", edit.getStringExtra("profileId"));
        return AppHost.start(EditProfileActivity.class, edit);
    }

    @Test
    public void savesTheProfileOfTheUserAndKeepsTheNewName() throws Exception {
        EditProfileActivity activity = fromProfile();
        assertEquals("kenji@reader.example", ((TextView) activity.findViewById(R.id.textView_email_edit_profile)).getText().toString());
        EditText name = activity.findViewById(R.id.editText_name_edit_profile);
        assertEquals("Kenji Sato", name.getText().toString());
        assertEquals("+81-6-0000-0102", ((EditText) activity.findViewById(R.id.editText_phone_edit_profile)).getText().toString());
        activity.findViewById(R.id.btn_save_edit_profile).performClick();
        assertTrue(AppHost.waitUntil(activity::isFinishing));
        assertEquals("Kenji Sato", activity.getSharedPreferences("login", Context.MODE_PRIVATE).getString("userName", null));
    }
}
