/*
 * Builds a settings screen in code that edits a GlassConfig through switches and sliders, shows it
 * live in a GlassTabBar preview, and reports the Xposed framework service and its scope in a
 * status card. Every user edit goes through updateConfig, which clamps the new config, writes it
 * to local and (when set) remote SharedPreferences, then repaints the preview. applyConfig goes
 * the other way and pushes the current config into every registered switch and slider binder.
 * onCreate must build all views before calling applyConfig and refreshStatus, because both throw
 * when previewWidget or the status views are still unset. Last, onCreate publishes its service
 * listener and hands over services that were bound earlier.
 */
package io.github.synedex.bililiquidglass.ui;

import com.google.android.material.slider.Slider;

import io.github.libxposed.service.IXposedService;
import io.github.libxposed.service.IXposedServiceProxy;
import io.github.libxposed.service.XposedService;
import io.github.libxposed.service.XposedServiceHelper;

import views.WindowInsetsHelper;

import accessors.GlassFieldAccessor;

import kotlin.jvm.functions.Function1;

import callbacks.ContentCommitCallback;

import app.glass.update.CheckBoxBinder;
import app.glass.update.CheckChangeListener;
import app.glass.update.DensityProvider;
import app.glass.update.GlassTabBar;
import app.glass.update.LicenseClickListener;
import main.ServiceHelper;
import main.ServiceUiRunnable;
import app.glass.update.SettingChangeListener;
import app.glass.update.SettingsClickListener;
import app.glass.update.SliderLabelBinder;
import app.glass.update.SliderStepBinder;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.Intrinsics;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

import androidx.appcompat.app.AppCompatActivity;

import io.github.synedex.bililiquidglass.config.GlassConfig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import com.google.android.material.materialswitch.MaterialSwitch;

import util.MathUtil;

public final class MainActivity extends AppCompatActivity {
    /**
     * Scope entries count as scoped only if they equal one of these strings exactly; refreshStatus
     * filters the framework scope against this list.
     */
    public static final List bilibiliPackages = CollectionsKt.listOf(new String[]{
            "tv.danmaku.bili",
            "com.bilibili.app.in",
            "com.bilibili.app.blue",
            "com.bilibili.app.hd"
    });
    /**
     * The density factor is computed on the first getValue call, from dp or createCard, so nothing
     * is read while the activity is still being constructed.
     */
    public final Lazy dpScale;
    /**
     * Filled by addSliderRow; applyConfig invokes each entry with the current GlassConfig to move
     * its slider and value text to the config.
     */
    public final ArrayList sliders;
    /**
     * Filled by addSwitchRow; applyConfig replays these before the sliders.
     */
    public final ArrayList switches;
    /**
     * Set once in onCreate from the night bit of the UI mode; it picks the palette and goes to the
     * preview on every repaint.
     */
    public boolean isDarkMode;
    /**
     * True only while applyConfig pushes config into the widgets, and lowered in a finally block,
     * so a binder that throws cannot leave it set.
     */
    public boolean isApplying;
    /**
     * Opened in onCreate; saveConfig throws UninitializedPropertyAccessException if it is reached
     * first.
     */
    public SharedPreferences localPrefs;
    /**
     * May stay null; saveConfig writes to it only when set and swallows any failure.
     */
    public SharedPreferences remotePrefs;
    /**
     * Null while no framework service is bound; refreshStatus branches on it and onDestroy clears
     * it.
     */
    public XposedService xposedService;
    /**
     * One listener per activity, published as XposedServiceHelper.listener at the end of onCreate.
     */
    public final ServiceHelper serviceListener;
    /**
     * statusTitle, statusSubtitle and scopeButton are assigned in onCreate before refreshStatus
     * runs, and previewWidget before applyConfig runs; any of them read earlier throws
     * UninitializedPropertyAccessException.
     */
    public TextView statusTitle;
    public TextView statusSubtitle;
    public MaterialButton scopeButton;
    public GlassTabBar previewWidget;

