package io.github.synedex.bililiquidglass.ui;

import static org.junit.Assert.assertEquals;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.View;

import com.google.android.material.slider.Slider;

import app.glass.update.SettingChangeListener;
import io.github.libxposed.service.IXposedService;
import io.github.libxposed.service.XposedService;
import io.github.libxposed.service.XposedServiceHelper;
import io.github.synedex.bililiquidglass.config.GlassConfig;

import org.junit.Test;

import java.util.List;

import standin.framework.StandInService;

/**
 * Relies on the base class for launch, saved, find, text and sliderLabels, and on its per-test
 * reset of the static helper state.
 */
public class SettingsRulesTest extends SettingsTestBase {
    // The framework's service, except that one transaction fails as with a dead process.
    static Binder failing(StandInService service, int code) {
        return new Binder() {
            @Override
            protected boolean onTransact(int c, Parcel data, Parcel reply, int flags) throws RemoteException {
                if (c == code) throw new RemoteException("service died");
                return service.transact(c, data, reply, flags);
            }
        };
    }

    @Test
    public void applyConfigSnapsEachSliderToItsStepWithinItsRange() {
        MainActivity activity = launch();
        // None of the expected labels below equals any float given here, so every slider had to
        // snap to its step or be clamped to its range.
        activity.glassConfig = new GlassConfig(true, 90f, 16.4f, 12.6f, 0.99f, 7.3f, 40f, -3f, 0.81f, true, true, 0.52f, 0.849f, 0.41f, true, true, true);
        activity.applyConfig();
        // Labels come back in on-screen slider order, as formatted text, e.g. two decimals for the
        // fractional ones.
        assertEquals("[7.5, 32, 0, 0.80, 0.85, 0.50, 0.40, 76, 16, 13, 1.00]", sliderLabels(activity).toString());
        List<Slider> sliders = find(activity, Slider.class);
        // Checks the slider values themselves and not only their text, e.g. the first slider holds
        // exactly 7.5 and the eighth holds 76.
        assertEquals(7.5f, sliders.get(0).getValue(), 0f);
        assertEquals(76f, sliders.get(7).getValue(), 0f);
        // Pushing values into the controls writes nothing back.
        assertEquals(new GlassConfig(), saved());
    }

    @Test
    public void eachSettingListenerUpdatesItsOwnFieldClamped() {
        MainActivity activity = launch();
        // One value per setting index, in index order; the index order is not the constructor's
        // order, since values[0] is a float while GlassConfig's first argument is a boolean.
        Object[] values = {99f, -5f, 9f, 0.01f, 7f, 3f, false, 10f, 41f, -1f, 0f, false, false, false, false, false, 30f};
        // All listeners share one activity, so each call changes one field of a config that builds
        // up across the loop.
        for (int setting = 0; setting < values.length; setting++) new SettingChangeListener(activity, setting).invoke(values[setting]);
        GlassConfig expected = new GlassConfig(false, 48f, 40f, 0f, 0.2f, 24f, 32f, 0f, 2f, false, false, 1f, 0.04f, 0.4f, false, false, false);
        // The same config must appear in memory, in the local save and in the preview's glass bar,
        // so every listener both persists and forwards its change.
        assertEquals(expected, activity.glassConfig);
        assertEquals(expected, saved());
        assertEquals(expected, activity.previewWidget.glassBar.getConfig());
    }

    @Test
    public void refreshStatusTreatsAnUnreadableScopeAsNoneInScope() {
        MainActivity activity = launch();
        StandInService service = new StandInService();
        // The package is in scope on the service, so the not-in-scope subtitle can only come from
        // the failed read.
        service.scope.add("tv.danmaku.bili");
        // Only GET_SCOPE throws, so the API and framework title is still filled in, and the scope
        // answer is then treated as empty.
        XposedServiceHelper.onBinderReceived(failing(service, IXposedService.GET_SCOPE));
        assertEquals("LSPosed API 102 · StandInFramework 1.0", text(activity.statusTitle));
        assertEquals("哔哩哔哩不在模块作用域中", text(activity.statusSubtitle));
        assertEquals(View.VISIBLE, activity.scopeButton.getVisibility());
    }

    @Test
    public void saveConfigWritesRemotePrefsAndKeepsTheLocalSaveWhenTheyFail() {
        MainActivity activity = launch();
        StandInService service = new StandInService();
        // A working service first, so this save must reach the remote preferences and read back
        // equal.
        XposedServiceHelper.onBinderReceived(service);
        activity.glassConfig = activity.glassConfig.copy(true, 70f, 16f, 12f, 1f, 6f, 22f, 28f, 1.45f, true, false, 0.5f, 0.27f, 0.14f, true, true, true);
        activity.saveConfig();
        assertEquals(activity.glassConfig, GlassConfig.Companion.fromPreferences(new XposedService(service).getRemotePreferences(GlassConfig.PREF_GROUP)));

        XposedServiceHelper.onBinderReceived(failing(service, IXposedService.UPDATE_REMOTE_PREFERENCES));
        // Kept so the remote side can be checked as unchanged after the failed write.
        GlassConfig remote = activity.glassConfig;
        activity.glassConfig = activity.glassConfig.copy(true, 50f, 16f, 12f, 1f, 6f, 22f, 28f, 1.45f, true, true, 0.5f, 0.27f, 0.14f, true, true, true);
        // The remote failure does not stop the local write, and saveConfig does not throw, or this
        // test would end here.
        activity.saveConfig();
        assertEquals(activity.glassConfig, saved());
        // The remote preferences still hold the first save, e.g. 70 rather than the new 50.
        assertEquals(remote, GlassConfig.Companion.fromPreferences(new XposedService(service).getRemotePreferences(GlassConfig.PREF_GROUP)));
    }
}
