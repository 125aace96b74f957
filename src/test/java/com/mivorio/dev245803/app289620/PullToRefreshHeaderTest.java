/*
 * Walks the pull-to-refresh header through its states and checks the label, arrow and progress
 * view that each state shows. The arrow's rotation is read from the end of its animation, so no
 * frames need to run. A second header built with 1 instead of 2 shows that this argument picks the
 * down or up arrow drawable.
 */
package com.mivorio.dev245803.app289620;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshHeaderTest {
    /** cos of the arrow's final rotation: 1 pointing as drawn, -1 turned round. */
    private static float endCos(Animation animation) {
        // The animation starts at 0 and is sampled at 1000 ms as its end. Matrix value 0 is the x
        // scale, which for a rotation by θ is cos θ, so 180° gives -1 and 0° gives 1.
        animation.initialize(10, 10, 10, 10);
        animation.setStartTime(0);
        Transformation transformation = new Transformation();
        animation.getTransformation(1000, transformation);
        float[] values = new float[9];
        transformation.getMatrix().getValues(values);
        return values[0];
    }

    @Test
    public void headerGoesFromPullToReleaseToRefreshingAndBack() {
        PullToRefreshHeader header = new PullToRefreshHeader(RuntimeEnvironment.getApplication(), 2,
                "Release to refresh", "Pull to refresh", "Loading...");
        TextView text = (TextView) header.findViewById(R.id.pull_to_refresh_text);
        ImageView arrow = (ImageView) header.findViewById(R.id.pull_to_refresh_image);
        View progress = header.findViewById(R.id.pull_to_refresh_progress);
        assertEquals(R.drawable.pulltorefresh_up_arrow, shadowOf(arrow.getDrawable()).getCreatedFromResId());

        header.reset();
        assertEquals("Pull to refresh", text.getText().toString());
        assertEquals(View.VISIBLE, arrow.getVisibility());
        assertEquals(View.GONE, progress.getVisibility());

        header.releaseToRefresh();
        assertEquals("Release to refresh", text.getText().toString());
        // Release turns the arrow round, and pulling again below turns it back, giving 1.
        assertEquals(-1f, endCos(arrow.getAnimation()), 0.001f);

        header.pullToRefresh();
        assertEquals("Pull to refresh", text.getText().toString());
        assertEquals(1f, endCos(arrow.getAnimation()), 0.001f);

        header.setRefreshing();
        assertEquals("Loading...", text.getText().toString());
        // While refreshing, the arrow is INVISIBLE and keeps its space. The progress view goes
        // back to GONE on reset.
        assertEquals(View.INVISIBLE, arrow.getVisibility());
        assertEquals(View.VISIBLE, progress.getVisibility());

        // a new label shows only from the next state change
        header.setPullLabel("Pull down");
        assertEquals("Loading...", text.getText().toString());
        header.reset();
        assertEquals("Pull down", text.getText().toString());
        assertEquals(View.GONE, progress.getVisibility());

        ImageView downArrow = (ImageView) new PullToRefreshHeader(RuntimeEnvironment.getApplication(), 1, "", "", "")
                .findViewById(R.id.pull_to_refresh_image);
        assertEquals(R.drawable.pulltorefresh_down_arrow, shadowOf(downArrow.getDrawable()).getCreatedFromResId());
    }
}