    public MainActivity() {
       DensityProvider densityProvider = new DensityProvider(this, 0);
       // Wrapping the provider in lazy defers the density lookup until the first dp conversion.
       dpScale = LazyKt.lazy(densityProvider);
       // A default config keeps the field non-null until onCreate replaces it with the one read
       // from preferences.
       this.glassConfig = new GlassConfig();
       sliders = new ArrayList<>();
       switches = new ArrayList<>();
       serviceListener = new ServiceHelper(this);
    }
    public GlassConfig glassConfig;

    /**
     * The transform gets the current config and returns the next one. The stored, saved and
     * previewed value is the result of clamped, not the raw transform output. Saving happens
     * before the preview repaint, so a missing preview still leaves the new value persisted.
     */
    public final void updateConfig(Function1 transform) {
       glassConfig = ((GlassConfig)transform.invoke(glassConfig)).clamped();
       saveConfig();
       GlassTabBar preview = previewWidget;
       // The preview exists only after onCreate has built it, so an edit arriving earlier fails
       // here after the save.
       if (preview == null) {
          Intrinsics.throwUninitializedPropertyAccessException("previewWidget");
          throw null;
       }
       preview.applyConfig(glassConfig, isDarkMode);
    }

    public final void applyConfig() {
       // Raised before any binder runs so that code reacting to widget changes can see that the
       // change came from here.
       isApplying = true;

       try {
          // Switch binders run first, then slider binders, then the preview repaints once with the
          // final config.
          Iterator iterator = switches.iterator();

          while(iterator.hasNext()) {
             ((Function1)iterator.next()).invoke(glassConfig);
          }

          iterator = sliders.iterator();

          while(iterator.hasNext()) {
             ((Function1)iterator.next()).invoke(glassConfig);
          }

          GlassTabBar preview = previewWidget;
          if (preview == null) {
             Intrinsics.throwUninitializedPropertyAccessException("previewWidget");
             throw null;
          }

          // One repaint after all widgets are updated, using the palette flag chosen in onCreate.
          preview.applyConfig(glassConfig, isDarkMode);
       } finally {
          // Cleared even when a binder or the preview throws.
          isApplying = false;
       }

    }
    /**
     * Vertical card with 14dp padding on a rectangle drawable with an 18dp corner
     * radius.
     */
    public final LinearLayout createCard(int bgColor) {
       LinearLayout card = new LinearLayout(this);
       card.setOrientation(LinearLayout.VERTICAL);
       int padding = dp(14.0F);
       card.setPadding(padding, padding, padding, padding);
       GradientDrawable background = new GradientDrawable();
       background.setShape(GradientDrawable.RECTANGLE);
       background.setCornerRadius(18.0F * ((Number)dpScale.getValue()).floatValue());
       background.setColor(bgColor);
       card.setBackground(background);
       return card;
    }

    /**
     * Full width, wrap height, with a 12dp gap below each card.
     */
    public final LinearLayout.LayoutParams createRowParams() {
       LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
       params.bottomMargin = dp(12.0F);
       return params;
    }

    /**
     * Bold 14.5sp section heading with 8dp of bottom padding to set it apart from the first row
     * beneath it.
     */
    public final TextView createLabel(String text, int color) {
       TextView label = new TextView(this);
       label.setText((CharSequence)text);
       label.setTextSize(14.5F);
       label.setTypeface(Typeface.DEFAULT_BOLD);
       label.setTextColor(color);
       label.setPadding(0, 0, 0, dp(8.0F));
       return label;
    }

    /**
     * The switch is wired both ways: its change listener carries setter so user toggles flow into
     * the config, and the binder stored in switches carries getter so applyConfig can set the
     * switch from the config.
     */
    public final void addSwitchRow(LinearLayout parent, String label, int textColor, Function1 getter, Function1 setter) {
       MaterialSwitch toggle = new MaterialSwitch(this);
       toggle.setText((CharSequence)label);
       toggle.setTextSize(14.0F);
       toggle.setTextColor(textColor);
       // The listener is attached before the binder is stored; the switch is added to parent only
       // after both exist.
       toggle.setOnCheckedChangeListener(new CheckChangeListener(this, setter));
       switches.add(new CheckBoxBinder(toggle, getter));
       LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
       // Switch rows use a 4dp gap, smaller than the 12dp between cards.
       params.bottomMargin = dp(4.0F);
       parent.addView(toggle, params);
    }

