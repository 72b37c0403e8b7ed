// Stand-in for the video app's legacy bottom tab host (skin image, divider, "container" row of tabs), for the module's lookups.
package com.bilibili.lib.homepage.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.List;

import standin.framework.Hooks;
import tv.danmaku.bili.BiliContext;

public class TabHost extends FrameLayout {
    private static final Method SET_TABS = Hooks.method(TabHost.class, "setTabs", List.class);
    private static final Method Q = Hooks.method(TabHost.class, "q", List.class);
    private static final Method P = Hooks.method(TabHost.class, "p", int.class, View.class);
    private static final Method W = Hooks.method(TabHost.class, "w", int.class, boolean.class);
    private static final Method V = Hooks.method(TabHost.class, "v", View.class, int.class, boolean.class);
    private static final Method R = Hooks.method(TabHost.class, "r");
    private static final Method S = Hooks.method(TabHost.class, "s", int.class, boolean.class);

    public final LinearLayout container;
    private final ImageView background;
    private final View divider;
    /** The skin's bar colour, applied by r(). */
    public int barColor = 0xFFFFFFFF;
    public int selected = -1;

    public TabHost(Context context) {
        super(context);
        setId(BiliContext.id("bottom_navigation"));
        background = new ImageView(context);
        background.setId(BiliContext.id("tab_background"));
        background.setScaleType(ImageView.ScaleType.FIT_XY);
        divider = new View(context);
        divider.setId(BiliContext.id("bottom_tab_divider"));
        container = new LinearLayout(context);
        container.setId(BiliContext.id("container"));
        addView(background);
        addView(divider, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
        addView(container);
        r();
    }

    /** Rebuilds the row: one tab per title, "+" being the publish tab; none selected. */
    public void setTabs(List<String> titles) {
        Hooks.call(this, SET_TABS, new Object[]{titles}, (t, a) -> {
            container.removeAllViews();
            selected = -1;
            List<?> list = (List<?>) a[0];
            for (int i = 0; i < list.size(); i++) {
                p(i, "+".equals(list.get(i)) ? new HomeTabPublishView(getContext()) : tab((String) list.get(i)));
            }
            return null;
        });
    }

    /** Renames the tabs in place. */
    public void q(List<String> titles) {
        Hooks.call(this, Q, new Object[]{titles}, (t, a) -> {
            List<?> list = (List<?>) a[0];
            for (int i = 0; i < container.getChildCount() && i < list.size(); i++) {
                TextView label = label(container.getChildAt(i));
                if (label != null) label.setText((String) list.get(i));
            }
            return null;
        });
    }

    /** Puts a tab into the row at index, on the bar's colour; a plain tab selects itself when clicked. */
    public void p(int index, View tab) {
        Hooks.call(this, P, new Object[]{index, tab}, (t, a) -> {
            View view = (View) a[1];
            view.setBackgroundColor(barColor);
            if (label(view) != null) view.setOnClickListener(c -> w(container.indexOfChild(c), true));
            container.addView(view, (Integer) a[0], new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            return null;
        });
    }

    /** Selects the tab at index. */
    public void w(int index, boolean fromUser) {
        Hooks.call(this, W, new Object[]{index, fromUser}, (t, a) -> {
            int i = (Integer) a[0];
            v(container.getChildAt(i), i, (Boolean) a[1]);
            return null;
        });
    }

    /** Marks tab as the selected one and recolours the labels; a user's switch ticks. */
    public void v(View tab, int index, boolean fromUser) {
        Hooks.call(this, V, new Object[]{tab, index, fromUser}, (t, a) -> {
            selected = (Integer) a[1];
            for (int i = 0; i < container.getChildCount(); i++) {
                View child = container.getChildAt(i);
                child.setSelected(child == a[0]);
                TextView label = label(child);
                if (label != null) label.setTextColor(child == a[0] ? 0xFFFB7299 : 0xFF999999);
            }
            if ((Boolean) a[2]) ((View) a[0]).performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            return null;
        });
    }

    /** Applies the skin: bar colour, background image and divider, all shown. */
    public void r() {
        Hooks.call(this, R, new Object[0], (t, a) -> {
            setBackgroundColor(barColor);
            container.setBackgroundColor(barColor);
            background.setImageDrawable(new ColorDrawable(barColor));
            background.setVisibility(VISIBLE);
            divider.setBackgroundColor(0xFFE3E5E7);
            divider.setVisibility(VISIBLE);
            return null;
        });
    }

    /** Shows or hides the tab at index. */
    public void s(int index, boolean shown) {
        Hooks.call(this, S, new Object[]{index, shown}, (t, a) -> {
            container.getChildAt((Integer) a[0]).setVisibility((Boolean) a[1] ? VISIBLE : GONE);
            return null;
        });
    }

    private View tab(String title) {
        LinearLayout tab = new LinearLayout(getContext());
        tab.setOrientation(LinearLayout.VERTICAL);
        tab.setGravity(Gravity.CENTER);
        ImageView icon = new ImageView(getContext());
        icon.setImageResource(android.R.drawable.ic_menu_view);
        TextView label = new TextView(getContext());
        label.setText(title);
        label.setGravity(Gravity.CENTER);
        label.setTextSize(11);
        int size = BiliContext.dp(getContext(), 24);
        tab.addView(icon, new LinearLayout.LayoutParams(size, size));
        tab.addView(label);
        return tab;
    }

    private static TextView label(View tab) {
        return tab instanceof LinearLayout && ((LinearLayout) tab).getChildAt(1) instanceof TextView
                ? (TextView) ((LinearLayout) tab).getChildAt(1) : null;
    }
}
