/*
 * Shared Robolectric harness for the settings screen tests. Before each test it clears the static
 * Xposed helper state, then launches MainActivity through its full lifecycle. The main looper and
 * the paused choreographer only move when idle is called. Views are found by walking the decor
 * view. Touches are built as MotionEvents in window coordinates, dispatched to the activity, and
 * each one is followed by a short idle so that handlers and frames run.
 */
package io.github.synedex.bililiquidglass.ui;

import android.app.Activity;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.slider.Slider;

import io.github.libxposed.service.XposedServiceHelper;
import io.github.synedex.bililiquidglass.config.GlassConfig;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

// MainActivity launched as Android does, on a 1080x2400 screen; touches enter through the window.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w392dp-h872dp-440dpi")
public abstract class SettingsTestBase {
    /**
     * Set by each ACTION_DOWN and reused by the later events of that gesture, so a down must come
     * first.
     */
    long downTime;

    @Before
    public void resetStatics() {
        // The preview animates every frame: frames run only as the clock advances.
        ShadowChoreographer.setPaused(true);
        // Statics survive between tests in one JVM; clearing the listener and the pending queue
        // keeps one test's service from reaching the next.
        XposedServiceHelper.listener = null;
        XposedServiceHelper.pending.clear();
    }

    static MainActivity launch() {
        // setup() takes the activity through create, start, resume and visible; the 50 ms idle
        // then runs the work it posted and lets frames draw.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(50);
        return activity;
    }

    static void idle(long ms) {
        // Runs the main looper tasks due within ms and advances the clock by that much; with the
        // choreographer paused, this is also the only way frames happen.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    static GlassConfig saved() {
        // Reads what was actually written to the app's local preferences under the config's group,
        // in private mode 0.
        return GlassConfig.Companion.fromPreferences(RuntimeEnvironment.getApplication().getSharedPreferences(GlassConfig.PREF_GROUP, 0));
    }

    /**
     * Depth-first, with a parent before its children, so the list follows layout order; the
     * caller's list is filled and returned.
     */
    static <T extends View> List<T> find(View view, Class<T> type, List<T> into) {
        if (type.isInstance(view)) into.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) find(((ViewGroup) view).getChildAt(i), type, into);
        }
        return into;
    }

    static <T extends View> List<T> find(Activity activity, Class<T> type) {
        // Starts at the decor view, so views outside the content frame are found too.
        return find(activity.getWindow().getDecorView(), type, new ArrayList<>());
    }

    static String text(View view) {
        // Casts without a check, so the view must be a TextView.
        return ((TextView) view).getText().toString();
    }

    static List<String> sliderLabels(Activity activity) {
        List<String> labels = new ArrayList<>();
        for (Slider slider : find(activity, Slider.class)) {
            ViewGroup parent = (ViewGroup) slider.getParent();
            // Takes the sibling just before the slider as its label row, and that row's second
            // child as the value text; e.g. a parent holding [row, slider] gives index 0, the row,
            // and its child 1.
            labels.add(text(((ViewGroup) parent.getChildAt(parent.indexOfChild(slider) - 1)).getChildAt(1)));
        }
        return labels;
    }

    // A finger on the window at the view's point (fx, fy of its size), scrolled into view first.
    float[] point(View view, float fx, float fy) {
        // With immediate set to true, any scrolling ancestor jumps at once, so the window position
        // read next is the scrolled one.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // E.g. a 200x100 view at window (40, 500) with fx 0.5 and fy 0.5 gives the point (140,
        // 550).
        return new float[] {at[0] + fx * view.getWidth(), at[1] + fy * view.getHeight()};
    }

    void touch(Activity activity, int action, float[] at) {
        // The clock only moves through idle, so successive events are 10 ms apart.
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) downTime = now;
        // Coordinates are in window space because the event enters through the activity's window;
        // metaState is 0.
        MotionEvent event = MotionEvent.obtain(downTime, now, action, at[0], at[1], 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
        idle(10);
    }

    /**
     * A down and an up at the same point, 10 ms apart on the clock.
     */
    void tap(Activity activity, float[] at) {
        touch(activity, MotionEvent.ACTION_DOWN, at);
        touch(activity, MotionEvent.ACTION_UP, at);
    }

    // Down at from, moves in steps to to, up there.
    void drag(Activity activity, float[] from, float[] to) {
        touch(activity, MotionEvent.ACTION_DOWN, from);
        // Eight equal steps, the last exactly on to; e.g. x from 100 to 900 moves through 200, 300
        // and so on to 900, about 100 ms for the whole gesture.
        for (int i = 1; i <= 8; i++) {
            touch(activity, MotionEvent.ACTION_MOVE, new float[] {from[0] + (to[0] - from[0]) * i / 8, from[1] + (to[1] - from[1]) * i / 8});
        }
        touch(activity, MotionEvent.ACTION_UP, to);
    }
}
