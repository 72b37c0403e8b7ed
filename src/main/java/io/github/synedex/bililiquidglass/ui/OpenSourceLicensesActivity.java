/*
 * Builds a scrollable screen in code, with no layout resource: a header with a back button, title
 * and version line, an intro paragraph, and one card for each entry in the static licenses list.
 * onCreate reads the night-mode bits once to pick a light or dark palette, then nests
 * LinearLayouts inside a ScrollView under a root layout and sets that root as the content view.
 * Every padding and margin goes through dpToPx, which multiplies by the lazily computed
 * densityScale, and the two corner radii use the same scale without rounding. Each card and its
 * visit button get a LicenseClickListener built with that card's entry and a mode of 0 or 1, and
 * openUrl sends a VIEW intent, showing the URL in a toast if that throws.
 */
package io.github.synedex.bililiquidglass.ui;

import util.MathUtil;

import callbacks.BackButtonListener;
import callbacks.ContentCommitCallback;

import views.WindowInsetsHelper;

import app.glass.update.DensityProvider;
import app.glass.update.LicenseClickListener;
import app.glass.update.LicenseEntry;

import kotlin.Lazy;
import kotlin.LazyKt;

import kotlin.collections.CollectionsKt;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.button.MaterialButton;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

/**
 * Besides densityScale the activity keeps no per-instance state; the entry data is the static
 * licenses list, shared by every instance.
 */
public final class OpenSourceLicensesActivity extends AppCompatActivity {

    /**
     * Computed on the first getValue() call and reused after that; dpToPx and both corner radii
     * read it as a Number and take its float value, so every size on this screen scales by the
     * same factor.
     */
    public final Lazy densityScale = LazyKt.lazy(new DensityProvider(this, 1));

