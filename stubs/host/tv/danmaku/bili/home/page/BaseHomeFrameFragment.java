// Stand-in for the video app's compose home fragment base (BaseHomeFrameFragment), for the module's lookups.
package tv.danmaku.bili.home.page;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Method;

import standin.framework.Hooks;
import tv.danmaku.bili.home.components.bottomtab.BottomTabComponent;
import tv.danmaku.bili.khome.vm.HomeFrameViewModel;

public class BaseHomeFrameFragment {
    private static final Method ON_VIEW_CREATED = Hooks.method(BaseHomeFrameFragment.class, "onViewCreated", View.class, Bundle.class);

    public final HomeFrameViewModel viewModel = new HomeFrameViewModel();
    public BottomTabComponent bottomTab;

    /** Creates the page's bottom tab component, which adds its bar. */
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Hooks.call(this, ON_VIEW_CREATED, new Object[]{view, savedInstanceState}, (t, a) -> {
            bottomTab = new BottomTabComponent((ViewGroup) a[0], viewModel);
            bottomTab.a((Bundle) a[1]);
            return null;
        });
    }
}
