/*
 * Hosts a tab bar view between a glass backdrop child and a pill indicator child, clips all
 * children to a rounded rectangle and paints a blurred drop shadow behind them. Touches go through
 * dispatchTouchEvent, which lets taps reach the bar but, when the active pill is on, turns a
 * mostly horizontal move into a drag that moves the pill, ticks haptics and reports the released
 * segment to onTabDragSelectedListener. updateIndicatorPosition and tryDispatchTabClick let
 * outside code move the pill or send a synthetic tap to the bar, and selfDispatching keeps those
 * taps out of the drag logic. Config, theme and size changes lead into updateGeometry,
 * rebuildClipPath and invalidations of the two glass layers.
 */
package app.glass.effects;

import render.RenderNodeUtils;

import render.RenderNodeHolder;

import anim.CarouselRunnable;

import kotlin.jvm.functions.Function1;

import util.MathUtil;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RecordingCanvas;
import android.graphics.RectF;
import android.graphics.RenderNode;
import android.os.Build;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import io.github.synedex.bililiquidglass.config.GlassConfig;

/**
 * 液态玻璃导航栏：容器 + Level 1 背景层 + Level 2 高光 pill。
 *
 * 职责边界：
 * - Level 2 高光层负责拖拽中的 pill 跟随、归位吸附选中。
 */
public final class LiquidGlassTabBar extends FrameLayout {

    public static final int DEFAULT_INDEX = 0;

    /**
     * Normally replaced through setConfig, which stores the clamped form; touch, drawing and
     * geometry code all read it at the moment of use.
     */
    public GlassConfig config = new GlassConfig();
    public boolean nightTheme;
    /**
     * Base colour for the backdrop; onConfigurationChanged overwrites it with a fixed day or night
     * value.
     */
    public int detectedBaseBgColor = 0xFFFFFFFF;


    /**
     * Shadow render node cache, created only on API 29 and up, where RenderNode is public API;
     * null selects the direct-draw shadow path in onDraw.
     */
    public final RenderNodeHolder renderNodeHolder = Build.VERSION.SDK_INT >= 29
            ? new RenderNodeHolder(1)
            : null;

    public final GlassView backdropView;
    public final GlassIndicatorView pillView;
    /**
     * Set by attachBarView, which places it above the backdrop and below the pill in child order.
     */
    public View targetBarView;
    public View backdropSourceView;

    public final float density;
    public final int[] scratchPosition = new int[2];
    public final int[] scratchOffset = new int[2];
    /**
     * Platform touch slop in pixels; the scroll and drag thresholds in dispatchTouchEvent are
     * scaled from it.
     */
    public final int touchSlop;

    // 拖拽选中
    public float touchDownX;
    public float touchDownY;
    public boolean dragging;
    public boolean scrollIntercepted;
    /**
     * True only while tryDispatchTabClick feeds its synthetic events to the bar, so
     * dispatchTouchEvent forwards them untouched.
     */
    public boolean selfDispatching;
    public int selectedIndex = -1;
    public int dragIndex = -1;

    /**
     * While set, invalidateGlassLayers and onDescendantInvalidated stop repainting the glass
     * layers.
     */
    public boolean invalidationSuppressed;
    /**
     * Posted 150 ms after a drag starts and reposted whenever the finger enters a new segment; a
     * new down, up, cancel or detach removes it.
     */
    public final CarouselRunnable pendingPressTask = new CarouselRunnable(4, this);
    public final RectF tmpRect = new RectF();
    /**
     * Used to cut the bar's own shape out of the recorded shadow, so only the part outside the bar
     * remains.
     */
    public final Paint clearPaint = createClearPaint();
    public final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF outlineRect = new RectF();
    public final Path clipPath = new Path();
    /**
     * Cache for the direct-draw path: the blur filter is rebuilt only when radius or colour
     * differs, and -1 forces the first build.
     */
    public float lastBlurRadius = -1f;
    public int lastShadowColor;

    /**
     * Adds the backdrop first and the pill second, so the pill draws on top. setWillNotDraw(false)
     * lets onDraw paint the shadow, and child clipping is turned off because dispatchDraw clips
     * with clipPath instead.
     */
    public LiquidGlassTabBar(Context context) {
        super(context);
        density = getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        setWillNotDraw(false);
        setClipChildren(false);
        setClipToPadding(false);
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);

