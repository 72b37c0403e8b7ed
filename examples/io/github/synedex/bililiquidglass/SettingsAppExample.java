/*
 * Launches the settings app's MainActivity under Robolectric with native graphics. It first seeds
 * shared preferences with a saved GlassConfig and resets the static listener and pending queue of
 * XposedServiceHelper. It prints the status line and every switch and slider on screen, and
 * renders the window through the hardware renderer to a PNG. It then binds the framework's
 * service, presses the scope button, and prints the status after each step and the preferences the
 * service holds under the config's group.
 */
package io.github.synedex.bililiquidglass;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.HardwareRenderer;
import android.graphics.PixelFormat;
import android.graphics.RecordingCanvas;
import android.graphics.RenderNode;
import android.hardware.HardwareBuffer;
import android.media.Image;
import android.media.ImageReader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.material.slider.Slider;

import io.github.libxposed.service.XposedServiceHelper;
import io.github.synedex.bililiquidglass.config.GlassConfig;
import io.github.synedex.bililiquidglass.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import standin.framework.StandInFramework;

// The settings app's start: MainActivity as Android launches it, then the framework binds its service.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w392dp-h872dp-440dpi")
public class SettingsAppExample {
    @Test
    public void run() throws Exception {
        // The preview scrolls its backdrop on every frame while idle: frames run only as the clock advances.
        ShadowChoreographer.setPaused(true);
        // These fields are static and survive between tests in the same process, so they are reset
        // before the activity registers.
        XposedServiceHelper.listener = null;
        XposedServiceHelper.pending.clear();
        // A config saved by an earlier session.
        Context app = RuntimeEnvironment.getApplication();
        // Written before buildActivity below, so the screen opens with these values rather than
        // defaults; mode 0 is MODE_PRIVATE.
        GlassConfig.Companion.writeTo(app.getSharedPreferences(GlassConfig.PREF_GROUP, 0),
                new GlassConfig(true, 64f, 16f, 12f, 1f, 8.5f, 22f, 28f, 1.45f, false, true, 0.5f, 0.27f, 0.14f, true, true, true));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With the choreographer paused, advancing the clock by 50 ms is what lets the first
        // frames and posted work run.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        System.out.println("== settings screen");
        printStatus(activity);
        print(activity.getWindow().getDecorView());
        File png = new File("target/settings-app.png");
        writePng(activity.getWindow().getDecorView(), png);
        System.out.println("PNG: " + png.getAbsolutePath());

        StandInFramework framework = new StandInFramework();
        // Hands the framework's service to the helper only after the screen is up; the status
        // printed next shows how the activity reacted.
        XposedServiceHelper.onBinderReceived(framework.service);
        System.out.println("== framework service bound");
        printStatus(activity);
        // performClick runs the listener at once. Nothing is idled afterwards, so only work done
        // synchronously shows in the next status.
        activity.scopeButton.performClick();
        System.out.println("== scope requested");
        printStatus(activity);
        System.out.println("remote prefs: " + framework.service.preferences.get(GlassConfig.PREF_GROUP));
    }

    /**
     * Prints the title and subtitle, plus the scope button's label in brackets only while the
     * button is visible.
     */
    static void printStatus(MainActivity activity) {
        System.out.println("status: " + activity.statusTitle.getText() + " | " + activity.statusSubtitle.getText()
                + (activity.scopeButton.getVisibility() == View.VISIBLE ? " [" + activity.scopeButton.getText() + "]" : ""));
    }

    /**
     * Walks the tree depth-first; switches and sliders are leaves, and only other ViewGroups are
     * descended into. A slider's label and value come from children 0 and 1 of the LinearLayout
     * placed just before it in the same parent. A slider that is its parent's first child looks at
     * index -1, which has no such row.
     */
    static void print(View view) {
        if (view instanceof Switch) {
            System.out.println("switch " + (((Switch) view).isChecked() ? "[on]  " : "[off] ") + ((Switch) view).getText());
        } else if (view instanceof Slider) {
            ViewGroup parent = (ViewGroup) view.getParent();
            LinearLayout row = (LinearLayout) parent.getChildAt(parent.indexOfChild(view) - 1);
            System.out.println("slider " + ((TextView) row.getChildAt(0)).getText() + " = " + ((TextView) row.getChildAt(1)).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }

    // Draws the laid-out window through the hardware renderer, so the glass's render nodes and shaders draw too.
    static void writePng(View decor, File file) throws Exception {
        int w = decor.getWidth();
        int h = decor.getHeight();
        // Records the decor into one root render node instead of a software canvas, so the render
        // nodes and runtime-shader effects inside it are kept.
        RenderNode root = new RenderNode("window");
        root.setPosition(0, 0, w, h);
        RecordingCanvas canvas = root.beginRecording(w, h);
        decor.draw(canvas);
        root.endRecording();
        // A reader holding a single image serves as the renderer's surface. Its GPU usage flags
        // let the renderer draw into the buffer and let it be read back.
        try (ImageReader reader = ImageReader.newInstance(w, h, PixelFormat.RGBA_8888, 1,
                HardwareBuffer.USAGE_GPU_SAMPLED_IMAGE | HardwareBuffer.USAGE_GPU_COLOR_OUTPUT)) {
            HardwareRenderer renderer = new HardwareRenderer();
            renderer.setSurface(reader.getSurface());
            renderer.setContentRoot(root);
            // Waiting for present means the frame is already queued in the reader when
            // acquireNextImage runs.
            renderer.createRenderRequest().setWaitForPresent(true).syncAndDraw();
            try (Image image = reader.acquireNextImage()) {
                Image.Plane plane = image.getPlanes()[0];
                // Rows may be padded, so the bitmap width is rowStride / pixelStride, with the
                // crop below trimming back to w. For example, a 1078 px window (392 dp at 2.75x)
                // with a 4352-byte stride and 4-byte pixels gives 1088.
                Bitmap bitmap = Bitmap.createBitmap(plane.getRowStride() / plane.getPixelStride(), h, Bitmap.Config.ARGB_8888);
                bitmap.copyPixelsFromBuffer(plane.getBuffer());
                // Creates the parent directory if it is absent; getParentFile is null for a bare
                // file name, so the path needs a directory part.
                file.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    Bitmap.createBitmap(bitmap, 0, 0, w, h).compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            }
            // Released before the reader closes, because the renderer draws into the reader's
            // surface.
            renderer.destroy();
        }
    }
}