    public OpenSourceLicensesActivity() {
        super();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // Done on the window before any view is built, with false as the flag; the insets listener
        // on contentLayout is installed further down in this method.
        MathUtil.setDecorFitsSystemWindows(window, false);

        // The night bits of uiMode are masked with UI_MODE_NIGHT_MASK and compared to
        // UI_MODE_NIGHT_YES, so "undefined" and "no" both get the light palette.
        boolean isDark = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        // Each palette slot is a packed ARGB int chosen by isDark, and the views below read only
        // these six locals, so a new colour slot needs a value for both modes here.
        int windowBackground = isDark ? -15724010 : -788998;
        int cardBackground = isDark ? -15000028 : Color.WHITE;
        int textPrimary = isDark ? -789258 : -15197924;
        int textSecondary = isDark ? -6511697 : -10394003;
        int textMuted = isDark ? -32602 : -298343;
        // Used only as the fill of the license chip behind each license name; the other five
        // values are surface or text colours.
        int accentChip = isDark ? 872116889 : 536572569;

        LinearLayout rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundColor(windowBackground);

        LinearLayout contentLayout = new LinearLayout(this);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        // 16 dp on every side around the header, intro and cards; at a scale of 2.0, dpToPx(16f)
        // gives 32 px per side.
        contentLayout.setPadding(dpToPx(16.0f), dpToPx(16.0f), dpToPx(16.0f), dpToPx(16.0f));

        ContentCommitCallback insetsCallback = new ContentCommitCallback(3, this);
        // The listener is set on contentLayout, the view that scrolls, not on rootLayout, whose
        // background fills the window; the callback is built with this activity and the code 3.
        WindowInsetsHelper.setOnApplyWindowInsetsListener(
                contentLayout,
                insetsCallback
        );

        LinearLayout headerLayout = new LinearLayout(this);
        headerLayout.setOrientation(LinearLayout.HORIZONTAL);
        headerLayout.setGravity(Gravity.CENTER_VERTICAL);
        // Only bottom padding is set, 6 dp, to separate the header row from the intro text.
        headerLayout.setPadding(0, 0, 0, dpToPx(6.0f));

        // 返回按钮
        MaterialButton backButton = new MaterialButton(this, null, 2130903729);
        backButton.setText("← 返回");
        backButton.setTextSize(12.5f);
        // The listener is built with the code 3 and this activity, and is attached only to this
        // back button.
        backButton.setOnClickListener(new BackButtonListener(3, this));
        headerLayout.addView(backButton);

        LinearLayout textLayout = new LinearLayout(this);
        textLayout.setOrientation(LinearLayout.VERTICAL);
        // 12 dp of left padding spaces the title column away from the back button.
        textLayout.setPadding(dpToPx(12.0f), 0, 0, 0);

        TextView titleView = new TextView(this);
        titleView.setText(getString(2131689648));
        titleView.setTextSize(22.0f);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextColor(textPrimary);
        textLayout.addView(titleView);

        TextView versionInfo = new TextView(this);
        // The version text is the localized label plus a literal string, so it is not read from
        // the package at runtime.
        versionInfo.setText(getString(2131689500) + " v1.0.15 (115)");
        versionInfo.setTextSize(12.5f);
        versionInfo.setTextColor(textSecondary);
        textLayout.addView(versionInfo);

        // Width 0 with weight 1 gives the title column all the horizontal space left after the
        // back button.
        headerLayout.addView(textLayout, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        contentLayout.addView(headerLayout);

        TextView introView = new TextView(this);
        introView.setText("本模块基于以下优秀开源项目与组件构建，特此向原作者及开源社区致谢。点击卡片可查看许可证详情或访问项目主页。");
        introView.setTextSize(13.0f);
        introView.setTextColor(textSecondary);
        introView.setPadding(0, dpToPx(4.0f), 0, dpToPx(12.0f));
        contentLayout.addView(introView);

        // The raw static List is cast to LicenseEntry; cards are added in list order, one per
        // entry, and an empty list would leave only the header and intro.
        for (LicenseEntry license : (List<LicenseEntry>) licenses) {
            LinearLayout cardLayout = new LinearLayout(this);
            cardLayout.setOrientation(LinearLayout.VERTICAL);
            // Computed once per card and reused for all four sides.
            int padding = dpToPx(14.0f);
            cardLayout.setPadding(padding, padding, padding, padding);

            GradientDrawable cardBg = new GradientDrawable();
            cardBg.setShape(GradientDrawable.RECTANGLE);
            // The radius multiplies the scale directly with no rounding, unlike dpToPx; at scale
            // 2.0 this gives 36.0 px.
            cardBg.setCornerRadius(((Number) densityScale.getValue()).floatValue() * 18.0f);
            cardBg.setColor(cardBackground);
            cardLayout.setBackground(cardBg);
            // Clickable and focusable let the whole card take taps and focus; its listener gets
            // mode 0, while the visit button below gets mode 1 for the same entry.
            cardLayout.setClickable(true);
            cardLayout.setFocusable(true);
            cardLayout.setOnClickListener(new LicenseClickListener(this, license, 0));

            LinearLayout nameLayout = new LinearLayout(this);
            nameLayout.setOrientation(LinearLayout.HORIZONTAL);
            nameLayout.setGravity(Gravity.CENTER_VERTICAL);

            TextView nameView = new TextView(this);
            nameView.setText(license.name);
            nameView.setTextSize(16.0f);
            nameView.setTypeface(Typeface.DEFAULT_BOLD);
            nameView.setTextColor(textPrimary);
            // Weight 1 on the name lets it take the spare width, which pushes the license chip to
            // the right end of the row.
            nameLayout.addView(nameView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));

            TextView licenseChip = new TextView(this);
            licenseChip.setText(license.license);
            licenseChip.setTextSize(11.5f);
            licenseChip.setTypeface(Typeface.DEFAULT_BOLD);
            licenseChip.setTextColor(textMuted);
            // Horizontal padding 8 dp and vertical 3 dp give the chip its pill shape together with
            // the 8-scale radius below.
            licenseChip.setPadding(dpToPx(8.0f), dpToPx(3.0f), dpToPx(8.0f), dpToPx(3.0f));

            GradientDrawable chipBg = new GradientDrawable();
            chipBg.setShape(GradientDrawable.RECTANGLE);
            // Same unrounded scaling as the card: at scale 2.0 the chip radius is 16.0 px.
            chipBg.setCornerRadius(((Number) densityScale.getValue()).floatValue() * 8.0f);
            chipBg.setColor(accentChip);
            licenseChip.setBackground(chipBg);

            nameLayout.addView(licenseChip);
            cardLayout.addView(nameLayout);

            TextView authorView = new TextView(this);
            // Author and artifact share one line, joined with a middle dot and spaces, for example
            // "author · artifact".
            authorView.setText(license.author + " · " + license.artifact);
            authorView.setTextSize(12.0f);
            // Monospace sets the author and artifact line apart from the proportional name and
            // description text.
            authorView.setTypeface(Typeface.MONOSPACE);
            authorView.setTextColor(textSecondary);
            authorView.setPadding(0, dpToPx(3.0f), 0, dpToPx(6.0f));
            cardLayout.addView(authorView);

            TextView descView = new TextView(this);
            descView.setText(license.description);
            descView.setTextSize(13.0f);
            descView.setTextColor(textPrimary);
            // 8 dp below the description separates it from the URL and button row.
            descView.setPadding(0, 0, 0, dpToPx(8.0f));
            cardLayout.addView(descView);

            LinearLayout actionLayout = new LinearLayout(this);
            actionLayout.setOrientation(LinearLayout.HORIZONTAL);
            actionLayout.setGravity(Gravity.CENTER_VERTICAL);

            TextView urlLabel = new TextView(this);
            urlLabel.setText(license.url);
            urlLabel.setTextSize(11.5f);
            urlLabel.setTextColor(textMuted);
            // Weight 1 lets the URL take the width the visit button does not need, so the button
            // sits at the right edge and a long URL wraps inside its label.
            actionLayout.addView(urlLabel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));

            MaterialButton visitButton = new MaterialButton(this, null, 2130903729);
            visitButton.setText("访问仓库");
            visitButton.setTextSize(11.5f);
            // Mode 1 on the same entry distinguishes the button's action from the card tap, which
            // uses mode 0.
            visitButton.setOnClickListener(new LicenseClickListener(this, license, 1));
            actionLayout.addView(visitButton);

            cardLayout.addView(actionLayout);

            LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Every card, including the last, gets a 12 dp bottom margin, so the last card ends 12
            // dp plus the 16 dp content padding above the bottom.
            cardParams.bottomMargin = dpToPx(12.0f);
            contentLayout.addView(cardLayout, cardParams);
        }