        backdropView = new GlassView(this, context);
        pillView = new GlassIndicatorView(this, context);
        addView(backdropView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(pillView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        updateGeometry();
    }

    /**
     * Keeps value.clamped() rather than the argument, so range checks happen once here, then
     * rebuilds the clip path and layer state.
     */
    public void setConfig(GlassConfig value) {
        config = value.clamped();
        updateGeometry();
    }
    public GlassConfig getConfig() { return config; }

    public void setNightTheme(boolean night) {
        if (nightTheme != night) { nightTheme = night; backdropView.invalidate(); pillView.invalidate(); }
    }

    public void setDetectedBaseBgColor(int color) {
        if (detectedBaseBgColor != color) { detectedBaseBgColor = color; backdropView.invalidate(); }
    }
    public int getDetectedBaseBgColor() { return detectedBaseBgColor; }


    public void setBackdropSourceView(View source) { backdropSourceView = source; }
    public View getBackdropSourceView() { return backdropSourceView; }
    public View getTargetBarView() { return targetBarView; }

    /**
     * Clamps count to 1..8 and index into that range, and restarts the pill animation only on a
     * real change. Example: index 5 with count 3 becomes segment 2 of 3, and repeating the same
     * pair does nothing further.
     */
    public void updateIndicatorPosition(int index, int count) {
        int tabCount = MathUtil.clampInt(count, 1, 8);
        int selected = MathUtil.clampInt(index, 0, tabCount - 1);
        boolean changed = tabCount != pillView.segmentCount || selected != pillView.lastSegment;
        pillView.segmentCount = tabCount;
        pillView.lastSegment = selected;
        if (changed) pillView.startAnimation();
    }

    /**
     * Repaints both glass layers unless invalidation is suppressed.
     */
    public void invalidateGlassLayers() {
        if (!invalidationSuppressed) {
            backdropView.invalidate();
            pillView.invalidate();
        }
    }

    /**
     * Swaps in a new bar, removing the old one; the same bar again is a no-op. It gets a 6 dp side
     * inset and vertical centring. Inserting at the pill's index puts it above the backdrop and
     * below the pill; if the pill isn't a child, the bar is appended and the pill brought to the
     * front to keep that order.
     */
    public void attachBarView(View bar) {
        if (targetBarView == bar) return;
        if (targetBarView != null) removeView(targetBarView);
        targetBarView = bar;
        int inset = MathUtil.roundToInt(6f * density);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_VERTICAL);
        params.leftMargin = inset;
        params.rightMargin = inset;
        int pillIndex = indexOfChild(pillView);
        if (pillIndex >= 0) {
            addView(bar, pillIndex, params);
        } else {
            addView(bar, params);
            bringChildToFront(pillView);
        }
    }

    public void setOnTabDragSelectedListener(Function1 listener) {
        onTabDragSelectedListener = listener;
    }
    public Function1 getOnTabDragSelectedListener() { return onTabDragSelectedListener; }

    public Function1 onTabDragSelectedListener;

