// Stand-in for the video app's legacy home fragment base (BaseMainFrameFragment), for the module's lookups.
package tv.danmaku.bili.ui.main2.basic;

import android.os.Bundle;
import android.view.View;

import com.bilibili.lib.homepage.widget.TabHost;

import java.lang.reflect.Method;
import java.util.Arrays;

import standin.framework.Hooks;
import tv.danmaku.bili.BiliContext;

public class BaseMainFrameFragment {
    private static final Method ON_VIEW_CREATED = Hooks.method(BaseMainFrameFragment.class, "onViewCreated", View.class, Bundle.class);

    public TabHost tabHost;

    /** Fills the page's tab host and selects the saved tab ("tab"), or the first. */
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Hooks.call(this, ON_VIEW_CREATED, new Object[]{view, savedInstanceState}, (t, a) -> {
            tabHost = ((View) a[0]).findViewById(BiliContext.id("bottom_navigation"));
            tabHost.setTabs(Arrays.asList("首页", "动态", "+", "会员购", "我的"));
            tabHost.w(a[1] != null ? ((Bundle) a[1]).getInt("tab") : 0, false);
            return null;
        });
    }
}
