/*
 * Handles a tab dropped at a slot on the glass tab bar over a Compose bottom bar. It first
 * resolves the home view model from owner and reads its selected-index state, a pair of tab list
 * and current index. With that state it checks the slot, switches through triggerTabClick or the
 * tab bar's own dispatch, and schedules a DelayedSlotSelect 60 ms later to re-sync the indicator.
 * If that path does not set handled, it sends a synthetic down/up tap at the slot's centre on
 * tabView and schedules another sync.
 */
package app.liquidglass.hook;

import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import app.glass.effects.LiquidGlassTabBar;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.List;

/** 拖动切换 tab 的回调（Compose 底栏）。 */
public final class ComposeDragSwitch implements Function1 {
    public final GlassHelper helper;
    public final Object owner;
    public final View tabView;
    public final LiquidGlassTabBar tabBar;
    public final ClassLoader classLoader;

    public ComposeDragSwitch(GlassHelper helper, Object owner, View tabView, LiquidGlassTabBar tabBar, ClassLoader classLoader) {
        this.helper = helper; this.owner = owner; this.tabView = tabView; this.tabBar = tabBar; this.classLoader = classLoader;
    }

    /**
     * Receives the dropped slot as an Integer and always returns Unit.INSTANCE. The VM path is tried
     * first; a synthetic tap is sent only if that path leaves handled false.
     */
    @Override
    public Object invoke(Object arg) {
        helper.xposed.log(Log.WARN, "BiliLiquidGlass", "Compose drag tab switch: slot=" + ((Integer) arg) + " owner=" + (owner != null ? owner.getClass().getSimpleName() : null));
        int slot = ((Integer) arg).intValue();
        // 先尝试通过首页 VM 切换；VM 路径未处理时再发合成触摸事件
        boolean handled = false;
        try {
            Object vm = (owner != null) ? GlassHelper.findHomeViewModel(owner) : null;
            if (vm != null) {
                Pair pair = helper.findSelectedIndexState(vm);
                if (pair != null) {
                    List<?> items = (List<?>) pair.getFirst();
                    int oldIdx = ((Number) pair.getSecond()).intValue();
                    // A drop that is out of range, on a publish item or on the current tab counts
                    // as handled, so no tap is sent. For example, with 5 items and oldIdx 2, a
                    // drop at slot 7 or slot 2 both snap the indicator back to 2.
                    if (slot < 0 || slot >= items.size() || helper.isPublishState(items.get(slot)) || slot == oldIdx) {
                        // 无效、不可切换或已选中的 tab：指示器回到当前选中位置
                        tabBar.updateIndicatorPosition(oldIdx, items.size());
                        handled = true;
                    } else if (helper.triggerTabClick(slot, classLoader, vm) || tabBar.tryDispatchTabClick(slot, items.size())) {
                        tabBar.updateIndicatorPosition(slot, items.size());
                        tabBar.postDelayed(new DelayedSlotSelect(helper, owner, tabBar, 0), 60L);
                        handled = true;
                    }
                }
            }
        } catch (Throwable t) {
            helper.xposed.log(Log.WARN, "BiliLiquidGlass", "Compose VM drag tab switch fallback: " + t.getMessage());
        }
        // 合成触摸事件作为备用（VM 路径未处理时）
        if (!handled) {
            int w = tabView.getWidth();
            int h = tabView.getHeight();
            // Default tab count, used when the view model, its state or its item list can't be
            // read.
            int total = 5;
            if (owner != null) {
                Object ownerVm = GlassHelper.findHomeViewModel(owner);
                if (ownerVm != null) {
                    Pair pair = helper.findSelectedIndexState(ownerVm);
                    if (pair != null) {
                        List<?> items = (List<?>) pair.getFirst();
                        if (items != null) total = items.size();
                    }
                }
            }
            // tab 数限制在 1..8
            total = Math.max(1, Math.min(total, 8));
            if (w > 0 && h > 0 && slot >= 0 && slot < total) {
                // x is the centre of the slot's equal-width column. With w 1000, total 5 and slot
                // 2, x = 200 × 2.5 = 500; y is the vertical midpoint.
                float x = (w / (float) total) * (slot + 0.5f);
                float y = h * 0.5f;
                long time = SystemClock.uptimeMillis();
                MotionEvent down = MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0);
                // Both events are at the same point and the up event is stamped 25 ms after the
                // down event, so the view sees a short tap. The finally block recycles both events
                // even if dispatch throws.
                MotionEvent up = MotionEvent.obtain(time, time + 25, MotionEvent.ACTION_UP, x, y, 0);
                try {
                    tabView.dispatchTouchEvent(down);
                    tabView.dispatchTouchEvent(up);
                } finally {
                    down.recycle();
                    up.recycle();
                }
                // 合成触摸后 selectedIndex 可能已更新，延迟同步指示器
                tabBar.postDelayed(new DelayedSlotSelect(helper, owner, tabBar, 1), 60L);
            }
        }
        // Unit.INSTANCE is returned on every path, whether or not a switch happened.
        return Unit.INSTANCE;
    }
}