        // A ScrollView takes a single direct child, so contentLayout, holding the header, intro
        // and all cards, is the only view added to it.
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(contentLayout);
        // MATCH_PARENT in both directions makes the ScrollView fill rootLayout, whose background
        // colour shows wherever the content is shorter than the screen.
        rootLayout.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(rootLayout);
    }

    /**
     * Multiplies dp by the lazy scale and passes the product to MathUtil.roundToInt; for example
     * 14 dp at scale 2.625 gives 36.75 before that call.
     */
    public final int dpToPx(float dp) {
        return MathUtil.roundToInt(((Number) densityScale.getValue()).floatValue() * dp);
    }

    /**
     * Wraps the parse and the start in one try, so any Throwable from either, such as an
     * ActivityNotFoundException when no app handles the intent, is caught and the URL is shown in
     * a short toast instead.
     */
    public final void openUrl(String urlStr) {
        try {
            startActivity(new Intent("android.intent.action.VIEW", Uri.parse(urlStr)));
        } catch (Throwable t) {
            Toast.makeText(this, urlStr, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Six entries, built once with the class through Kotlin's listOf; their order here is the card
     * order on screen, and onCreate reads name, license, author, artifact, description and url
     * from each one.
     */
    public static final List licenses = CollectionsKt.listOf(new LicenseEntry[]{
            new LicenseEntry("AndroidLiquidGlass",
                    "glassdev/AndroidLiquidGlass",
                    "glassdev",
                    "Apache-2.0",
                    "https://github.com/glassdev/AndroidLiquidGlass",
                    "提供本模块核心液态玻璃光学着色器与几何算法设计参考（圆角矩形 SDF、弯月面边缘透镜折射与色散 AGSL RuntimeShader、45° 菲涅尔高光、触控交互径向光效及色彩鲜艳度矩阵）。",
                    "Copyright 2025 glassdev\n\nLicensed under the Apache License, Version 2.0 (the \"License\");\nyou may not use this file except in compliance with the License.\nYou may obtain a copy of the License at\n\n    http://www.apache.org/licenses/LICENSE-2.0\n\nUnless required by applicable law or agreed to in writing, software distributed under the License is distributed on an \"AS IS\" BASIS, WITHOUT WARRANTIES OR CONDITIONS OF ANY KIND, either express or implied."),

            new LicenseEntry("libxposed API & Service",
                    "io.github.libxposed:api:102.0.0 / service:102.0.0",
                    "libxposed (LSPosed Team)",
                    "Apache-2.0",
                    "https://github.com/libxposed/api",
                    "提供现代 Xposed API 102 标准 Hook 接口（XposedModule / XposedInterface）与跨进程 RemotePreferences 实时配置同步服务。",
                    "Copyright 2023-2026 libxposed Contributors\n\nLicensed under the Apache License, Version 2.0 (the \"License\");\nyou may not use this file except in compliance with the License.\nYou may obtain a copy of the License at\n\n    http://www.apache.org/licenses/LICENSE-2.0\n\nUnless required by applicable law or agreed to in writing, software distributed under the License is distributed on an \"AS IS\" BASIS, WITHOUT WARRANTIES OR CONDITIONS OF ANY KIND, either express or implied."),

            new LicenseEntry("LSPosed Framework",
                    "LSPosed API 102 Runtime",
                    "LSPosed Developers",
                    "GPL-3.0",
                    "https://github.com/LSPosed/LSPosed",
                    "Android ART 运行时 Hook 框架与模块作用域管理支持。",
                    "Copyright LSPosed Developers\n\nThis program is free software: you can redistribute it and/or modify it under the terms of the GNU General Public License as published by the Free Software Foundation, either version 3 of the License, or (at your option) any later version.\n\n    https://www.gnu.org/licenses/gpl-3.0.html"),

            new LicenseEntry("AndroidX Core KTX & AppCompat",
                    "androidx.core:core-ktx:1.15.0 · appcompat:1.7.0",
                    "The Android Open Source Project",
                    "Apache-2.0",
                    "https://developer.android.com/jetpack/androidx",
                    "提供 Android 边到边沉浸式窗口（WindowInsetsCompat）、基础 Activity 兼容及 Kotlin 扩展支持。",
                    "Copyright The Android Open Source Project\n\nLicensed under the Apache License, Version 2.0 (the \"License\");\nyou may not use this file except in compliance with the License.\nYou may obtain a copy of the License at\n\n    http://www.apache.org/licenses/LICENSE-2.0\n\nUnless required by applicable law or agreed to in writing, software distributed under the License is distributed on an \"AS IS\" BASIS, WITHOUT WARRANTIES OR CONDITIONS OF ANY KIND, either express or implied."),

            new LicenseEntry("Material Components for Android",
                    "com.google.android.material:material:1.12.0",
                    "Google LLC",
                    "Apache-2.0",
                    "https://github.com/material-components/material-components-android",
                    "提供模块设置界面中的 Material 3 开关（MaterialSwitch）、参数滑块（Slider）与按钮（MaterialButton）组件。",
                    "Copyright Google LLC\n\nLicensed under the Apache License, Version 2.0 (the \"License\");\nyou may not use this file except in compliance with the License.\nYou may obtain a copy of the License at\n\n    http://www.apache.org/licenses/LICENSE-2.0\n\nUnless required by applicable law or agreed to in writing, software distributed under the License is distributed on an \"AS IS\" BASIS, WITHOUT WARRANTIES OR CONDITIONS OF ANY KIND, either express or implied."),

            new LicenseEntry("Kotlin Standard Library",
                    "org.jetbrains.kotlin:kotlin-stdlib:2.1.10",
                    "JetBrains s.r.o.",
                    "Apache-2.0",
                    "https://github.com/JetBrains/kotlin",
                    "模块开发语言与标准库支持。",
                    "Copyright 2010-2025 JetBrains s.r.o. and Kotlin Programming Language contributors\n\nLicensed under the Apache License, Version 2.0 (the \"License\");\nyou may not use this file except in compliance with the License.\nYou may obtain a copy of the License at\n\n    http://www.apache.org/licenses/LICENSE-2.0\n\nUnless required by applicable law or agreed to in writing, software distributed under the License is distributed on an \"AS IS\" BASIS, WITHOUT WARRANTIES OR CONDITIONS OF ANY KIND, either express or implied.")
    });
}
