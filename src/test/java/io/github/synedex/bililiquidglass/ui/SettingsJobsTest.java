/*
 * Drives the settings screen and the licences screen through their widgets and checks where each
 * change lands: the local config, the remote preferences from the Xposed service, and the live
 * preview bar. Helpers such as launch, find, saved, tap and sliderLabels come from
 * SettingsTestBase. bind sends a fresh StandInService to XposedServiceHelper, so that an already
 * open MainActivity sees the service connect. Several tests depend on the on-screen order of the
 * switches and sliders.
 */
package io.github.synedex.bililiquidglass.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Insets;
import android.graphics.RenderNode;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.material.slider.Slider;

import app.glass.update.GlassTabBar;
import io.github.libxposed.service.XposedService;
import io.github.libxposed.service.XposedServiceHelper;
import io.github.synedex.bililiquidglass.R;
import io.github.synedex.bililiquidglass.config.GlassConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import standin.framework.StandInFramework;
import standin.framework.StandInService;

public class SettingsJobsTest extends SettingsTestBase {
    /**
     * The getters are in the same order as the switches on screen; eachSwitchWritesItsFlag depends
     * on that order.
     */
    static final List<Function<GlassConfig, Boolean>> FLAGS = List.of(GlassConfig::getEnabled, GlassConfig::getChromaticAberration,
            GlassConfig::getDepthEffect, GlassConfig::getActivePillEnabled, GlassConfig::getInteractiveHighlightEnabled, GlassConfig::getAdjustFeedPadding);
    /**
     * These are the labels for the default config, in slider order: blur, two fields, vibrancy,
     * tint, two fields, bar height, horizontal margin, bottom margin and corner fraction.
     */
    static final String DEFAULT_LABELS = "[6.0, 22, 28, 1.45, 0.27, 0.50, 0.14, 58, 16, 12, 1.00]";

    static List<Boolean> switchStates(MainActivity activity) {
        List<Boolean> states = new ArrayList<>();
        for (Switch toggle : find(activity, Switch.class)) states.add(toggle.isChecked());
        return states;
    }

    static Button button(Activity activity, String label) {
        for (Button button : find(activity, Button.class)) if (text(button).equals(label)) return button;
        // Fails with the missing label as the message, rather than returning null.
        throw new AssertionError(label);
    }

    static StandInService bind() {
        StandInService service = new StandInFramework().service;
        // Sending the binder makes every registered listener, including an open activity, switch
        // to this service.
        XposedServiceHelper.onBinderReceived(service);
        return service;
    }

    @Test
    public void opensWithTheSavedConfig() {
        // Written to local preferences before launch, so the screen must open with these values,
        // not the defaults.
        GlassConfig.Companion.writeTo(RuntimeEnvironment.getApplication().getSharedPreferences(GlassConfig.PREF_GROUP, 0),
                new GlassConfig(true, 64f, 16f, 12f, 0.85f, 8.5f, 22f, 30f, 1.6f, false, true, 0.5f, 0.33f, 0.2f, true, false, true));
        MainActivity activity = launch();
        assertEquals(List.of(true, false, true, true, false, true), switchStates(activity));
        // Labels are formatted per slider: one decimal for blur, whole numbers for sizes, two
        // decimals for ratios.
        assertEquals("[8.5, 22, 30, 1.60, 0.33, 0.50, 0.20, 64, 16, 12, 0.85]", sliderLabels(activity).toString());
        assertEquals(64f, find(activity, Slider.class).get(7).getValue(), 0f);
        assertEquals(activity.glassConfig, activity.previewWidget.glassBar.getConfig());
        // Header, status, preview, switches, two slider cards, reset, save, footer.
        ViewGroup content = (ViewGroup) activity.statusTitle.getParent().getParent();
        assertEquals(9, content.getChildCount());
        assertEquals(activity.getString(R.string.footer_info), text(content.getChildAt(8)));
    }

