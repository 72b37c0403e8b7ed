// Stand-in for the video app's compose home fragment (HomeFrameFragment), for the module's lookups.
package tv.danmaku.bili.home.page;

import android.content.Context;
import android.view.View;

import tv.danmaku.bili.BiliContext;

public class HomeFrameFragment extends BaseHomeFrameFragment {
    /** The page: the feed under content; onViewCreated adds the bar. */
    public View onCreateView(Context base) {
        return BiliContext.homePage(new BiliContext(base));
    }
}
