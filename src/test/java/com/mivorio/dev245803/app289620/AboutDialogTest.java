/*
 * Builds the about dialog on a bare activity and checks its title, version text and which rows
 * show. It then clicks the logo and expects a view intent for a web address.
 */
package com.mivorio.dev245803.app289620;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class AboutDialogTest {
    @Test
    public void showsNameAndVersionAndOpensTheDeveloperPage() {
        // setup() drives the activity to resumed, which gives the dialog a window to attach to.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AlertDialog dialog = AboutDialog.create(activity);
        dialog.show();

        assertEquals("About Mivorio Radio", Shadows.shadowOf(dialog).getTitle().toString());
        TextView version = (TextView) dialog.findViewById(R.id.app_version);
        assertEquals("Version 1.0", version.getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.about_separator).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.app_developer).getVisibility());

        // The click starts an activity through the host activity; Robolectric records that start
        // instead of launching anything, so the next line can read it back.
        dialog.findViewById(R.id.mivorio_logo).performClick();
        Intent opened = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertTrue(opened.getDataString().startsWith("http"));
    }
}
