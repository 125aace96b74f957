/*
 * Exercises HighlightedListAdapter's rows: the text and background it binds for a station, and its
 * icons. Icons load on a worker thread and reach the row through the main looper. The test checks
 * a recycled row for another station, an icon taken from the cache, and a load asked for after
 * release(). Icons are identified by the colour of their centre pixel.
 */
package com.mivorio.dev245803.app289620;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DashboardAdapterTest {
    /**
     * Reading the centre pixel tells the stations' icons apart without comparing whole bitmaps.
     */
    private static int centreColour(ImageView image) {
        BitmapDrawable drawable = (BitmapDrawable) image.getDrawable();
        return drawable.getBitmap().getPixel(drawable.getBitmap().getWidth() / 2, drawable.getBitmap().getHeight() / 2);
    }

    private static ImageView waitForIcon(View row) throws InterruptedException {
        ImageView thumbnail = (ImageView) row.findViewById(R.id.dashboard_thumbnail);
        // A non-null tag means a load is still pending. The loop waits up to 3000 passes of 10 ms,
        // idling the looper so the delivered icon is applied.
        for (int i = 0; i < 3000 && thumbnail.getTag() != null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return thumbnail;
    }

    @Test
    public void rowsShowEachStationsTitleSubtitleAndIcon() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        HighlightedListAdapter adapter = new HighlightedListAdapter(context);
        ListView list = new ListView(context);
        assertEquals(4, adapter.getCount());

        // Position 2 is built with no convertView, so the row is inflated fresh.
        View row = adapter.getView(2, null, list);
        assertEquals("Radio 40166", ((TextView) row.findViewById(R.id.dashboard_title)).getText().toString());
        TextView subtitle = (TextView) row.findViewById(R.id.dashboard_subtitle);
        assertEquals("Station 40166", subtitle.getText().toString());
        assertEquals(View.VISIBLE, subtitle.getVisibility());
        assertTrue(row.getBackground() instanceof StateListDrawable);

        // the icon loads on the worker thread and arrives through the main looper
        ImageView thumbnail = waitForIcon(row);
        assertNull(thumbnail.getTag());
        // These colours come from the station icons; the test uses them only to tell the icons
        // apart.
        assertEquals(0xFF1E88E5, centreColour(thumbnail));

        // a recycled row for another station does not keep the old icon, and gets its own
        View recycled = adapter.getView(0, row, list);
        // Passing the old row as convertView reuses the same view instead of inflating a new one.
        assertEquals(row, recycled);
        assertEquals("Radio 40164", ((TextView) recycled.findViewById(R.id.dashboard_title)).getText().toString());
        // The stale icon is cleared at once, so the recycled row shows no bitmap until its own
        // icon loads.
        assertNull(((BitmapDrawable) thumbnail.getDrawable()).getBitmap());
        thumbnail = waitForIcon(recycled);
        assertEquals(0xFFE53935, centreColour(thumbnail));

        // once cached, the icon is set at once
        View again = adapter.getView(2, null, list);
        // No wait here: the icon of position 2 was cached by the first load, so the new row has it
        // straight after getView.
        assertEquals(0xFF1E88E5, centreColour((ImageView) again.findViewById(R.id.dashboard_thumbnail)));
        adapter.release();

        // an icon asked for after release still arrives, from the array obtained again
        assertEquals(0xFF43A047, centreColour(waitForIcon(adapter.getView(1, null, list))));
    }
}