    @Test
    public void statusFollowsTheService() {
        // The scope holds an unrelated package and the target, so the subtitle must list only the
        // target.
        StandInFramework framework = new StandInFramework();
        framework.service.scope.add("com.example.other");
        framework.service.scope.add("tv.danmaku.bili");
        XposedServiceHelper.onBinderReceived(framework.service);
        MainActivity activity = launch();
        assertEquals("LSPosed API 102 · StandInFramework 1.0", text(activity.statusTitle));
        assertEquals("已在作用域中：tv.danmaku.bili", text(activity.statusSubtitle));
        assertEquals(View.GONE, activity.scopeButton.getVisibility());

        // When the binder dies, the screen shows the inactive state, hides the scope button and
        // drops its remote preferences.
        new XposedServiceHelper.DeathLink(activity.xposedService).binderDied();
        assertEquals("LSPosed 服务未激活", text(activity.statusTitle));
        assertEquals(activity.getString(R.string.status_inactive_hint), text(activity.statusSubtitle));
        assertEquals(View.GONE, activity.scopeButton.getVisibility());
        assertNull(activity.remotePrefs);

        // A new service with an empty scope reports the target as out of scope, so the scope
        // button comes back.
        bind();
        assertEquals("LSPosed API 102 · StandInFramework 1.0", text(activity.statusTitle));
        assertEquals("哔哩哔哩不在模块作用域中", text(activity.statusSubtitle));
        assertEquals(View.VISIBLE, activity.scopeButton.getVisibility());
    }

    @Test
    public void scopeButtonAsksTheService() {
        MainActivity activity = launch();
        // With no service bound, the button does nothing, and no toast is shown.
        activity.scopeButton.performClick();
        assertEquals(0, ShadowToast.shownToastCount());

        StandInService service = bind();
        // A failed scope request shows a hint to add the app by hand, and the button stays
        // visible.
        service.scopeRequestFailure = "denied";
        activity.scopeButton.performClick();
        idle(0);
        assertEquals("请手动在 LSPosed 管理器中勾选哔哩哔哩", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.scopeButton.getVisibility());

        service.scopeRequestFailure = null;
        activity.scopeButton.performClick();
        idle(0);
        // A successful request adds all of MainActivity.bilibiliPackages to the scope and hides
        // the button.
        assertEquals(MainActivity.bilibiliPackages, service.scope);
        assertEquals("已在作用域中：tv.danmaku.bili, com.bilibili.app.in, com.bilibili.app.blue, com.bilibili.app.hd", text(activity.statusSubtitle));
        assertEquals(View.GONE, activity.scopeButton.getVisibility());
    }

    @Test
    public void eachSwitchWritesItsFlag() {
        MainActivity activity = launch();
        StandInService service = bind();
        List<Switch> switches = find(activity, Switch.class);
        // All flags start on; after clicking switch i, flags 0 to i are off and the rest are on,
        // in the saved config, the preview and the remote preferences alike.
        for (int i = 0; i < switches.size(); i++) {
            switches.get(i).performClick();
            for (GlassConfig config : new GlassConfig[] {saved(), activity.previewWidget.glassBar.getConfig(),
                    GlassConfig.Companion.fromPreferences(new XposedService(service).getRemotePreferences(GlassConfig.PREF_GROUP))}) {
                for (int f = 0; f < FLAGS.size(); f++) assertEquals(i + "/" + f, f > i, FLAGS.get(f).apply(config));
            }
        }
        // The enabled flag went off with the first switch, so the preview bar is hidden by the
        // end.
        assertEquals(View.GONE, activity.previewWidget.glassBar.getVisibility());

        // While isApplying is set, a switch click writes nothing, so the saved enabled flag stays
        // false.
        activity.isApplying = true;
        switches.get(0).performClick();
        assertFalse(saved().getEnabled());
    }

    @Test
    public void eachSliderMovedByTouchWritesItsField() {
        MainActivity activity = launch();
        // Tapping each slider at its left edge sets every slider to its minimum.
        for (Slider slider : find(activity, Slider.class)) tap(activity, point(slider, 0f, 0.5f));
        // The minimums are a bar height of 48, a vibrancy of 0.8, a tint of 0.05, a corner
        // fraction of 0.2 and 0 elsewhere; the flags keep their default of true.
        GlassConfig mins = new GlassConfig(true, 48f, 0f, 0f, 0.2f, 0f, 0f, 0f, 0.8f, true, true, 0f, 0.05f, 0f, true, true, true);
        assertEquals(mins, activity.glassConfig);
        assertEquals(mins, saved());
        assertEquals(mins, activity.previewWidget.glassBar.getConfig());
        assertEquals("[0.0, 0, 0, 0.80, 0.05, 0.00, 0.00, 48, 0, 0, 0.20]", sliderLabels(activity).toString());

        // A value set on the slider itself relabels it but writes nothing.
        find(activity, Slider.class).get(0).setValue(12.5f);
        assertEquals("12.5", sliderLabels(activity).get(0));
        assertEquals(0f, saved().getBlurRadiusDp(), 0f);
    }

