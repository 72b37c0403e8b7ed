/*
 * Posted to run once the content view has laid out. It reads the current config from the
 * GlassHelper in target, turns the bar height plus bottom margin into pixels, and hands content to
 * adjustScrollPadding as that bottom padding.
 */
package app.liquidglass.tasks;

import android.view.View;
import android.view.ViewGroup;

import app.liquidglass.hook.GlassHelper;

import io.github.synedex.bililiquidglass.config.GlassConfig;

import util.MathUtil;

/**
 * Work deferred until the content view has laid out. Kind 2: the feed under the glass bar gets
 * bottom padding of the bar's height plus its bottom margin.
 */
public final class DeferredRunnable implements Runnable {
    public final View content;
    public final int kind;
    public final Object target;

    public DeferredRunnable(View content, int kind, Object target) {
        this.content = content;
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        // target must be a GlassHelper for this cast to succeed, whatever kind holds.
        GlassHelper helper = (GlassHelper) target;
        GlassConfig config = helper.configSource.invoke();
        float density = content.getResources().getDisplayMetrics().density;
        // Example: a 58dp bar with a 16dp margin at density 2 gives (58 + 16) * 2 = 148 px.
        int bottomPx = MathUtil.roundToInt((config.getBarHeightDp() + config.getBottomMarginDp()) * density);
        // content must be a ViewGroup. Its height is read here, and a height read before layout
        // would be 0.
        helper.adjustScrollPadding(content, (ViewGroup) content, content.getHeight(), bottomPx, 0);
    }
}
