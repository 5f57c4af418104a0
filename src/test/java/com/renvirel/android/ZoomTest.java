/*
 * Drives ZoomImageView with hand-built MotionEvents dispatched straight to the view, then checks
 * its scale and where its image matrix puts the picture's 400x300 bounds. All gestures share one
 * clock, time. doubleTap and pinch set it to the looper's uptime, and each touch moves it on by 50
 * ms, so a gesture must reset it before its first event. The expected rectangles follow from the
 * fit of 0.5: the picture shows at 200x150, centred from top 125 to 275.
 */
package com.renvirel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;

import com.renvirel.android.activity.ZomingActivity;
import com.renvirel.android.view.ZoomImageView;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** ZomingActivity's 400x300 product_item picture in a 200x400 ZoomImageView (fit 0.5), inside its 24dp margin. */
@Config(qualifiers = "w248dp-h448dp")
public class ZoomTest extends AppTestBase {
    /**
     * Action for the second pointer (index 1) going down. Android carries the pointer index in the
     * bits above ACTION_POINTER_INDEX_SHIFT. UP2 is the same pointer lifting.
     */
    private static final int DOWN2 = MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    private static final int UP2 = MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    private ZoomImageView zoom;
    private long time;

    /** One touch event with a pointer at each x, y pair, 50 ms after the last one. */
    private void touch(int action, float... xy) {
        // Pointer ids equal their index, so the first pair is id 0 and the second id 1, matching
        // the index that DOWN2 and UP2 carry.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        time += 50;
        // Down time equals event time for every event here, with precision 1 and no meta state,
        // edge flags or flags. The event goes to the view itself, so x and y are in the view's own
        // coordinates.
        zoom.dispatchTouchEvent(MotionEvent.obtain(time, time, action, n, props, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0));
    }

    private void doubleTap(float x, float y) {
        // Starting from uptime makes event times agree with the main looper clock. The taps land
        // 50 ms apart, well inside Android's default 300 ms double-tap timeout.
        time = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            touch(action, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the zoom animation
    }

    /** Two fingers on y 200 spread from one span to another about x 100. */
    private void pinch(int from, int to) {
        time = SystemClock.uptimeMillis();
        // The fingers sit symmetric about x 100 and y 200, the centre of the view. Pinching from
        // 200 to 1000, the first move has span 280, with fingers at -40 and 240.
        touch(MotionEvent.ACTION_DOWN, 100 - from / 2f, 200);
        touch(DOWN2, 100 - from / 2f, 200, 100 + from / 2f, 200);
        // Ten evenly spaced moves, the tenth reaching the span to exactly.
        for (float i = 1, s; i <= 10; i++) {
            s = from + (to - from) * i / 10;
            touch(MotionEvent.ACTION_MOVE, 100 - s / 2, 200, 100 + s / 2, 200);
        }
        touch(UP2, 100 - to / 2f, 200, 100 + to / 2f, 200);
        touch(MotionEvent.ACTION_UP, 100 - to / 2f, 200);
    }

    private RectF image() {
        RectF r = new RectF(0, 0, 400, 300);
        // Maps the picture's own bounds into view coordinates using the view's current matrix.
        zoom.getImageMatrix().mapRect(r);
        return r;
    }

    private void assertImage(float scale, float left, float top, float right, float bottom) {
        assertEquals(scale, zoom.getScale(), 1e-4);
        RectF r = image();
        // The first message shows the expected rectangle; the others show the actual one.
        assertEquals(new RectF(left, top, right, bottom).toString(), left, r.left, 1e-3);
        assertEquals(r.toString(), top, r.top, 1e-3);
        assertEquals(r.toString(), right, r.right, 1e-3);
        assertEquals(r.toString(), bottom, r.bottom, 1e-3);
    }

    private void open() {
        zoom = launch(ZomingActivity.class).findViewById(R.id.zoomView);
        // Guards the view size that every expected number rests on.
        assertEquals(200, zoom.getWidth());
        assertEquals(400, zoom.getHeight());
    }

    @Test
    public void fitsAndDoubleTapZoomsToTwiceTheFitAndBack() {
        open();
        assertImage(0.5f, 0, 125, 200, 275);
        doubleTap(50, 200); // about the tap, then pulled back to the edges
        // Scale 1 about the tap gives left 50 - 2*50 = -50 and right 350. The picture, 300 high,
        // is shorter than the 400-high view, so it is centred from 50 to 350.
        assertImage(1f, -50, 50, 350, 350);
        doubleTap(50, 200);
        assertImage(0.5f, 0, 125, 200, 275);
    }

    @Test
    public void dragAndPinchStayWithinBounds() {
        open();
        doubleTap(100, 200);
        time = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, 100, 200);
        touch(MotionEvent.ACTION_MOVE, 130, 260); // past the touch slop; pans across only, the image is less high than the view
        // The full 30 px drag applies to x, giving -100 + 30 = -70; the 60 px downward part is
        // dropped.
        assertImage(1f, -70, 50, 330, 350);
        touch(MotionEvent.ACTION_MOVE, 900, 260);
        // A drag of 800 would put left at 700; it is held at 0, so no gap shows on the left.
        assertImage(1f, 0, 50, 400, 350);
        touch(MotionEvent.ACTION_MOVE, -900, 260);
        touch(MotionEvent.ACTION_UP, -900, 260);
        // A drag of -1000 is held at 200 - 400 = -200, the other horizontal limit.
        assertImage(1f, -200, 50, 200, 350);

        pinch(200, 1000); // stops at about 4 times the fit, still covering the view
        RectF r = image();
        // Growing the span fivefold would give scale 5. The check expects it to stop between 2 and
        // 2.2, with the picture still covering the whole 200x400 view.
        assertTrue(zoom.getScale() + " " + r, zoom.getScale() >= 2f && zoom.getScale() < 2.2f
                && r.left <= 0 && r.top <= 0 && r.right >= 200 && r.bottom >= 400);
        pinch(1000, 180); // not below the fit, centred again
        // Going from 1000 to 180 would scale by 0.18, to about 0.36; instead the scale is held at
        // the fit of 0.5.
        assertImage(0.5f, 0, 125, 200, 275);
    }

    @Test
    @Config(qualifiers = "w448dp-h248dp")
    public void fitsAPictureAsWideAsTheViewAndHigher() {
        zoom = launch(ZomingActivity.class).findViewById(R.id.zoomView); // 400x200
        // The fit is the smaller of 400/400 and 200/300, so 2/3. The picture is then 800/3 wide
        // and 200 high, centred with left (400 - 800/3)/2 = 200/3.
        assertImage(2 / 3f, 200 / 3f, 0, 1000 / 3f, 200);
    }
}