    /**
     * Simulates a tap at the centre of segment index, with the up 18 ms after the down. Example:
     * width 300 and 3 tabs give segments of 100, so index 1 taps x = 150, clamped one pixel inside
     * the bar. Returns false without dispatching when there is no bar, it has no size, or index is
     * out of range; otherwise true if either event was consumed.
     */
    public boolean tryDispatchTabClick(int index, int tabCount) {
        View bar = targetBarView;
        if (bar == null) return false;
        int count = MathUtil.clampInt(tabCount, 1, 8);
        if (index < 0 || index >= count || bar.getWidth() <= 0 || bar.getHeight() <= 0) return false;
        float segmentWidth = (float) bar.getWidth() / count;
        float x = MathUtil.clamp(segmentWidth * (index + 0.5f), 1f, bar.getWidth() - 1f);
        float y = MathUtil.clamp(bar.getHeight() * 0.5f, 1f, bar.getHeight() - 1f);
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 18L, MotionEvent.ACTION_UP, x, y, 0);
        // Set before dispatch and cleared in finally so a throwing handler cannot leave
        // dispatchTouchEvent bypassed; both events are recycled there too.
        selfDispatching = true;
        boolean consumed = false;
        try {
            boolean downConsumed = bar.dispatchTouchEvent(down);
            boolean upConsumed = bar.dispatchTouchEvent(up);
            consumed = downConsumed || upConsumed;
        } finally {
            selfDispatching = false;
            down.recycle();
            up.recycle();
        }
        return consumed;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Synthetic taps and a disabled effect take the default path with no pill handling.
        if (selfDispatching || !config.getEnabled()) {
            return super.dispatchTouchEvent(ev);
        }
        // 6 dp, the same inset attachBarView gives the bar, passed to the pill so its segments
        // line up with the tabs.
        float trackInset = 6f * density;
        boolean activePillInteraction = config.getActivePillEnabled();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                removeCallbacks(pendingPressTask);
                touchDownX = ev.getX();
                touchDownY = ev.getY();
                dragging = false;
                scrollIntercepted = false;
                selectedIndex = -1;
                dragIndex = -1;
                // With the active pill on, the parent is told not to intercept yet, and the down
                // is claimed even if no child takes it, so later moves still arrive here. The pill
                // starts its press animation at the finger on every down.
                if (activePillInteraction && getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                pillView.touchX = ev.getX();
                pillView.touchY = ev.getY();
                pillView.targetPress = 1f;
                pillView.startAnimation();
                if (super.dispatchTouchEvent(ev) || activePillInteraction) return true;
                return false;
            case MotionEvent.ACTION_MOVE:
                // Without the active pill, moves go straight to the children.
                if (!activePillInteraction) return super.dispatchTouchEvent(ev);
                if (!dragging) {
                    if (scrollIntercepted) return super.dispatchTouchEvent(ev);
                    float dx = Math.abs(ev.getX() - touchDownX);
                    float dy = Math.abs(ev.getY() - touchDownY);
                    float slop = touchSlop;
                    // Vertical wins when dy exceeds slop and is over 1.35 times dx: the gesture is
                    // handed back to the parent for scrolling and passes through until the next
                    // down. Example with slop 8: dx 4, dy 10 scrolls, since 10 > 8 and 10 > 5.4.
                    if (dy > slop && dy > dx * 1.35f) {
                        scrollIntercepted = true;
                        if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(false);
                        pillView.release();
                        return super.dispatchTouchEvent(ev);
                    }
                    // A drag starts at a lower threshold, 0.65 of slop, when dx is at least 0.7
                    // times dy. Example with slop 8: dx 6, dy 3 starts a drag, since 6 > 5.2 and 6
                    // >= 2.1. A copy of the event as ACTION_CANCEL makes the bar drop its pending
                    // press, so the tab under the down isn't clicked.
                    if (dx > slop * 0.65f && dx >= dy * 0.7f) {
                        dragging = true;
                        if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                        // selectedIndex comes from the rounded pill position and dragIndex from
                        // segmentAt under the finger; they are separate calls and are tracked
                        // separately.
                        selectedIndex = MathUtil.roundToInt(pillView.updatePosition(ev.getX(), ev.getY(), trackInset));
                        dragIndex = pillView.segmentAt(ev.getX(), trackInset);
                        removeCallbacks(pendingPressTask);
                        postDelayed(pendingPressTask, 150L);
                        return true;
                    }
                    return super.dispatchTouchEvent(ev);
                }
                // Once dragging, every move is consumed. A haptic tick fires each time the rounded
                // pill position changes, and any Throwable from it is swallowed so the gesture
                // continues.
                int activeIndex = MathUtil.roundToInt(pillView.updatePosition(ev.getX(), ev.getY(), trackInset));
                if (activeIndex != selectedIndex) {
                    selectedIndex = activeIndex;
                    try { performHapticFeedback(android.view.HapticFeedbackConstants.CLOCK_TICK); } catch (Throwable ignored) { }
                }
                // Entering a new segment restarts the 150 ms delay of pendingPressTask.
                int nextDragIndex = pillView.segmentAt(ev.getX(), trackInset);
                if (nextDragIndex != dragIndex) {
                    dragIndex = nextDragIndex;
                    removeCallbacks(pendingPressTask);
                    postDelayed(pendingPressTask, 150L);
                }
                return true;
            case MotionEvent.ACTION_UP:
                float upX = ev.getX();
                removeCallbacks(pendingPressTask);
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(false);
                // A tap or scroll that never became a drag just releases the pill and reaches the
                // bar as usual.
                if (!dragging) {
                    pillView.release();
                    return super.dispatchTouchEvent(ev);
                }
                // The release segment comes from the up position, not the last move. The pill
                // settles on it clamped to its segment range, with 0 used if that range is empty,
                // while the listener receives the unclamped value.
                int releaseIndex = pillView.segmentAt(upX, trackInset);
                dragging = false;
                selectedIndex = -1;
                dragIndex = -1;
                int lastIndex = pillView.segmentCount - 1;
                pillView.lastSegment = MathUtil.clampInt(releaseIndex, 0, lastIndex < 0 ? 0 : lastIndex);
                pillView.targetPress = 0f;
                pillView.startAnimation();
                if (onTabDragSelectedListener != null) {
                    onTabDragSelectedListener.invoke(releaseIndex);
                    return true;
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                // Cancel or outside resets all gesture state; a cancelled drag is consumed because
                // the children already got their own cancel when the drag began.
                removeCallbacks(pendingPressTask);
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(false);
                boolean wasDragging = dragging;
                dragging = false;
                scrollIntercepted = false;
                selectedIndex = -1;
                dragIndex = -1;
                pillView.release();
                if (wasDragging) return true;
                return super.dispatchTouchEvent(ev);
            default:
                // Other actions, such as extra pointers, are swallowed during a drag.
                if (dragging) return true;
                return super.dispatchTouchEvent(ev);
        }
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Night mode is read from uiMode, and the base background colour is reset to a fixed value
        // for that mode, replacing any earlier detected colour.
        boolean nightMode = (newConfig.uiMode & android.content.res.Configuration.UI_MODE_NIGHT_MASK)
                == android.content.res.Configuration.UI_MODE_NIGHT_YES;
        setNightTheme(nightMode);
        setDetectedBaseBgColor(nightMode ? 0xFF17181A : 0xFFFFFFFF);
        backdropView.invalidate();
    }

