/*
 * Drives MainActivity's menu drawer with synthetic touch events and checks the open and closed
 * states, the blur overlay, the blocked scroll view and Back. Each test stages the device and
 * launches through MainScreenTest.launch. It takes its touch heights as quarters of the activity's
 * screen height. After each gesture it advances the main looper 600 ms so animations finish. The
 * After method reuses MainScreenTest's timer cleanup.
 */
package com.project.romk_.design;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The menu drawer. */
@RunWith(RobolectricTestRunner.class)
public class MenuDrawerTest {
    private MainActivity activity;
    private float lower, upper;

    @Before
    public void launch() {
        Host.device(false);
        activity = MainScreenTest.launch();
        // lower is three quarters down the screen and upper one quarter. A drag from lower to
        // upper therefore moves up by half the screen height.
        lower = MainActivity.screenHeight * 3 / 4;
        upper = MainActivity.screenHeight / 4;
    }

    @After
    public void stopTimers() throws ReflectiveOperationException {
        MainScreenTest.stopTimers();
    }

    static boolean touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // x is fixed at 10 px and only y varies. Down time equals event time, as for the start of
        // a fresh gesture, and the last argument is an empty meta state.
        MotionEvent event = MotionEvent.obtain(now, now, action, 10, y, 0);
        boolean consumed = view.dispatchTouchEvent(event);
        event.recycle();
        // Returns whether the view consumed the event. One test uses this to show that the scroll
        // view still takes touches while the menu is open.
        return consumed;
    }

    static void tap(View view, float y) {
        touch(view, MotionEvent.ACTION_DOWN, y);
        touch(view, MotionEvent.ACTION_UP, y);
    }

    private void drag(View view, float from, float to) {
        touch(view, MotionEvent.ACTION_DOWN, from);
        // Four evenly spaced moves, each a quarter of the distance, end exactly at the target, so
        // the drawer sees a gradual gesture rather than a jump.
        for (int i = 1; i <= 4; i++)
            touch(view, MotionEvent.ACTION_MOVE, from + (to - from) * i / 4);
        touch(view, MotionEvent.ACTION_UP, to);
        settle();
    }

    private void settle() {
        // 600 ms of main-looper time lets the drawer's animations run to their end before any
        // state is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private void assertClosed() {
        assertFalse(activity.menuOpen);
        // When closed, the layout is translated to menuClosedY minus two button offsets. The 0.5
        // px tolerance covers float rounding in the animation.
        assertEquals(MainActivity.menuClosedY - activity.buttonOffset * 2, activity.menuLayout.getTranslationY(), 0.5f);
        assertNull(activity.blurLayout.getBackground());
    }

    private void assertOpen() {
        assertTrue(activity.menuOpen);
        // When open, the layout has been moved up, so its translation is negative and the lower
        // close button is visible.
        assertTrue(activity.menuLayout.getTranslationY() < 0);
        assertEquals(View.VISIBLE, activity.menuButtonDown.getVisibility());
    }

    @Test
    public void tapOpensTheMenuOverABlurBlocksTheContentAndATapAboveClosesIt() {
        touch(activity.menuButton, MotionEvent.ACTION_DOWN, lower);
        // The blur is set on ACTION_DOWN, before the button is released.
        assertNotNull(activity.blurLayout.getBackground());
        touch(activity.menuButton, MotionEvent.ACTION_UP, lower);
        settle();
        assertOpen();
        // While the menu is open, the scroll view consumes touches but does not scroll, so scrollY
        // stays at 0 after a full drag.
        assertTrue(touch(activity.scrollView, MotionEvent.ACTION_DOWN, lower));
        drag(activity.scrollView, lower, upper);
        assertEquals(0, activity.scrollView.getScrollY());

        tap(activity.menuButtonDown, upper);
        settle();
        assertClosed();
        drag(activity.scrollView, lower, upper);
        // Once the menu is closed, the same drag scrolls the content again.
        assertTrue(activity.scrollView.getScrollY() > 0);
    }

    @Test
    public void dragUpOpensAndDragDownCloses() {
        drag(activity.menuButton, lower, upper);
        assertOpen();
        drag(activity.menuButton2, upper, lower);
        assertClosed();
        tap(activity.menuButtonDown2, lower);
        settle();
        assertOpen();
    }

    @Test
    public void swipeDownOnTheMenuOrBackClosesIt() {
        tap(activity.menuButton, lower);
        settle();
        // on the menu's handle strip, left of its buttons
        float strip = activity.buttonOffset;
        drag(activity.menuLayout, strip, strip + activity.buttonOffset / 2);
        assertOpen();
        drag(activity.menuLayout, strip, strip + activity.buttonOffset * 3);
        assertClosed();

        tap(activity.menuButton, lower);
        settle();
        // Back closes the open menu instead of finishing the activity.
        activity.onBackPressed();
        settle();
        assertClosed();
        assertFalse(activity.isFinishing());
    }
}
