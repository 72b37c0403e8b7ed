/*
 * Paints a scrolling two-column grid of placeholder cards that serves as the backdrop behind the
 * glass bar. scrollBy adds a delta to scrollOffset, wraps it into one six-row cycle and
 * invalidates. onDraw turns that offset into row positions and picks each card's gradient and
 * title from the same cycling index. nightMode is set from outside and takes effect on the next
 * draw.
 */
package app.glass.update;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

import io.github.synedex.bililiquidglass.ui.MainActivity;

public final class CardColumnView extends View {
    /**
     * cardRect and gradientRect are reused by every card in onDraw, so drawing allocates no
     * rectangles.
     */
    public final RectF cardRect;
    public final float density;
    /**
     * Six start/end color pairs, where entry i goes with titles[i], so a card's gradient and title
     * always come from the same index.
     */
    public final int[][] gradientColors;
    public final RectF gradientRect;
    public final Paint paint;
    public boolean nightMode;
    /**
     * Pixels scrolled, which scrollBy keeps in the range from 0 up to one six-row cycle.
     */
    public float scrollOffset;
    public final Paint textPaint;
    public final String[] titles;

    public CardColumnView(MainActivity context) {
        super(context);
        this.density = getResources().getDisplayMetrics().density;
        this.cardRect = new RectF();
        this.gradientRect = new RectF();
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(this.density * 11.0f);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        this.textPaint = textPaint;
        this.gradientColors = new int[][]{new int[]{-37987, -24963}, new int[]{-13058568, -10262799}, new int[]{-13315175, -16337196}, new int[]{-680437, -1096636}, new int[]{-5745161, -1292135}, new int[]{-298343, -14438939}};
        this.titles = new String[]{"4K HDR 夜景延时摄影：城市流光", "Liquid Glass AGSL 着色器原理解析", "哔哩哔哩首页双列卡片滑动测试", "物理弹簧动画与光学色散效果预览", "Material 质感与高刷流畅交互体验", "LSPosed API 102 现代化模块架构"};
    }

    public final void scrollBy(float delta) {
        // One cycle is six rows of 128dp, the same 120dp card plus 8dp gap that onDraw uses as
        // rowHeight. At density 3 a row is 384px and a cycle is 2304px, and an offset of -100
        // wraps to 2204.
        float totalHeight = 128.0f * this.density * 6.0f;
        this.scrollOffset += delta;
        // wrap the offset over the six-row cycle
        if (totalHeight > 1.0f) {
            this.scrollOffset %= totalHeight;
            // Java's % keeps the sign of the dividend, so a negative remainder must be shifted up
            // by one cycle.
            if (this.scrollOffset < 0.0f) {
                this.scrollOffset += totalHeight;
            }
        }
        invalidate();
    }

    @Override // android.view.View
    public final void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        float width = getWidth();
        float height = getHeight();
        // Before layout the size is zero, and drawing is skipped.
        if (width <= 0.0f || height <= 0.0f) {
            return;
        }
        canvas.drawColor(this.nightMode ? -15263718 : -920585);
        float margin = 10.0f * this.density;
        float gap = 8.0f * this.density;
        // Two equal columns share what is left after both outer margins and the single gap between
        // them.
        float cardWidth = (width - (2.0f * margin) - gap) * 0.5f;
        float cardHeight = 120.0f * this.density;
        float rowHeight = cardHeight + gap;
        // The two extra rows, plus rows -2 and -1 in the loop, cover partly visible rows at both
        // edges while scrolling.
        int visibleRows = ((int) (height / rowHeight)) + 2;
        int cardBg = this.nightMode ? -14408149 : Color.WHITE;
        int textColor = this.nightMode ? -1710101 : -15197924;
        for (int row = -2; row <= visibleRows; row++) {
            // Only the offset within one row shifts the grid, while the whole-row part picks
            // colors through scrollRow instead.
            float y = (row * rowHeight) - (this.scrollOffset % rowHeight);
            // Cards lying wholly below or above the view are skipped.
            if (!(y > height) && !(y + cardHeight < 0.0f)) {
                int scrollRow = ((int) (this.scrollOffset / rowHeight)) + row;
                // The double modulo maps negative rows into 0..5. With offset 0, row -2 gives -2 %
                // 6 = -2, then +6 = 4.
                int cs = ((scrollRow % 6) + 6) % 6;
                for (int col = 0; col < 2; col++) {
                    float x = margin + col * (cardWidth + gap);
                    // With cs 4 and col 1, (8 + 1) % 6 = 3, so the pair and title at index 3 are
                    // used.
                    int rowColorIndex = ((cs * 2) + col) % this.gradientColors.length;
                    int[] colors = this.gradientColors[rowColorIndex];
                    this.cardRect.set(x, y, x + cardWidth, y + cardHeight);
                    // The shader is cleared first because a Paint with a shader ignores its color,
                    // and the paint still holds the previous card's gradient.
                    this.paint.setShader(null);
                    this.paint.setColor(cardBg);
                    canvas.drawRoundRect(this.cardRect, 12.0f * this.density, 12.0f * this.density, this.paint);
                    // The gradient covers the top 68% of the card and is drawn over the plain card
                    // body.
                    this.gradientRect.set(x, y, x + cardWidth, (0.68f * cardHeight) + y);
                    this.paint.setShader(new LinearGradient(this.gradientRect.left, this.gradientRect.top, this.gradientRect.right, this.gradientRect.bottom, colors[0], colors[1], Shader.TileMode.CLAMP));
                    canvas.drawRoundRect(this.gradientRect, 12.0f * this.density, 12.0f * this.density, this.paint);
                    this.paint.setShader(null);
                    this.paint.setColor(1996488704);
                    // A small 44 by 16 dp rounded badge in the card's top-left corner.
                    canvas.drawRoundRect(x + (8.0f * this.density), y + (8.0f * this.density), x + (52.0f * this.density), y + (24.0f * this.density), 6.0f * this.density, 6.0f * this.density, this.paint);
                    this.textPaint.setColor(textColor);
                    String title = this.titles[rowColorIndex];
                    Intrinsics.checkNotNullParameter(title, "<this>");
                    // Titles longer than 11 characters are cut to fit a half-width card, and
                    // shorter ones are kept whole.
                    String shownTitle = title.substring(0, Math.min(title.length(), 11));
                    // The baseline sits at 86% of card height, in the plain area under the
                    // gradient.
                    canvas.drawText(shownTitle, x + (8.0f * this.density), y + (cardHeight * 0.86f), this.textPaint);
                }
            }
        }
    }
}
