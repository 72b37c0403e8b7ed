/*
 * Builds a live preview of the tab bar. A CardColumnView backdrop fills the frame, and a
 * LiquidGlassTabBar sits at the bottom, showing a row of five tab cells and taking the backdrop as
 * its source. applyConfig pushes a GlassConfig and night flag to both and resizes the bar, while
 * tab clicks change selectedIndex and recolor the cells. Vertical drags scroll the backdrop and
 * refresh the glass layers, and frameTick is posted for animation while attached and again after
 * each touch ends.
 */
package app.glass.update;

import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import anim.CarouselRunnable;

import kotlin.jvm.internal.Intrinsics;

import app.glass.effects.LiquidGlassTabBar;

import app.liquidglass.hook.ComposeViewMatcher;

import kotlin.collections.CollectionsKt;

import util.MathUtil;

import io.github.synedex.bililiquidglass.config.GlassConfig;
import io.github.synedex.bililiquidglass.ui.MainActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class GlassTabBar extends FrameLayout {
    /**
     * Added first, so it is drawn under the glass bar, and also passed to the bar as its backdrop
     * source.
     */
    public final CardColumnView backdrop;
    public final float density;
    public final LiquidGlassTabBar glassBar;
    /**
     * tabLabels and tabIcons are read by the same index. Index 2 is the center "+" cell, which
     * shows neither entry and sets its own text.
     */
    public final List<String> tabIcons;
    public final List<String> tabLabels;
    /**
     * Holds the cells in tab order, so a tabViews index equals the tab index, and refreshTabColors
     * relies on that.
     */
    public final ArrayList<LinearLayout> tabViews;
    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL.
     */
    public boolean dragging;
    /**
     * The Y of the previous touch event, so each MOVE scrolls by the distance since the last one.
     */
    public float lastTouchY;
    public final CarouselRunnable frameTick;
    /**
     * Starts at 0. It is written by TabClickListener and read by refreshTabColors.
     */
    public int selectedIndex;
    public boolean nightMode;

    public GlassTabBar(MainActivity context) {
        super(context);
        this.density = getResources().getDisplayMetrics().density;
        this.backdrop = new CardColumnView(context);
        this.glassBar = new LiquidGlassTabBar(context);
        this.tabViews = new ArrayList<>();
        this.tabLabels = CollectionsKt.listOf(new String[]{"首页", "动态", "+", "会员购", "我的"});
        this.tabIcons = CollectionsKt.listOf(new String[]{"⌂", "◎", "+", "◈", "☺"});
        this.frameTick = new CarouselRunnable(2, this);
        // Clipping is done by the rounded outline instead: with clipToOutline the whole preview,
        // children included, is cut to 20dp corners.
        setClipChildren(false);
        setClipToPadding(false);
        setOutlineProvider(new RoundOutlineProvider(this.density * 20.0f));
        setClipToOutline(true);
        addView(this.backdrop, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        LinearLayout hitRow = new LinearLayout(context);
        hitRow.setOrientation(LinearLayout.HORIZONTAL);
        hitRow.setGravity(Gravity.CENTER_VERTICAL);
        int index = 0;
        Iterator<String> it = this.tabLabels.iterator();
        while (it.hasNext()) {
            int i = index + 1;
            if (index < 0) {
                throw new ArithmeticException("Index overflow has happened.");
            }
            String label = it.next();
            String icon = this.tabIcons.get(index);
            // Index 2 is the middle of the five tabs.
            final boolean center = index == 2;
            LinearLayout cell = new LinearLayout(getContext());
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER);
            cell.setClickable(true);
            cell.setFocusable(true);
            // the center "+" cell is a plain button without a tab click listener
            if (center) {
                TextView plus = new TextView(getContext());
                plus.setText("+");
                plus.setTextSize(18.0f);
                plus.setTypeface(Typeface.DEFAULT_BOLD);
                plus.setGravity(Gravity.CENTER);
                plus.setIncludeFontPadding(false);
                // nightMode is still false in the constructor, so light colors are set here, and
                // applyConfig later recolors them through refreshTabColors.
                plus.setTextColor(this.nightMode ? -32602 : -298343);
                plus.setBackground(createTabBackground(this.nightMode));
                cell.addView(plus, new LinearLayout.LayoutParams(MathUtil.roundToInt(36.0f * this.density), MathUtil.roundToInt(this.density * 28.0f)));
            } else {
                TextView iconView = new TextView(getContext());
                iconView.setText(icon);
                iconView.setTextSize(15.0f);
                iconView.setGravity(Gravity.CENTER);
                iconView.setTag("icon");
                TextView textView = new TextView(getContext());
                textView.setText(label);
                textView.setTextSize(10.0f);
                textView.setGravity(Gravity.CENTER);
                textView.setTag("label");
                cell.addView(iconView);
                cell.addView(textView);
                // TabClickListener captures this loop index, which equals the cell's slot in
                // tabViews.
                cell.setOnClickListener(new TabClickListener(this, index));
            }
            this.tabViews.add(cell);
            // A width of 0 with weight 1 splits the row into five equal cells.
            hitRow.addView(cell, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
            index = i;
        }
        LiquidGlassTabBar liquidGlassTabBar = this.glassBar;
        // The glass bar takes the card backdrop as its source view and the cell row as its bar
        // content.
        liquidGlassTabBar.setBackdropSourceView(this.backdrop);
        liquidGlassTabBar.attachBarView(hitRow);
        liquidGlassTabBar.setOnTabDragSelectedListener(new ComposeViewMatcher(this, 2));
        // Places the indicator at selectedIndex 0 out of the five tabs.
        liquidGlassTabBar.updateIndicatorPosition(this.selectedIndex, this.tabLabels.size());
        // A default config gives the first layout, and the applyConfig call right after repeats it
        // and sets the colors.
        addView(this.glassBar, buildLayoutParams(new GlassConfig()));
        applyConfig(new GlassConfig(), this.nightMode);
    }

    public final void applyConfig(GlassConfig config, boolean isNightMode) {
        Intrinsics.checkNotNullParameter(config, "config");
        // Both night flags are stored before refreshTabColors runs, because it reads nightMode.
        this.nightMode = isNightMode;
        this.backdrop.nightMode = isNightMode;
        // Redraws the backdrop with its new night colors.
        this.backdrop.invalidate();
        this.glassBar.setConfig(config);
        this.glassBar.setNightTheme(isNightMode);
        this.glassBar.setDetectedBaseBgColor(isNightMode ? -15263718 : -723206);
        // The params are rebuilt each time, so bar height and margins follow the config.
        this.glassBar.setLayoutParams(buildLayoutParams(config));
        // A disabled config sets the bar to GONE, so it takes no space.
        this.glassBar.setVisibility(config.getEnabled() ? View.VISIBLE : View.GONE);
        refreshTabColors();
        // Called last, after config, theme, size and visibility are all set.
        this.glassBar.invalidateGlassLayers();
    }

    /**
     * Full width, barHeightDp tall, at Gravity.BOTTOM. For example, 64dp at density 3 gives
     * 192.0 before it becomes an int.
     */
    public final FrameLayout.LayoutParams buildLayoutParams(GlassConfig cfg) {
        // Each dp value is multiplied by density and rounded on its own.
        int barHeightPx = MathUtil.roundToInt(cfg.getBarHeightDp() * this.density);
        int horizontalPx = MathUtil.roundToInt(cfg.getHorizontalMarginDp() * this.density);
        int bottomPx = MathUtil.roundToInt(cfg.getBottomMarginDp() * this.density);
        // Width fills the parent, and the left and right margins then inset the bar from both
        // sides.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, barHeightPx, Gravity.BOTTOM);
        params.leftMargin = horizontalPx;
        params.rightMargin = horizontalPx;
        params.bottomMargin = bottomPx;
        return params;
    }

    /**
     * Builds a fresh 12dp rounded drawable with a top-to-bottom two-color gradient and a stroke,
     * using separate night and day color sets.
     */
    public final GradientDrawable createTabBackground(boolean nightMode) {
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        background.setCornerRadius(12.0f * this.density);
        background.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
        background.setColors(nightMode ? new int[]{1849837654, 1025451053} : new int[]{-1358954497, 1592718072});
        // The stroke is at least 1px. At density 0.4, 0.44 rounds to 0 and is raised to 1.
        background.setStroke(Math.max(1, MathUtil.roundToInt(this.density * 1.1f)), nightMode ? 1392508927 : -620756993);
        return background;
    }

    /**
     * Restyles every cell from nightMode and selectedIndex. The center cell gets its plus colors
     * and background, the selected cell's texts get the accent color in bold, and the rest get the
     * inactive color at normal weight.
     */
    public final void refreshTabColors() {
        int inactive = this.nightMode ? -1710101 : -13420997;
        int index = 0;
        Iterator<LinearLayout> it = this.tabViews.iterator();
        while (it.hasNext()) {
            int i = index + 1;
            if (index < 0) {
                throw new ArithmeticException("Index overflow has happened.");
            }
            LinearLayout view = it.next();
            if (index == 2) {
                View firstChild = view.getChildAt(0);
                // The center cell's first child is expected to be the plus TextView, and anything
                // else is left alone.
                TextView plus = firstChild instanceof TextView ? (TextView) firstChild : null;
                if (plus != null) {
                    plus.setTextColor(this.nightMode ? -32602 : -298343);
                    plus.setBackground(createTabBackground(this.nightMode));
                }
            } else {
                // Both the icon and the label of a cell get the same color and weight.
                int color = index == this.selectedIndex ? -298343 : inactive;
                int childCount = view.getChildCount();
                for (int childIndex = 0; childIndex < childCount; childIndex++) {
                    View child = view.getChildAt(childIndex);
                    TextView itemView = child instanceof TextView ? (TextView) child : null;
                    if (itemView != null) {
                        itemView.setTextColor(color);
                        itemView.setTypeface(index == this.selectedIndex ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                    }
                }
            }
            index = i;
        }
    }

    @Override // android.view.ViewGroup, android.view.View
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing first keeps at most one tick of this runnable queued.
        removeCallbacks(this.frameTick);
        postOnAnimation(this.frameTick);
    }

    @Override // android.view.ViewGroup, android.view.View
    public final void onDetachedFromWindow() {
        // No tick runs after the view leaves the window.
        removeCallbacks(this.frameTick);
        super.onDetachedFromWindow();
    }

    @Override // android.view.View
    public final boolean onTouchEvent(MotionEvent event) {
        Intrinsics.checkNotNullParameter(event, "event");
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true on DOWN, with the scrolling parents kept from intercepting, is what
                // makes the later MOVE and UP events arrive here.
                getParent().requestDisallowInterceptTouchEvent(true);
                this.dragging = true;
                this.lastTouchY = event.getY();
                return true;
            // The tick is queued again once the finger lifts, replacing any pending one.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                this.dragging = false;
                removeCallbacks(this.frameTick);
                postOnAnimation(this.frameTick);
                return true;
            case MotionEvent.ACTION_MOVE:
                // A finger moving up gives a positive delta. From Y 500 to 480 the offset grows by
                // 20 and the cards move up 20px, following the finger.
                float deltaY = this.lastTouchY - event.getY();
                this.lastTouchY = event.getY();
                this.backdrop.scrollBy(deltaY);
                // The backdrop content under the glass has changed, so the glass layers are
                // redrawn.
                this.glassBar.invalidateGlassLayers();
                return true;
            default:
                // Other actions, such as extra pointers, go to the default View handling.
                return super.onTouchEvent(event);
        }
    }
}
