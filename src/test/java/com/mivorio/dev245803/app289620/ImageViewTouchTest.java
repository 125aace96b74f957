/*
 * Feeds synthetic MotionEvents to ImageViewTouch and reads the translation of the image matrix
 * back. A 400x200 bitmap fills the width of a 400x400 view at scale 1. Pinches about the centre,
 * double taps, drags and flings are each checked against the scale they reach and the image's left
 * edge. Event times advance by hand, and the main looper is idled so zoom and fling animations
 * finish before any assert.
 */
package com.mivorio.dev245803.app289620;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageViewTouchTest {
    private ImageViewTouch view;
    /**
     * Event clock in milliseconds. Each touch adds 20, so gestures look realistic to the gesture
     * detectors.
     */
    private long time = 1000;

    @Before
    public void layOut() {
        view = new ImageViewTouch(RuntimeEnvironment.getApplication(), null);
        view.setImageBitmap(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888));
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 400);
    }

    /**
     * Every pointer sits at y = 200, and its id equals its index, so the pointer-up actions can
     * address pointer 1 by index shift.
     */
    private void touch(int action, float... xs) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 200;
        }
        time += 20;
        view.onTouchEvent(MotionEvent.obtain(0, time, action, xs.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private void doubleTap(float x) {
        touch(MotionEvent.ACTION_DOWN, x);
        touch(MotionEvent.ACTION_UP, x);
        // Each tap's down and up already adds 20 ms, so the gap between the taps is 80 ms, inside
        // the double-tap timeout.
        time += 60;
        touch(MotionEvent.ACTION_DOWN, x);
        touch(MotionEvent.ACTION_UP, x);
        // Jumping a second ahead keeps the next tap from pairing with this one, and the idle lets
        // the zoom animation finish.
        time += 1000;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private float imageLeft() {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values[Matrix.MTRANS_X];
    }

    /**
     * The fingers sit at 200 ± spread, so their midpoint stays at the view's centre. The span is
     * twice the spread; for example, 110 to 200 takes it from 220 to 400.
     */
    private void pinch(float... spreads) {
        touch(MotionEvent.ACTION_DOWN, 200 - spreads[0]);
        // The action carries pointer index 1 in its index bits, announcing the second finger.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200 - spreads[0], 200 + spreads[0]);
        for (float spread : spreads) {
            touch(MotionEvent.ACTION_MOVE, 200 - spread, 200 + spread);
        }
        float last = spreads[spreads.length - 1];
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200 - last, 200 + last);
        touch(MotionEvent.ACTION_UP, 200 - last);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void pinchZoomsAboutTheFingersAndReleaseSnapsBackToOne() {
        pinch(110, 120, 150, 180, 200);
        assertTrue(view.getScale() > 1.3f);
        // zoomed about the centre: the wider image overhangs the view evenly on both sides
        assertEquals(200 - 200 * view.getScale(), imageLeft(), 0.5f);

        pinch(200, 180, 150, 120, 100);
        // Shrinking the span from 400 to 200 would zoom below 1, and release brings the scale back
        // to 1 with the image flush left.
        assertEquals(1f, view.getScale(), 0.01f);
        assertEquals(0f, imageLeft(), 0.5f);
    }

    @Test
    public void doubleTapStepsUpThenToMaxThenBackToOne() {
        doubleTap(200);
        // The first step lands at 1 + 4/3, about 2.33. The second reaches the maximum of 4, and
        // the third returns to 1.
        assertEquals(1 + 4f / 3f, view.getScale(), 0.01f);
        doubleTap(200);
        assertEquals(4f, view.getScale(), 0.01f);
        doubleTap(200);
        assertEquals(1f, view.getScale(), 0.01f);
        assertEquals(0f, imageLeft(), 0.5f);
    }

    @Test
    public void scrollPansAZoomedImageAndFlingStopsAtTheEdge() {
        // at scale 1 a drag moves nothing
        touch(MotionEvent.ACTION_DOWN, 300);
        touch(MotionEvent.ACTION_MOVE, 290);
        touch(MotionEvent.ACTION_MOVE, 250);
        // CANCEL ends this gesture, so the next DOWN starts a fresh one.
        touch(MotionEvent.ACTION_CANCEL, 250);
        assertEquals(0f, imageLeft(), 0.5f);

        doubleTap(200);
        float zoomedLeft = imageLeft();
        float width = 400 * view.getScale();
        touch(MotionEvent.ACTION_DOWN, 300);
        touch(MotionEvent.ACTION_MOVE, 290);
        touch(MotionEvent.ACTION_MOVE, 250);
        // The image follows the whole 50-pixel drag, from x = 300 to 250.
        assertEquals(zoomedLeft - 50, imageLeft(), 0.5f);

        // a fast release flings on to the right edge of the image, and no further
        touch(MotionEvent.ACTION_MOVE, 150);
        // A 100-pixel move within 20 ms is fast enough to fling on release.
        touch(MotionEvent.ACTION_UP, 150);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The fling stops with the image's right edge at the view's right edge: left = 400 −
        // width.
        assertEquals(400 - width, imageLeft(), 0.5f);
        assertTrue(view.getScale() > 2);
    }
}