    @Override
    public void onDescendantInvalidated(View child, View target) {
        super.onDescendantInvalidated(child, target);
        if (invalidationSuppressed) return;
        // Repaints in the bar or the backdrop also repaint the pill; repaints coming from the pill
        // are not echoed back.
        if (child == targetBarView || child == backdropView) {
            pillView.invalidate();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Clears pending work and releases the pill before the view leaves the window.
        removeCallbacks(pendingPressTask);
        pillView.release();
        super.onDetachedFromWindow();
    }


    @Override
    public void dispatchDraw(Canvas canvas) {
        // Child visibility is synced with the bar before each pass. Children are clipped to the
        // rounded outline; at zero size, or before any size is known, clipPath is empty and
        // children draw unclipped.
        updateChildVisibility();
        if (getWidth() <= 0 || getHeight() <= 0 || clipPath.isEmpty()) {
            super.dispatchDraw(canvas);
            return;
        }

        int count = canvas.save();
        canvas.clipPath(clipPath);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(count);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // 外部阴影：有 RenderNode 时只在参数变化时重录，常规 draw 只回放已录制的内容。
        updateChildVisibility();
        // Drawn only when enabled, the backdrop is visible, the view has a size, and alpha rounds
        // to at least 1 of 255. Example: alpha 0.3 gives 77, so the colour is 0x4D000000, black at
        // that alpha.
        if (config.getEnabled() && backdropView.getVisibility() == VISIBLE
                && getWidth() > 0 && getHeight() > 0) {
            int shadowAlphaInt = MathUtil.clampInt(MathUtil.roundToInt(config.getShadowAlpha() * 255.0f), 0, 255);
            if (shadowAlphaInt != 0) {
                float w = getWidth();
                float h = getHeight();
                float radius = computeRadius(w, h);
                // Blur 18 dp and offset 3 dp, rounded to whole pixels so the cache key and paint
                // change only with density.
                float dynamicBlur = MathUtil.roundToInt(18f * density);
                float dynamicOffset = MathUtil.roundToInt(3f * density);
                int shadowColor = shadowAlphaInt << 24;

                if (renderNodeHolder != null) {
                    // 硬件加速 Canvas 才能 drawRenderNode
                    if (canvas.isHardwareAccelerated()) {
                        // The node is padded by twice the blur radius on each side so the blurred
                        // edge isn't cut off; its bounds start at -padding and the recording is
                        // shifted back by the same amount, keeping drawing in view coordinates.
                        int padding = (int) Math.ceil(2f * dynamicBlur);
                        int nodeWidth = MathUtil.roundToInt(w);
                        int nodeHeight = MathUtil.roundToInt(h);
                        // One integer key folds blur, size, corner radius and shadow colour
                        // together; the node is re-recorded only when the key changes or its
                        // display list was dropped, so ordinary frames just replay it.
                        int key = (MathUtil.roundToInt(dynamicBlur)
                                + ((nodeWidth * 31 + nodeHeight) * 31 + shadowColor) * 31) * 31
                                + MathUtil.roundToInt(radius);
                        RenderNode node = renderNodeHolder.node;
                        if (key != renderNodeHolder.key || !node.hasDisplayList()) {
                            renderNodeHolder.key = key;
                            RenderNodeUtils.reset(node);
                            shadowPaint.setColor(shadowColor);
                            shadowPaint.setMaskFilter(new BlurMaskFilter(dynamicBlur, BlurMaskFilter.Blur.NORMAL));
                            // The bar shape is then cleared from the recording, leaving only the
                            // shadow that spills around and below it.
                            GlassRenderUtils.clearBlend(clearPaint);
                            RenderNodeUtils.setBounds(node, -padding, -padding,
                                    nodeWidth + padding, nodeHeight + padding);
                            RecordingCanvas recording = node.beginRecording(nodeWidth + padding * 2,
                                    nodeHeight + padding * 2);
                            float translation = padding;
                            try {
                                recording.translate(translation, translation);
                                tmpRect.set(0f, dynamicOffset, w, h + dynamicOffset);
                                recording.drawRoundRect(tmpRect, radius, radius, shadowPaint);
                                tmpRect.set(0f, 0f, w, h);
                                recording.drawRoundRect(tmpRect, radius, radius, clearPaint);
                            } finally {
                                node.endRecording();
                            }
                        }
                        canvas.drawRenderNode(node);
                    }
                } else {
                    // Below API 29 the shadow is drawn directly each frame, without the cleared
                    // bar shape; the blur filter is rebuilt only when radius or colour changes.
                    if (lastBlurRadius != dynamicBlur || lastShadowColor != shadowColor) {
                        shadowPaint.setColor(shadowColor);
                        shadowPaint.setMaskFilter(new BlurMaskFilter(dynamicBlur, BlurMaskFilter.Blur.NORMAL));
                        lastBlurRadius = dynamicBlur;
                        lastShadowColor = shadowColor;
                    }
                    tmpRect.set(0f, dynamicOffset, w, h + dynamicOffset);
                    canvas.drawRoundRect(tmpRect, radius, radius, shadowPaint);
                }
            }
        }
        super.onDraw(canvas);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Keeps the clip path matched to the current size for dispatchDraw.
        rebuildClipPath(w, h);
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Hiding this view or an ancestor releases the pill so it isn't left in its pressed state.
        if (visibility != VISIBLE) {
            pillView.release();
        }
    }

    /**
     * Runs at the start of each draw and onDraw, so the glass layers follow the bar's visibility
     * and alpha without a listener on the bar.
     */
    public void updateChildVisibility() {
        View bar = targetBarView;
        if (bar == null) return;
        // A bar that is nearly transparent (alpha at or below 0.02) counts as hidden, so the glass
        // layers disappear together with it. A disabled active pill stays hidden either way.
        boolean hidden = bar.getVisibility() != VISIBLE || !(bar.getAlpha() > 0.02f);
        int target = hidden ? GONE : VISIBLE;
        int pillTarget = config.getActivePillEnabled() ? target : GONE;
        if (backdropView.getVisibility() != target) backdropView.setVisibility(target);
        if (pillView.getVisibility() != pillTarget) pillView.setVisibility(pillTarget);
    }

    /**
     * After a config change, rebuilds the clip path for the current size and refreshes both
     * layers' bounds, outlines and visibility; pill visibility here follows only the active pill
     * switch and is refined by updateChildVisibility at draw time.
     */
    public void updateGeometry() {
        rebuildClipPath(getWidth(), getHeight());
        float barWidth = Math.max(getWidth(), 1f);
        float barHeight = MathUtil.roundToInt(config.getBarHeightDp() * density);
        float barRadius = computeRadius(barWidth, barHeight);
        backdropView.updateBounds(backdropView.getWidth(), backdropView.getHeight());
        backdropView.invalidateOutline();
        backdropView.invalidate();
        pillView.setVisibility(config.getActivePillEnabled() ? VISIBLE : GONE);
        pillView.invalidateOutline();
        pillView.invalidate();
        invalidate();
    }

    public void rebuildClipPath(int width, int height) {
        clipPath.reset();
        if (width <= 0 || height <= 0) return;
        float radius = computeRadius(width, height);
        outlineRect.set(0f, 0f, width, height);
        clipPath.addRoundRect(outlineRect, radius, radius, Path.Direction.CW);
    }

    /**
     * The radius is a fraction of half the shorter side. Example: 300 by 56 with fraction 0.5
     * gives 28 * 0.5 = 14, and fraction 1 gives a full capsule of 28. A zero or negative size
     * gives 0.
     */
    private float computeRadius(float width, float height) {
        if (width <= 0f || height <= 0f) return 0f;
        float maxRadius = Math.min(width, height) * 0.5f;
        return MathUtil.clamp(maxRadius * MathUtil.clamp(config.getCornerRadiusFraction(), 0f, 1f),
                0f, maxRadius);
    }

    private static Paint createClearPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The CLEAR xfermode is set only below Q. From Q on, the clear mode is applied by
        // GlassRenderUtils.clearBlend before recording.
        if (Build.VERSION.SDK_INT < 29) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }
        return paint;
    }

}