    /**
     * Horizontal row, centred vertically. The label has weight 1, so the value text sits
     * at the right edge. Below the row goes the slider. It takes a theme value if present, then
     * the range and step, and the same min, max and step go to SliderStepBinder.
     */
    public final void addSliderRow(LinearLayout parent, String label, float min, float max, float step, int textColor, int valueColor, Function1 getter, Function1 setter, Function1 formatter) {
       LinearLayout row = new LinearLayout(this);
       row.setOrientation(LinearLayout.HORIZONTAL);
       row.setGravity(Gravity.CENTER_VERTICAL);
       TextView labelView = new TextView(this);
       labelView.setText((CharSequence)label);
       labelView.setTextSize(13.5F);
       labelView.setTextColor(textColor);
       TextView valueView = new TextView(this);
       valueView.setTextSize(12.5F);
       valueView.setTextColor(valueColor);
       valueView.setTypeface(Typeface.MONOSPACE);
       // Zero width with weight 1 lets the label take all space the value text does not need.
       row.addView(labelView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F));
       row.addView(valueView);
       Slider slider = new Slider(this);
       // With a null attribute set, the value attribute is looked up in the current theme only.
       TypedArray attributes = obtainStyledAttributes(null, new int[] {android.R.attr.value});
       if (attributes.hasValue(0)) {
          slider.setValue(attributes.getFloat(0, 0.0F));
       }

