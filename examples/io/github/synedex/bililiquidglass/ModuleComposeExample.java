/*
 * Runs the module against the compose home page under Robolectric and prints what it changed. The
 * framework loads the module entries and then reports the app's package, which installs the hooks
 * it lists. The fragment then builds and lays out its view, and the tab host is found inside the
 * LiquidGlassTabBar that wraps it. Tab changes are driven from both sides: from the view model to
 * the indicator, and from the drag listener to the view model. A dark garb is then applied and
 * recomposed, so the bar's background, detected colour and night flag can be checked and the page
 * saved as a PNG.
 */
package io.github.synedex.bililiquidglass;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import app.glass.effects.LiquidGlassTabBar;

import com.bilibili.compose.theme.GarbInfo;

import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.framework.StandInFramework;
import tv.danmaku.bili.BiliContext;
import tv.danmaku.bili.home.page.HomeFrameFragment;

/** Start of the module on the compose home page: the framework's part, then the app's own calls. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ModuleComposeExample {
    /**
     * Runs queued main-looper work first, so posted setup lands before measuring. It then forces
     * an exact 1080 by 1920 px pass; at xxhdpi (3x) that is the 360 by 640 dp screen in the Config
     * qualifiers.
     */
    static void layout(View root) {
        shadowOf(Looper.getMainLooper()).idle();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /**
     * Software-draws the view at its current size into a new ARGB bitmap. The view must already be
     * laid out, because a zero width or height makes createBitmap throw.
     */
    static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void composeHome() throws Exception {
        StandInFramework fw = new StandInFramework();
        fw.loadModules(getClass().getClassLoader());
        // Reported after loadModules, so the loaded entries are present when the package arrives
        // and the hooked list printed next is filled.
        fw.onPackageLoaded("tv.danmaku.bili", getClass().getClassLoader());
        System.out.println("hooks: " + fw.hooked.stream().map(m -> m.getDeclaringClass().getSimpleName() + "." + m.getName()).toList());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HomeFrameFragment fragment = new HomeFrameFragment();
        View root = fragment.onCreateView(activity);
        activity.setContentView(root);
        fragment.onViewCreated(root, null);
        // The bar's size and the tab host's place are known only after this pass; before it,
        // getWidth and getHeight read 0.
        layout(root);
        View tabHost = root.findViewById(BiliContext.id("tab_host"));
        // The tab host's parent must be the glass bar it was wrapped in, or this cast throws.
        LiquidGlassTabBar bar = (LiquidGlassTabBar) tabHost.getParent();
        System.out.println("wrap: " + tabHost.getClass().getSimpleName() + " in " + bar.getClass().getSimpleName()
                + " " + bar.getWidth() + "x" + bar.getHeight() + ", indicator " + bar.pillView.lastSegment + "/" + bar.pillView.segmentCount);

        fragment.viewModel.selectTab(3);
        System.out.println("view model selects 3 -> indicator " + bar.pillView.lastSegment);
        // Calls the drag listener directly with segment 1. The 100 ms of main-looper time that
        // follows lets posted work reach the view model before it is read.
        bar.getOnTabDragSelectedListener().invoke(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        System.out.println("drag to 1 -> view model " + fragment.viewModel.tabs().get(1) + ", indicator " + bar.pillView.lastSegment);
        bar.getOnTabDragSelectedListener().invoke(2);
        System.out.println("drag to 2 (publish) -> indicator " + bar.pillView.lastSegment);

        // Looked up at run time by the names mzo0 and a with the exact parameter types GarbInfo
        // and int; a missing class throws ClassNotFoundException.
        Method garbUi = Class.forName("mzo0").getMethod("a", GarbInfo.class, int.class);
        GarbInfo dark = new GarbInfo("dark", 0xFF202124, 0xFFAAAAAA, 0xFF333333, 0xFFFF6699);
        // getInvoker calls the method as it was before the hook, while the plain reflective call
        // on the next line goes through the hook. The two prints compare both results for the same
        // garb and 0.
        System.out.println("garb original: " + fw.getInvoker(garbUi).invoke(null, dark, 0));
        System.out.println("garb hooked:   " + garbUi.invoke(null, dark, 0));
        fragment.viewModel.garb = dark;
        fragment.bottomTab.b(fragment.bottomTab.bag.composeView.composition, 0);

        layout(root);
        // Samples a pixel 2 px in from the left edge at half height, inside the tab host. The
        // unsigned shift by 24 keeps only the alpha byte, so 0 means the tab host drew nothing
        // opaque there.
        int corner = draw(tabHost).getPixel(2, tabHost.getHeight() / 2);
        System.out.println("background suppressed: bar pixel alpha " + (corner >>> 24) + ", colour taken 0x"
                + Integer.toHexString(bar.getDetectedBaseBgColor()) + ", night " + bar.nightTheme);
        // A relative path, resolved against the working directory; FileOutputStream throws if the
        // target directory does not exist.
        try (FileOutputStream out = new FileOutputStream("target/module-compose.png")) {
            draw(root).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("logs: " + fw.logs);
        System.out.println("png: target/module-compose.png");
    }
}
