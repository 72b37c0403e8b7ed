// Stand-in for the video app's compose bottom tab component (its bag of views, its Bundle and (Composer, int) methods), for the module's lookups.
package tv.danmaku.bili.home.components.bottomtab;

import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.compose.foundation.BackgroundKt;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.RectangleShapeKt;
import androidx.compose.ui.platform.AndroidComposeView;

import com.bilibili.compose.theme.GarbInfo;

import java.lang.reflect.Method;
import java.util.List;

import standin.framework.Hooks;
import tv.danmaku.bili.BiliContext;
import tv.danmaku.bili.khome.vm.HomeFrameViewModel;

public class BottomTabComponent {
    private static final Method A = Hooks.method(BottomTabComponent.class, "a", Bundle.class);
    private static final Method B = Hooks.method(BottomTabComponent.class, "b", Composer.class, int.class);

    public final ViewGroup parent;
    public final HomeFrameViewModel viewModel;
    public bag bag;

    /** The component's views. */
    public static final class bag {
        public final WindowAwareComposeView composeView;

        bag(WindowAwareComposeView composeView) {
            this.composeView = composeView;
        }
    }

    public BottomTabComponent(ViewGroup parent, HomeFrameViewModel viewModel) {
        this.parent = parent;
        this.viewModel = viewModel;
    }

    /** Adds the bar (tab_host) along the parent's bottom, selects the saved tab ("tab") and composes the bar on each change. */
    public void a(Bundle savedInstanceState) {
        Hooks.call(this, A, new Object[]{savedInstanceState}, (t, x) -> {
            WindowAwareComposeView view = new WindowAwareComposeView(parent.getContext());
            view.setId(BiliContext.id("tab_host"));
            parent.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    BiliContext.dp(parent.getContext(), 56), Gravity.BOTTOM));
            bag = new bag(view);
            viewModel.observer = () -> b(view.composition, 0);
            viewModel.selectTab(x[0] != null ? ((Bundle) x[0]).getInt("tab") : 0);
            return null;
        });
    }

    /** Composes the bar from the view model's tabs under its skin: background, divider colour, labels. */
    public void b(Composer composer, int changed) {
        Hooks.call(this, B, new Object[]{composer, changed}, (t, x) -> {
            AndroidComposeView view = (AndroidComposeView) x[0];
            // mzo0 is in the unnamed package, which named packages reach only by name.
            BottomTabGarbUi garb = (BottomTabGarbUi) Class.forName("mzo0")
                    .getMethod("a", GarbInfo.class, int.class).invoke(null, viewModel.garb, 0);
            view.modifier = BackgroundKt.background(Modifier.Companion, garb.i, RectangleShapeKt.getRectangleShape());
            view.dividerColor = garb.n;
            List<HomeFrameViewModel.Tab> tabs = viewModel.tabs();
            for (int i = view.getChildCount(); i < tabs.size(); i++) {
                TextView label = new TextView(view.getContext());
                label.setGravity(Gravity.CENTER);
                int index = i;
                label.setOnClickListener(v -> {
                    if (!viewModel.tabs().get(index).n) viewModel.selectTab(index);
                });
                view.addView(label, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
            }
            for (int i = 0; i < tabs.size(); i++) {
                HomeFrameViewModel.Tab tab = tabs.get(i);
                TextView label = (TextView) view.getChildAt(i);
                label.setText(tab.c ? tab.title + " •" : tab.title);
                label.setTextColor((int) ((tab.e ? garb.o : garb.m) >>> 32));
            }
            view.invalidate();
            return null;
        });
    }
}
