// Stand-in for the video app's compose home view model (a StateFlow of bottom tabs, its click method), for the module's lookups.
package tv.danmaku.bili.khome.vm;

import com.bilibili.compose.theme.GarbInfo;

import java.util.Arrays;
import java.util.List;

import kotlinx.coroutines.flow.StateFlow;

public class HomeFrameViewModel {
    private final State current = new State(new BottomTabs(Arrays.asList(
            new Tab("首页", false), new Tab("动态", true), new Tab("+", false), new Tab("会员购", false), new Tab("我的", false))));
    public final StateFlow<State> state = () -> current;
    public GarbInfo garb = new GarbInfo("default", 0xFFFFFFFF, 0xFF61666D, 0xFFE3E5E7, 0xFFFB7299);
    /** Runs after each state change (the bar recomposes). */
    public Runnable observer;

    public HomeFrameViewModel() {
        selectTab(0);
    }

    /** Handles a home action, such as a bottom tab click. */
    public void k1(Action action) {
        action.applyTo(this);
    }

    /** Selects the tab at index, which clears its badge. */
    public void selectTab(int index) {
        List<Tab> tabs = tabs();
        for (int i = 0; i < tabs.size(); i++) tabs.get(i).e = i == index;
        tabs.get(index).c = false;
        if (observer != null) observer.run();
    }

    public List<Tab> tabs() {
        return state.getValue().a.a;
    }

    public interface Action {
        void applyTo(HomeFrameViewModel viewModel);
    }

    public static final class State {
        public final BottomTabs a;

        State(BottomTabs a) {
            this.a = a;
        }
    }

    public static final class BottomTabs {
        public final List<Tab> a;

        BottomTabs(List<Tab> a) {
            this.a = a;
        }
    }

    public static final class Tab {
        public final String title;
        /** c: shows a badge; e: selected; n: the publish tab. */
        public boolean c, e;
        public final boolean n;

        Tab(String title, boolean badge) {
            this.title = title;
            this.c = badge;
            this.n = "+".equals(title);
        }

        @Override
        public String toString() {
            return "BottomTab(title=" + title + ", hasBadge=" + c + ", isSelected=" + e + ", isPublish=" + n + ")";
        }
    }
}