       // The TypedArray is recycled as soon as the one value is read, before the slider is
       // configured further.
       attributes.recycle();
       // The range and step are set after the optional theme value, so the final bounds always
       // come from min, max and step.
       slider.setValueFrom(min);
       slider.setValueTo(max);
       slider.setStepSize(step);
       // Registered as a change listener, this binder keeps valueView in step with the slider
       // while it is dragged.
       SliderLabelBinder labelBinder = new SliderLabelBinder(valueView, getter, this, formatter);
       slider.addOnChangeListener(labelBinder);
       // The same min, max and step go into the stored binder so applyConfig can place the slider
       // for a config value.
       sliders.add(new SliderStepBinder(setter, min, max, step, slider, valueView, getter));
       // The label row goes in first so it sits above its slider in the vertical parent.
       parent.addView(row);
       parent.addView(slider);
    }

    /**
     * Persists glassConfig to both preference stores; local storage is required, remote is
     * optional.
     */
    public final void saveConfig() {
       GlassConfig.Companion companion = GlassConfig.Companion;
       SharedPreferences prefs = localPrefs;
       if (prefs == null) {
          Intrinsics.throwUninitializedPropertyAccessException("localPrefs");
          throw null;
       }

       // The local write is unguarded, so its failure propagates to the caller and the remote
       // write is skipped.
       companion.writeTo(prefs, glassConfig);
       SharedPreferences remote = remotePrefs;
       if (remote != null) {
          // Any Throwable from the remote store is swallowed so a failing remote store never
          // undoes the local save or interrupts the caller.
          try {
             companion.writeTo(remote, glassConfig);
          } catch (Throwable ignored) {
          }
       }

    }

    /**
     * Multiplies by the factor from dpScale and converts the product through MathUtil.roundToInt to an int
     * pixel size.
     */
    public final int dp(float value) {
       // Example: with a density factor of 3.0, dp(16) multiplies to 48.0 and yields 48 pixels.
       return MathUtil.roundToInt(((Number)dpScale.getValue()).floatValue() * value);
    }

    /**
     * Fills the status card from xposedService: without a service it shows the inactive state;
     * with one it queries the API version and framework name and version over binder and lists
     * which of bilibiliPackages are in scope.
     */
    public final void refreshStatus() {
       XposedService service = xposedService;
       // No bound service: the inactive text goes in and the scope button is hidden.
       if (service == null) {
          TextView title = statusTitle;
          if (title == null) {
             Intrinsics.throwUninitializedPropertyAccessException("statusTitle");
             throw null;
          }
          title.setText((CharSequence)"LSPosed 服务未激活");
          title = statusTitle;
          if (title == null) {
             Intrinsics.throwUninitializedPropertyAccessException("statusTitle");
             throw null;
          }
          title.setTextColor(-2349530);
          TextView subtitle = statusSubtitle;
          if (subtitle == null) {
             Intrinsics.throwUninitializedPropertyAccessException("statusSubtitle");
             throw null;
          }
          subtitle.setText((CharSequence)this.getString(2131689646));
          MaterialButton button = scopeButton;
          if (button == null) {
             Intrinsics.throwUninitializedPropertyAccessException("scopeBtn");
             throw null;
          }
          button.setVisibility(View.GONE);
          return;
       }

       // The raw binder interface is used below for direct transactions rather than through
       // XposedService methods.
       IXposedService binder = service.service;
       TextView title = statusTitle;
       if (title == null) {
          Intrinsics.throwUninitializedPropertyAccessException("statusTitle");
          throw null;
       }
       // The title colour is set before its text, which is filled in only after all three
       // transactions succeed.
       title.setTextColor(-15293622);
       title = statusTitle;
       if (title == null) {
          Intrinsics.throwUninitializedPropertyAccessException("statusTitle");
          throw null;
       }

       // Query the framework service over binder: transaction 2 returns an int, 3 and 4 return strings
       int apiVersion;
       try {
          // The cast requires the service to be the proxy class, whose remote field is the
          // underlying IBinder.
          IXposedServiceProxy proxy = (IXposedServiceProxy) binder;
          Parcel data = Parcel.obtain();
          Parcel reply = Parcel.obtain();
          try {
             // The interface token must match the descriptor the remote side checks, or the call
             // is rejected there.
             data.writeInterfaceToken("io.github.libxposed.service.IXposedService");
             proxy.remote.transact(2, data, reply, 0);
             // readException rethrows an exception the remote side wrote into the reply, before
             // the result is read.
             reply.readException();
             apiVersion = reply.readInt();
          } finally {
             reply.recycle();
             data.recycle();
          }
       } catch (RemoteException ex) {
          // A RemoteException is wrapped in ServiceException and thrown out of refreshStatus,
          // leaving the title text unchanged.
          throw new XposedService.ServiceException(ex);
       }
       String frameworkName;
       try {
          IXposedServiceProxy proxy = (IXposedServiceProxy) binder;
          Parcel data = Parcel.obtain();
          Parcel reply = Parcel.obtain();
          try {
             data.writeInterfaceToken("io.github.libxposed.service.IXposedService");
             proxy.remote.transact(3, data, reply, 0);
             reply.readException();
             frameworkName = reply.readString();
          } finally {
             reply.recycle();
             data.recycle();
          }
       } catch (RemoteException ex) {
          throw new XposedService.ServiceException(ex);
       }
       String frameworkVersion;
       try {
          IXposedServiceProxy proxy = (IXposedServiceProxy) binder;
          Parcel data = Parcel.obtain();
          Parcel reply = Parcel.obtain();
          try {
             data.writeInterfaceToken("io.github.libxposed.service.IXposedService");
             proxy.remote.transact(4, data, reply, 0);
             reply.readException();
             frameworkVersion = reply.readString();
          } finally {
             reply.recycle();
             data.recycle();
          }
       } catch (RemoteException ex) {
          throw new XposedService.ServiceException(ex);
       }
       // The three results fill the title format string in this order: API version, framework
       // name, framework version.
       title.setText((CharSequence)this.getString(2131689645, apiVersion, frameworkName, frameworkVersion));

       // Only scope entries that appear in bilibiliPackages are kept. Any Throwable while reading
       // the scope falls back to an empty list and is not rethrown, so status display keeps working.
       List scoped;
       try {
          Iterable scope = service.getScope();
          ArrayList matching = new ArrayList<>();
          scoped = matching;
          // Entries are cast to String as they are read, so a non-String entry throws and lands in
          // the catch below.
          for (Object element : scope) {
             String packageName = (String) element;
             if (bilibiliPackages.contains(packageName)) {
                matching.add(element);
             }
          }
       } catch (Throwable ex) {
          scoped = CollectionsKt.emptyList();
       }

       // An empty list, whether nothing matched or reading failed, shows the scope button.
       if (scoped.isEmpty()) {
          TextView subtitle = statusSubtitle;
          if (subtitle == null) {
             Intrinsics.throwUninitializedPropertyAccessException("statusSubtitle");
             throw null;
          }
          subtitle.setText((CharSequence)this.getString(2131689637));
          MaterialButton button = scopeButton;
          if (button == null) {
             Intrinsics.throwUninitializedPropertyAccessException("scopeBtn");
             throw null;
          }
          button.setVisibility(View.VISIBLE);
       } else {
          TextView subtitle = statusSubtitle;
          if (subtitle == null) {
             Intrinsics.throwUninitializedPropertyAccessException("statusSubtitle");
             throw null;
          }
          // A limit of -1 means no truncation. Example: scope tv.danmaku.bili, com.other,
          // com.bilibili.app.hd yields tv.danmaku.bili, com.bilibili.app.hd.
          subtitle.setText((CharSequence)this.getString(2131689636, CollectionsKt.joinToString(scoped, ", ", "", "", -1, "...", null)));
          MaterialButton button = scopeButton;
          if (button == null) {
             Intrinsics.throwUninitializedPropertyAccessException("scopeBtn");
             throw null;
          }
          // The scope button stays hidden once at least one listed package is in scope.
          button.setVisibility(View.GONE);
       }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       // Content is laid out behind the system bars; the insets listener installed on content
       // further down deals with the overlap.
       MathUtil.setDecorFitsSystemWindows(this.getWindow(), false);
       localPrefs = getSharedPreferences("liquid_glass_prefs", MODE_PRIVATE);
       SharedPreferences prefs = localPrefs;
       if (prefs == null) {
          Intrinsics.throwUninitializedPropertyAccessException("localPrefs");
          throw null;
       }

       // The stored config replaces the default from the constructor before any widget is built.
       glassConfig = GlassConfig.Companion.fromPreferences(prefs);
       // Only the night bit of uiMode is compared, so an undefined night mode counts as light.
       isDarkMode = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
       boolean dark = isDarkMode;
       // Each palette colour is picked once here from isDarkMode and passed to every card and row
       // built below.
       int bgColor = (dark ? -15724010 : -788998);
       int cardColor = (dark ? -15000028 : Color.WHITE);
       int textMain = (dark ? -789258 : -15197924);
       int textSub = (dark ? -6511697 : -10394003);
       LinearLayout root = new LinearLayout(this);
       root.setOrientation(LinearLayout.VERTICAL);
       root.setBackgroundColor(bgColor);
       LinearLayout content = new LinearLayout(this);
       content.setOrientation(LinearLayout.VERTICAL);
       int padding = dp(16.0F);
       content.setPadding(padding, padding, padding, padding);
       ContentCommitCallback insetsListener = new ContentCommitCallback(2, this);
       // Insets are delivered to the padded content layout, not to root or the scroll view.
       WindowInsetsHelper.setOnApplyWindowInsetsListener(content, insetsListener);
       LinearLayout header = new LinearLayout(this);
       header.setOrientation(LinearLayout.HORIZONTAL);
       header.setGravity(Gravity.CENTER_VERTICAL);
       LinearLayout headerTextCol = new LinearLayout(this);
       headerTextCol.setOrientation(LinearLayout.VERTICAL);
       TextView titleView = new TextView(this);
       titleView.setText(this.getString(2131689500));
       titleView.setTextSize(24.0F);
       titleView.setTypeface(Typeface.DEFAULT_BOLD);
       titleView.setTextColor(textMain);
       headerTextCol.addView(titleView);
       TextView versionLabel = new TextView(this);
       // The API number in this label is a fixed 102; only the Android release comes from the
       // device.
       versionLabel.setText((CharSequence)("AndroidLiquidGlass · LSPosed API " + 102 + " (Android " + Build.VERSION.RELEASE + ")"));
       versionLabel.setTextSize(13.0F);
       versionLabel.setTextColor(textSub);
       versionLabel.setPadding(0, dp(2.0F), 0, 0);
       headerTextCol.addView(versionLabel);
       header.addView(headerTextCol, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F));
       // The third argument is a style attribute applied to this button; the save button and the
       // preview's palette button use the same one.
       MaterialButton licenseBtn = new MaterialButton(this, null, 2130903729);
       licenseBtn.setText(this.getString(2131689648));
       licenseBtn.setTextSize(12.0F);
       // The four SettingsClickListener instances share this activity and differ by integer: 0
       // header button, 1 scope button, 2 reset, 3 save.
       licenseBtn.setOnClickListener(new SettingsClickListener(this, 0));
       header.addView(licenseBtn);
       LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
       headerParams.bottomMargin = dp(12.0F);
       content.addView(header, headerParams);

       ViewGroup statusCard = this.createCard(cardColor);
       TextView titleText = new TextView(this);
       titleText.setTextSize(15.0F);
       titleText.setTypeface(Typeface.DEFAULT_BOLD);
       titleText.setTextColor(textMain);
       // Stored in fields first because refreshStatus later updates these same views.
       statusTitle = titleText;
       TextView subtitleText = new TextView(this);
       subtitleText.setTextSize(12.5F);
       subtitleText.setTextColor(textSub);
       subtitleText.setPadding(0, dp(4.0F), 0, dp(8.0F));
       statusSubtitle = subtitleText;
       MaterialButton scopeBtn = new MaterialButton(this, null);
       scopeBtn.setText((CharSequence)(this.getString(2131689509)));
       // Starts hidden; refreshStatus decides whether it shows.
       scopeBtn.setVisibility(View.GONE);
       scopeBtn.setOnClickListener(new SettingsClickListener(this, 1));
       scopeButton = scopeBtn;
       TextView addedTitle = statusTitle;
       if (addedTitle == null) {
          Intrinsics.throwUninitializedPropertyAccessException("statusTitle");
          throw null;
       }
       statusCard.addView(addedTitle);
       TextView addedSubtitle = statusSubtitle;
       if (addedSubtitle == null) {
          Intrinsics.throwUninitializedPropertyAccessException("statusSubtitle");
          throw null;
       }
       statusCard.addView(addedSubtitle);
       MaterialButton addedButton = scopeButton;
       if (addedButton == null) {
          Intrinsics.throwUninitializedPropertyAccessException("scopeBtn");
          throw null;
       }
       statusCard.addView(addedButton);
       content.addView(statusCard, this.createRowParams());

       ViewGroup previewCard = this.createCard(cardColor);
       LinearLayout previewHeader = new LinearLayout(this);
       previewHeader.setOrientation(LinearLayout.HORIZONTAL);
       previewHeader.setGravity(Gravity.CENTER_VERTICAL);
       TextView previewTitle = new TextView(this);
       previewTitle.setText((CharSequence)"实时液态玻璃预览（可拖动卡片 / 点击底栏切换）");
       previewTitle.setTextSize(13.5F);
       previewTitle.setTypeface(Typeface.DEFAULT_BOLD);
       previewTitle.setTextColor(textMain);
       previewHeader.addView(previewTitle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F));
       MaterialButton themeToggle = new MaterialButton(this, null, 2130903729);
       themeToggle.setText((CharSequence)(this.isDarkMode ? "夜间底色" : "日间底色"));
       themeToggle.setTextSize(11.5F);
       // This listener also gets the button itself, unlike the SettingsClickListener buttons.
       themeToggle.setOnClickListener(new LicenseClickListener(this, themeToggle, 2));
       previewHeader.addView(themeToggle);
       previewCard.addView(previewHeader);
       // Assigned to the field here so the applyConfig call at the end of onCreate finds it.
       GlassTabBar preview = previewWidget = new GlassTabBar(this);
       // The preview gets a fixed 220dp height and full card width.
       LinearLayout.LayoutParams previewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.dp(220.0F));
       previewParams.topMargin = this.dp(8.0F);
       previewCard.addView(preview, previewParams);
       // Below API 33 a note is added under the preview; from 33 upward nothing extra is shown.
       if (Build.VERSION.SDK_INT < 33) {
          TextView shaderHint = new TextView(this);
          shaderHint.setText((CharSequence)("当前设备为 API " + Build.VERSION.SDK_INT + "：折射与高光 AGSL Shader 需要 Android 13 (API 33)+，当前已自动启用半透明降级样式"));
          shaderHint.setTextSize(11.5F);
          shaderHint.setTextColor(-2525434);
          shaderHint.setPadding(0, dp(8.0F), 0, 0);
          previewCard.addView(shaderHint);
       }

       content.addView(previewCard, this.createRowParams());
       LinearLayout switchCard = this.createCard(cardColor);
       // Each switch pairs a GlassFieldAccessor as getter with a SettingChangeListener as setter,
       // and each switch uses its own integer for both.
       this.addSwitchRow(switchCard, "启用首页悬浮液态玻璃底栏", textMain, new GlassFieldAccessor(23), new SettingChangeListener(this, 11));
       this.addSwitchRow(switchCard, "启用色散效应 (Chromatic Aberration)", textMain, new GlassFieldAccessor(24), new SettingChangeListener(this, 12));
       this.addSwitchRow(switchCard, "启用景深边缘弧度 (Depth Effect)", textMain, new GlassFieldAccessor(25), new SettingChangeListener(this, 14));
       this.addSwitchRow(switchCard, "选中项滑动玻璃胶囊 (Active Tab Pill)", textMain, new GlassFieldAccessor(7), new SettingChangeListener(this, 6));
       this.addSwitchRow(switchCard, "触控交互径向高光", textMain, new GlassFieldAccessor(20), new SettingChangeListener(this, 13));
       this.addSwitchRow(switchCard, "自动为信息流增加底部安全留白", textMain, new GlassFieldAccessor(26), new SettingChangeListener(this, 15));
       content.addView(switchCard, this.createRowParams());
       LinearLayout opticCard = this.createCard(cardColor);
       TextView opticLabel = this.createLabel("光学与形变参数", textMain);
       opticCard.addView(opticLabel);
       // Each slider row passes a range, a step and three callbacks. Example: 0 to 24 in 0.5 steps
       // gives 49 positions.
       this.addSliderRow(opticCard, "高斯模糊半径 (dp)", 0.0F, 24.0F, 0.5F, textMain, textSub, new GlassFieldAccessor(27), new GlassFieldAccessor(28), new SettingChangeListener(this, 16));
       this.addSliderRow(opticCard, "边缘折射高度 (dp)", 0.0F, 32.0F, 1.0F, textMain, textSub, new GlassFieldAccessor(1), new GlassFieldAccessor(2), new SettingChangeListener(this, 0));
       this.addSliderRow(opticCard, "边缘折射强度 (dp)", 0.0F, 40.0F, 1.0F, textMain, textSub, new GlassFieldAccessor(3), new GlassFieldAccessor(4), new SettingChangeListener(this, 1));
       this.addSliderRow(opticCard, "背景色彩鲜艳度 (Vibrancy)", 0.8F, 2.0F, 0.05F, textMain, textSub, new GlassFieldAccessor(5), new GlassFieldAccessor(6), new SettingChangeListener(this, 2));
       this.addSliderRow(opticCard, "玻璃表面色调不透明度", 0.05F, 0.85F, 0.02F, textMain, textSub, new GlassFieldAccessor(8), new GlassFieldAccessor(9), new SettingChangeListener(this, 3));
       this.addSliderRow(opticCard, "45° 玻璃边缘高光强度", 0.0F, 1.0F, 0.05F, textMain, textSub, new GlassFieldAccessor(10), new GlassFieldAccessor(11), new SettingChangeListener(this, 4));
       this.addSliderRow(opticCard, "底部悬浮投影浓度", 0.0F, 0.4F, 0.02F, textMain, textSub, new GlassFieldAccessor(12), new GlassFieldAccessor(13), new SettingChangeListener(this, 5));
       content.addView(opticCard, this.createRowParams());
       LinearLayout geometryCard = this.createCard(cardColor);
       TextView geometryLabel = this.createLabel("悬浮几何尺寸", textMain);
       geometryCard.addView(geometryLabel);
       // 48 to 76 in steps of 1 gives 29 positions.
       this.addSliderRow(geometryCard, "悬浮底栏高度 (dp)", 48.0F, 76.0F, 1.0F, textMain, textSub, new GlassFieldAccessor(14), new GlassFieldAccessor(15), new SettingChangeListener(this, 7));
       this.addSliderRow(geometryCard, "左右悬浮边距 (dp)", 0.0F, 40.0F, 1.0F, textMain, textSub, new GlassFieldAccessor(16), new GlassFieldAccessor(17), new SettingChangeListener(this, 8));
       this.addSliderRow(geometryCard, "底部悬浮距边 (dp)", 0.0F, 40.0F, 1.0F, textMain, textSub, new GlassFieldAccessor(18), new GlassFieldAccessor(19), new SettingChangeListener(this, 9));
       // 0.2 to 1.0 in 0.05 steps gives 17 positions.
       this.addSliderRow(geometryCard, "圆角比率 (1.0 = 全胶囊)", 0.2F, 1.0F, 0.05F, textMain, textSub, new GlassFieldAccessor(21), new GlassFieldAccessor(22), new SettingChangeListener(this, 10));
       content.addView(geometryCard, this.createRowParams());
       MaterialButton resetBtn = new MaterialButton(this, null);
       resetBtn.setText((CharSequence)(this.getString(2131689510)));
       resetBtn.setOnClickListener(new SettingsClickListener(this, 2));
       content.addView(resetBtn, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
       MaterialButton saveBtn = new MaterialButton(this, null, 2130903729);
       saveBtn.setText(this.getString(2131689508));
       saveBtn.setOnClickListener(new SettingsClickListener(this, 3));
       LinearLayout.LayoutParams saveParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
       saveParams.topMargin = dp(6.0F);
       content.addView(saveBtn, saveParams);
       TextView footerInfo = new TextView(this);
       footerInfo.setText(this.getString(2131689647));
       footerInfo.setTextSize(12.0F);
       footerInfo.setGravity(Gravity.CENTER);
       footerInfo.setTextColor(textSub);
       footerInfo.setPadding(0, dp(8.0F), 0, dp(12.0F));
       content.addView(footerInfo);
       // Only content scrolls; root keeps the background colour behind it.
       ScrollView scroll = new ScrollView(this);
       scroll.addView(content);
       root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
       this.setContentView(root);
       // Runs only after every binder is registered and the preview exists, since it replays the
       // binders and repaints the preview.
       this.applyConfig();
       // Runs after the status views exist; at this point xposedService may still be null, giving
       // the inactive text.
       this.refreshStatus();

       // Register the service listener and hand over services that were bound before registration
       ServiceHelper listener = serviceListener;
       // The lock on XposedServiceHelper.pending is held while the listener is published and the pending set is drained,
       // so the handover runs inside that same lock. Each pending service gets a death link and is
       // passed to the UI thread once. Any failure is logged and that entry removed, and the set
       // is cleared afterwards either way, so no entry is handed over twice.
       HashSet pendingServices = XposedServiceHelper.pending;
       synchronized (pendingServices) {
          XposedServiceHelper.listener = listener;
          if (!pendingServices.isEmpty()) {
             Iterator iterator = pendingServices.iterator();
             while (iterator.hasNext()) {
                Throwable error;
                try {
                   XposedService service = (XposedService) iterator.next();
                   ((IXposedServiceProxy) service.service).remote.linkToDeath(new XposedServiceHelper.DeathLink(service), 0);
                   // The activity is read back through the listener just published above.
                   MainActivity activity = ((ServiceHelper) XposedServiceHelper.listener).activity;
                   try {
                      activity.runOnUiThread(new ServiceUiRunnable(activity, service, 1));
                      // On success the loop moves on, skipping the log and removal below.
                      continue;
                   } catch (Throwable ex) {
                      error = ex;
                   }
                } catch (Throwable ex) {
                   error = ex;
                }
                // Either failure, linking or posting to the UI thread, ends here and is logged
                // under the helper's tag.
                Log.e("XposedServiceHelper", "registerListener", error);
                iterator.remove();
             }
             XposedServiceHelper.pending.clear();
          }
       }
    }

    @Override
    public final void onDestroy() {
       // Dropping the reference before the superclass call keeps later callbacks from seeing a
       // service tied to a destroyed activity.
       xposedService = null;
       super.onDestroy();
    }
}
