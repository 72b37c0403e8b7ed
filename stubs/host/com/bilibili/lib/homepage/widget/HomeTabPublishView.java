// Stand-in for the video app's publish ("+") tab (publish_bg under publish_plus), for the module's lookups.
package com.bilibili.lib.homepage.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.lang.reflect.Method;

import standin.framework.Hooks;
import tv.danmaku.bili.BiliContext;

public class HomeTabPublishView extends FrameLayout {
    private static final Method D = Hooks.method(HomeTabPublishView.class, "d");
    private static final Method F = Hooks.method(HomeTabPublishView.class, "f", int.class, int.class, float.class);

    private final View bg;
    private final ImageView plus;

    public HomeTabPublishView(Context context) {
        super(context);
        bg = new View(context);
        bg.setId(BiliContext.id("publish_bg"));
        plus = new ImageView(context);
        plus.setId(BiliContext.id("publish_plus"));
        plus.setImageResource(android.R.drawable.ic_input_add);
        addView(bg, new LayoutParams(BiliContext.dp(context, 44), BiliContext.dp(context, 30), Gravity.CENTER));
        addView(plus, new LayoutParams(BiliContext.dp(context, 20), BiliContext.dp(context, 20), Gravity.CENTER));
        d();
    }

    /** The default look: a pink rounded background under a white plus. */
    public void d() {
        Hooks.call(this, D, new Object[0], (t, a) -> {
            paint(0xFFFB7299, 0xFFFFFFFF, 8f);
            return null;
        });
    }

    /** A skin's look: background colour, plus colour and corner radius in dp. */
    public void f(int background, int plusColor, float radiusDp) {
        Hooks.call(this, F, new Object[]{background, plusColor, radiusDp}, (t, a) -> {
            paint((Integer) a[0], (Integer) a[1], (Float) a[2]);
            return null;
        });
    }

    private void paint(int background, int plusColor, float radiusDp) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(background);
        shape.setCornerRadius(radiusDp * getResources().getDisplayMetrics().density);
        bg.setBackground(shape);
        plus.setColorFilter(plusColor, PorterDuff.Mode.SRC_IN);
    }
}
