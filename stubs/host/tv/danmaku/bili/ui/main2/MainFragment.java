// Stand-in for the video app's legacy home fragment (MainFragment), for the module's lookups.
package tv.danmaku.bili.ui.main2;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.bilibili.lib.homepage.widget.TabHost;

import tv.danmaku.bili.BiliContext;
import tv.danmaku.bili.ui.main2.basic.BaseMainFrameFragment;

public class MainFragment extends BaseMainFrameFragment {
    /** The page: the feed under content, the tab host along the bottom. */
    public View onCreateView(Context base) {
        Context context = new BiliContext(base);
        FrameLayout page = BiliContext.homePage(context);
        page.addView(new TabHost(context), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                BiliContext.dp(context, 56), Gravity.BOTTOM));
        return page;
    }
}
