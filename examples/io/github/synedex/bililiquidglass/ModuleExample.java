/*
 * Runs the module against the legacy home page under Robolectric and prints the result. The
 * framework loads the entries and reports the app's package, the fragment builds its page, and
 * after the main looper drains, the tab host is expected inside a LiquidGlassTabBar. The printout
 * covers the bar's size and margins, its detected base colour and night flag, the indicator
 * segment beside the app's own selected tab, and the feed's bottom padding. The page is then saved
 * as a PNG.
 */
package io.github.synedex.bililiquidglass;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import app.glass.effects.LiquidGlassTabBar;
import com.bilibili.lib.homepage.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.lang.reflect.Method;

import standin.framework.StandInFramework;
import tv.danmaku.bili.ui.main2.MainFragment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The module's start on the legacy home: the stand-in framework loads the entry and reports the
 * video app's package; the stand-in app builds its legacy home page and calls its own methods.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ModuleExample {
    @Test
    public void legacyHome() throws Exception {
        StandInFramework framework = new StandInFramework();
        framework.loadModules(getClass().getClassLoader());
        // The order matters: modules load first, then the package is reported, and only then does
        // the fragment build the views.
        framework.onPackageLoaded("tv.danmaku.bili", getClass().getClassLoader());
        System.out.println("entries: " + framework.modules);
        System.out.println("hooks installed (" + framework.hooked.size() + "):");
        for (Method m : framework.hooked) System.out.println("  " + m.getDeclaringClass().getName() + "." + m.getName());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MainFragment fragment = new MainFragment();
        View page = fragment.onCreateView(activity);
        activity.setContentView(page);
        fragment.onViewCreated(page, null);
        // Drains posted work, including the layout pass, so sizes and the wrapped bar are in place
        // before they are read.
        shadowOf(Looper.getMainLooper()).idle();

        TabHost tabHost = fragment.tabHost;
        LiquidGlassTabBar bar = (LiquidGlassTabBar) tabHost.getParent();
        // The cast holds only if the bar's layout params are margin params; the left, right and
        // bottom margins printed are the ones set on it.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) bar.getLayoutParams();
        System.out.println("bar wrapped: " + tabHost.getClass().getSimpleName() + " in " + bar.getClass().getSimpleName()
                + ", " + bar.getWidth() + "x" + bar.getHeight() + " px, margins left/right/bottom "
                + lp.leftMargin + "/" + lp.rightMargin + "/" + lp.bottomMargin + " px");
        System.out.println("base colour: #" + Integer.toHexString(bar.getDetectedBaseBgColor()) + ", night theme: " + bar.nightTheme);
        System.out.println("indicator: tab " + bar.pillView.lastSegment + " of " + bar.pillView.segmentCount
                + " (app's selected tab " + tabHost.selected + ")");
        // The feed is taken as the first child of the content container; the cast fails if that
        // child is not a ScrollView.
        ScrollView feed = (ScrollView) ((ViewGroup) page.findViewById(tv.danmaku.bili.BiliContext.id("content"))).getChildAt(0);
        // A bottom padding with clipToPadding false lets content scroll behind the bar while the
        // last item can still scroll clear of it; both values are printed.
        System.out.println("feed padding bottom: " + feed.getPaddingBottom() + " px, clipToPadding " + feed.getClipToPadding());

        // Draws the whole page in software; it must be laid out by now, or createBitmap gets a
        // zero size.
        Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        page.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/module-legacy.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote target/module-legacy.png");
    }
}
