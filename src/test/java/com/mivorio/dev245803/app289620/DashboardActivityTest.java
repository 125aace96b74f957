/*
 * Resolves the package's single launcher activity, starts it, and lays out its station list so the
 * rows exist. It prints each row's title and subtitle, then checks that there are four rows, that
 * the first is Radio 40164, and that tapping it starts the Radio40164 activity.
 */
package com.mivorio.dev245803.app289620;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import org.robolectric.RuntimeEnvironment;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Starts the app as the launcher would and prints what the dashboard shows. */
@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {
    @Test
    public void launcherListsTheStationsAndOpensTheOneTapped() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Querying by action, category and package finds the activity from the manifest, not from
        // a class named in the test.
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
        assertEquals(1, found.size());
        Class<? extends Activity> launcher = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);

        // setup() takes the activity through create, start and resume, so the list has its
        // adapter.
        Activity dashboard = Robolectric.buildActivity(launcher, launch).setup().get();
        ListView list = dashboard.findViewById(android.R.id.list);
        // A ListView creates no child rows until it is measured and laid out. An 800-pixel height
        // gives room for all four rows.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        ShadowLooper.idleMainLooper();
        System.out.println("Started " + launcher.getSimpleName() + ":");
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println("  " + ((TextView) row.findViewById(R.id.dashboard_title)).getText()
                + " - " + ((TextView) row.findViewById(R.id.dashboard_subtitle)).getText());
        }
        assertEquals(4, list.getChildCount());
        assertEquals("Radio 40164", ((TextView) list.getChildAt(0).findViewById(R.id.dashboard_title)).getText().toString());

        shadowOf(list).performItemClick(0);
        // The click is recorded by the shadow rather than launched, so the started intent is read
        // back from the dashboard's shadow.
        assertEquals(Radio40164.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
    }
}
