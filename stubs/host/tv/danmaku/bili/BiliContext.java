// Stand-in for the video app's own Context (its package, its view-id table, its home feed), for the module's lookups.
package tv.danmaku.bili;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

public final class BiliContext extends ContextWrapper {
    public static final String PACKAGE = "tv.danmaku.bili";
    private static final List<String> IDS = Arrays.asList("content", "bottom_navigation", "tab_host", "container",
            "tab_background", "bottom_tab_divider", "publish_bg", "publish_plus");
    private final Resources resources;

    public BiliContext(Context base) {
        super(base);
        Resources r = base.getResources();
        // The app's resources answer for its own id names; everything else is the base's.
        resources = new Resources(r.getAssets(), r.getDisplayMetrics(), r.getConfiguration()) {
            @Override
            public int getIdentifier(String name, String type, String pkg) {
                return "id".equals(type) && PACKAGE.equals(pkg) && IDS.contains(name) ? id(name) : super.getIdentifier(name, type, pkg);
            }

            @Override
            public String getResourcePackageName(int resid) {
                return own(resid) ? PACKAGE : super.getResourcePackageName(resid);
            }

            @Override
            public String getResourceTypeName(int resid) {
                return own(resid) ? "id" : super.getResourceTypeName(resid);
            }

            @Override
            public String getResourceEntryName(int resid) {
                return own(resid) ? IDS.get(resid - 0x7f7f0000) : super.getResourceEntryName(resid);
            }
        };
    }

    public static int id(String name) {
        return 0x7f7f0000 + IDS.indexOf(name);
    }

    private static boolean own(int resid) {
        return resid >= 0x7f7f0000 && resid < 0x7f7f0000 + IDS.size();
    }

    public static int dp(Context context, float value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public String getPackageName() {
        return PACKAGE;
    }

    @Override
    public Resources getResources() {
        return resources;
    }

    /** A home page: the feed, a tall scrolling column of cards, under the id content. */
    public static FrameLayout homePage(Context context) {
        LinearLayout feed = new LinearLayout(context);
        feed.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < 24; i++) {
            TextView card = new TextView(context);
            card.setText("推荐视频 " + (i + 1));
            card.setGravity(Gravity.CENTER);
            card.setBackgroundColor(Color.HSVToColor(new float[]{i * 47 % 360, 0.45f, 0.95f}));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(context, 120));
            lp.setMargins(dp(context, 8), dp(context, 8), dp(context, 8), 0);
            feed.addView(card, lp);
        }
        ScrollView scroll = new ScrollView(context);
        scroll.addView(feed);
        FrameLayout content = new FrameLayout(context);
        content.setId(id("content"));
        content.addView(scroll);
        FrameLayout page = new FrameLayout(context);
        page.addView(content);
        return page;
    }
}