    @Test
    public void resetRestoresTheDefaults() {
        MainActivity activity = launch();
        find(activity, Switch.class).get(1).performClick();
        // Switch 1 off and the bar-height slider near its maximum, so the reset has something to
        // undo.
        tap(activity, point(find(activity, Slider.class).get(7), 0.99f, 0.5f));
        button(activity, activity.getString(R.string.reset_defaults)).performClick();
        assertEquals("已恢复默认液态玻璃参数", ShadowToast.getTextOfLatestToast());
        assertEquals(new GlassConfig(), saved());
        assertEquals(new GlassConfig(), activity.previewWidget.glassBar.getConfig());
        assertEquals(List.of(true, true, true, true, true, true), switchStates(activity));
        assertEquals(DEFAULT_LABELS, sliderLabels(activity).toString());
        assertEquals(58f, find(activity, Slider.class).get(7).getValue(), 0f);
    }

    @Test
    public void saveWritesTheCurrentConfig() {
        MainActivity activity = launch();
        // The local store is emptied and the config is set directly, so only the save button can
        // put it back.
        activity.localPrefs.edit().clear().commit();
        activity.glassConfig = activity.glassConfig.copy(false, 70f, 16f, 12f, 1f, 6f, 22f, 28f, 1.45f, true, true, 0.5f, 0.27f, 0.14f, true, true, true);
        button(activity, activity.getString(R.string.save_config)).performClick();
        assertEquals("配置已保存", ShadowToast.getTextOfLatestToast());
        assertEquals(activity.glassConfig, saved());
    }

    @Test
    public void themeButtonFlipsThePreviewBase() {
        MainActivity activity = launch();
        Button theme = button(activity, "日间底色");
        theme.performClick();
        assertEquals("夜间底色", text(theme));
        // The night base must reach the preview, its backdrop and its glass bar together.
        assertTrue(activity.previewWidget.nightMode && activity.previewWidget.backdrop.nightMode && activity.previewWidget.glassBar.nightTheme);
        theme.performClick();
        assertEquals("日间底色", text(theme));
        assertFalse(activity.previewWidget.nightMode || activity.previewWidget.glassBar.nightTheme);
    }

    @Test
    public void previewAnswersTapsAndDrags() {
        MainActivity activity = launch();
        GlassTabBar preview = activity.previewWidget;
        // Tab 1 is selected, and its label colour differs from tab 0's.
        tap(activity, point(preview.tabViews.get(1), 0.5f, 0.5f));
        assertEquals(1, preview.selectedIndex);
        assertEquals(1, preview.glassBar.pillView.lastSegment);
        assertEquals(-298343, ((TextView) preview.tabViews.get(1).getChildAt(1)).getCurrentTextColor());
        assertEquals(-13420997, ((TextView) preview.tabViews.get(0).getChildAt(1)).getCurrentTextColor());
        // A tap on tab 2 leaves the selection on 1.
        tap(activity, point(preview.tabViews.get(2), 0.5f, 0.5f));
        assertEquals(1, preview.selectedIndex);

        drag(activity, point(preview.tabViews.get(1), 0.5f, 0.5f), point(preview.tabViews.get(4), 0.5f, 0.5f));
        assertEquals(4, preview.selectedIndex);
        assertEquals(4, preview.glassBar.pillView.lastSegment);
        // A drag that ends on tab 2 is undone, and the selection and pill stay on 4.
        drag(activity, point(preview.tabViews.get(4), 0.5f, 0.5f), point(preview.tabViews.get(2), 0.5f, 0.5f));
        assertEquals(4, preview.selectedIndex);
        assertEquals(4, preview.glassBar.pillView.lastSegment);

        float offset = preview.backdrop.scrollOffset;
        drag(activity, point(preview, 0.5f, 0.4f), point(preview, 0.5f, 0.1f));
        // A drag upwards across 0.3 of the preview's height scrolls the backdrop by that distance,
        // within 2 px.
        assertEquals(offset + 0.3f * preview.getHeight(), preview.backdrop.scrollOffset, 2f);
        offset = preview.backdrop.scrollOffset;
        for (int frame = 0; frame < 30; frame++) idle(17);
        // Over 30 frames of 17 ms, the fling keeps scrolling, by more than 20 × 0.6 × density px.
        assertTrue(preview.backdrop.scrollOffset > offset + 20 * 0.6f * preview.density);
        // The glass records the cards behind it into its render nodes.
        RenderNode node = new RenderNode("preview");
        // Drawing into a recording canvas must finish without throwing; nothing else is asserted.
        preview.draw(node.beginRecording(preview.getWidth(), preview.getHeight()));
        node.endRecording();
    }

    @Test
    public void licencesScreen() {
        MainActivity main = launch();
        button(main, "开源许可").performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        OpenSourceLicensesActivity activity = Robolectric.buildActivity(OpenSourceLicensesActivity.class, intent).setup().get();
        idle(50);
        ViewGroup content = (ViewGroup) find(activity, ScrollView.class).get(0).getChildAt(0);
        // Two header views come first, so the six library cards are children 2 to 7.
        assertEquals(8, content.getChildCount());
        String[] names = {"AndroidLiquidGlass", "libxposed API & Service", "LSPosed Framework", "AndroidX Core KTX & AppCompat",
                "Material Components for Android", "Kotlin Standard Library"};
        for (int i = 0; i < names.length; i++) {
            LinearLayout card = (LinearLayout) content.getChildAt(i + 2);
            assertEquals(names[i], text(((ViewGroup) card.getChildAt(0)).getChildAt(0)));
        }
        LinearLayout kotlin = (LinearLayout) content.getChildAt(7);
        assertEquals("Apache-2.0", text(((ViewGroup) kotlin.getChildAt(0)).getChildAt(1)));
        assertEquals("JetBrains s.r.o. · org.jetbrains.kotlin:kotlin-stdlib:2.1.10", text(kotlin.getChildAt(1)));
        assertEquals("模块开发语言与标准库支持。", text(kotlin.getChildAt(2)));
        ViewGroup action = (ViewGroup) kotlin.getChildAt(3);
        assertEquals("https://github.com/JetBrains/kotlin", text(action.getChildAt(0)));

        // Clicking a card opens a dialog with the library's name, its licence and the licence
        // text.
        kotlin.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Kotlin Standard Library · Apache-2.0", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Copyright 2010-2025 JetBrains"));
        dialog.dismiss();

        action.getChildAt(1).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://github.com/JetBrains/kotlin", view.getDataString());
        // Once no activity resolves the view intent, the link click falls back to a toast with the
        // address.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        action.getChildAt(1).performClick();
        assertEquals("https://github.com/JetBrains/kotlin", ShadowToast.getTextOfLatestToast());

        button(activity, "← 返回").performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bothScreensPadByTheSystemBars() {
        MainActivity main = launch();
        OpenSourceLicensesActivity licences = Robolectric.buildActivity(OpenSourceLicensesActivity.class).setup().get();
        idle(50);
        WindowInsets insets = new WindowInsets.Builder().setInsets(WindowInsets.Type.systemBars(), Insets.of(5, 66, 7, 132)).build();
        for (Activity activity : new Activity[] {main, licences}) {
            // Both screens draw edge to edge, so each one must pad its content by the system-bar
            // insets itself.
            assertFalse(activity.getWindow().decorFitsSystemWindows());
            activity.getWindow().getDecorView().dispatchApplyWindowInsets(insets);
            View content = find(activity, ScrollView.class).get(0).getChildAt(0);
            // Each side is 44 px of base padding plus that side's inset, for example 44 + 66 at
            // the top.
            assertEquals(List.of(44 + 5, 44 + 66, 44 + 7, 44 + 132),
                    List.of(content.getPaddingLeft(), content.getPaddingTop(), content.getPaddingRight(), content.getPaddingBottom()));
        }
    }
}
