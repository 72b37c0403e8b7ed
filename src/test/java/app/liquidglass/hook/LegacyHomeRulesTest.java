/*
 * Tests the GlassHelper rules below the jobs on hand-built view trees, without hooks or a running
 * home page. These rules are: which children of a tab host are hidden or stripped and which colour
 * becomes the base, how visible tabs map to indices, how scroll views get bottom padding, and how
 * deep the publish container search goes. Each test builds views under a context from setUp and
 * calls the helper directly.
 */
package app.liquidglass.hook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.glass.effects.LiquidGlassTabBar;
import app.hook.EntrySupplier;

import com.bilibili.lib.homepage.widget.HomeTabPublishView;

import io.github.synedex.bililiquidglass.XposedEntry;

import kotlin.jvm.internal.Ref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import tv.danmaku.bili.BiliContext;

/** The rules the legacy-home jobs rest on: styling decisions, tab index fallbacks, feed padding, publish detection. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LegacyHomeRulesTest {
    private Context context;
    private GlassHelper helper;

    @Before
    public void setUp() {
        // Ids such as bottom_tab_divider and publish_plus are looked up through BiliContext, so
        // the views are created under it.
        context = new BiliContext(RuntimeEnvironment.getApplication());
        XposedEntry entry = new XposedEntry();
        // The helper gets a fresh entry and supplier in each test, so no state is shared between
        // tests.
        helper = new GlassHelper(entry, new EntrySupplier(entry, 0));
    }

    /**
     * Adds the child at full width with the given height and returns it, so a tree can be built in
     * one expression per view.
     */
    private <T extends View> T add(ViewGroup parent, T child, int height) {
        parent.addView(child, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return child;
    }

    /**
     * Measures at an exact size and lays out at the origin, so the bounds that adjustScrollPadding
     * compares are fixed.
     */
    private static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    @Test
    public void styleChildrenHidesSkinAndThinViewsClearsGroupsAndTakesTheRowColour() {
        FrameLayout host = new FrameLayout(context);
        ImageView skin = add(host, new ImageView(context), 100);
        skin.setImageDrawable(new ColorDrawable(0xFFFF0000));
        View divider = add(host, new View(context), 40);
        divider.setId(BiliContext.id("bottom_tab_divider"));
        View thin = add(host, new View(context), 3);
        TextView label = add(host, new TextView(context), 40);
        label.setBackgroundColor(0xFF00FF00);
        FrameLayout wrapper = add(host, new FrameLayout(context), 100);
        wrapper.setBackgroundColor(0xFF112233);
        ImageView icon = add(wrapper, new ImageView(context), 60);
        icon.setImageDrawable(new ColorDrawable(0xFF0000FF));
        LinearLayout row = add(wrapper, new LinearLayout(context), 100);
        row.setBackgroundColor(0xFF202124);
        View tab = add(row, new View(context), 100);
        tab.setBackgroundColor(0xFF445566);

        Ref.ObjectRef<Integer> base = new Ref.ObjectRef<>();
        // The bar, the null argument, 6, the base holder, the host and 1 are passed as the
        // helper's static form expects; base receives the colour the bar should take.
        GlassHelper.styleChildren(helper, new LiquidGlassTabBar(context), null, 6, base, host, 1);

        // A top-level ImageView (a skin) is hidden, made fully transparent and loses its drawable,
        // while the ImageView inside the wrapper keeps its drawable and stays visible.
        assertTrue(skin.getVisibility() == View.GONE && skin.getAlpha() == 0f && skin.getDrawable() == null);
        // The divider is matched by its id and the 3 px view by its height, and both are hidden.
        assertTrue(divider.getVisibility() == View.GONE && thin.getVisibility() == View.GONE);
        // A TextView keeps its background, while the plain tab view below the row loses its own.
        assertTrue(label.getVisibility() == View.VISIBLE && label.getBackground() != null);
        assertTrue(icon.getVisibility() == View.VISIBLE && icon.getDrawable() != null);
        assertTrue(wrapper.getBackground() == null && row.getBackground() == null && tab.getBackground() == null);
        // The plain wrapper's colour is found first; the tab row's colour replaces it.
        assertEquals(0xFF202124, (int) base.element);
    }

    @Test
    public void tabIndexAndCountFallBackWhenTabsAreHiddenUnselectedOrMissing() {
        FrameLayout root = new FrameLayout(context);
        LinearLayout row = add(root, new LinearLayout(context), 100);
        View[] tabs = new View[4];
        for (int i = 0; i < 4; i++) tabs[i] = add(row, new View(context), 100);
        tabs[1].setVisibility(View.GONE);

        // Tabs 0, 2 and 3 are visible, so the count is 3 and the indices are positions among
        // visible tabs only.
        assertEquals(3, helper.tabCount(root));
        assertEquals(0, helper.selectedTabIndex(root));
        tabs[3].setSelected(true);
        // tabs[3] is the third visible tab, so its index is 2.
        assertEquals(2, helper.selectedTabIndex(root));
        // A given view wins over the raw index: tabs[2] is the second visible tab, so 1.
        assertEquals(1, helper.resolveTabIndex(root, tabs[2], 0));
        // A raw child index of 2 maps to visible position 1.
        assertEquals(1, helper.resolveTabIndex(root, null, 2));
        // An index on a hidden tab or past the row gives the selected tab.
        assertEquals(2, helper.resolveTabIndex(root, null, 1));
        assertEquals(2, helper.resolveTabIndex(root, null, 9));

        for (View t : tabs) t.setVisibility(View.GONE);
        // With every tab hidden, the count falls back to all four children, and raw indices are
        // used as they are, with -1 clamped to 0.
        assertEquals(4, helper.tabCount(root));
        assertEquals(3, helper.resolveTabIndex(root, null, 3));
        assertEquals(0, helper.resolveTabIndex(root, null, -1));
        // A root with no tab row gives a default count of 5.
        assertEquals(5, helper.tabCount(new FrameLayout(context)));
    }

    @Test
    public void adjustScrollPaddingPadsFromTheOriginalPaddingWithoutStacking() {
        FrameLayout content = new FrameLayout(context);
        ScrollView shortList = add(content, new ScrollView(context), 300);
        add(shortList, new View(context), 1000);
        FrameLayout wrapper = add(content, new FrameLayout(context), ViewGroup.LayoutParams.MATCH_PARENT);
        ScrollView feed = add(wrapper, new ScrollView(context), ViewGroup.LayoutParams.MATCH_PARENT);
        ScrollView padded = add(wrapper, new ScrollView(context), ViewGroup.LayoutParams.MATCH_PARENT);
        padded.setPadding(0, 0, 0, 400);
        // The content is 1000 × 2000 px; shortList is 300 px tall and so ends far above a 210 px
        // bar at the bottom.
        layout(content, 1000, 2000);

        helper.adjustScrollPadding(content, content, 2000, 210, 0);
        // Calling twice checks that the 210 px is set from the original padding, not added on top
        // of it.
        helper.adjustScrollPadding(content, content, 2000, 210, 0);
        assertEquals(210, feed.getPaddingBottom());
        assertFalse(feed.getClipToPadding());
        // A view whose padding of 400 already exceeds the bar height is left alone.
        assertEquals(400, padded.getPaddingBottom());
        // Ends above the bar: untouched.
        assertEquals(0, shortList.getPaddingBottom());
        assertTrue(shortList.getClipToPadding());

        // A smaller bar later pads from the original padding, not from the padding it added.
        helper.adjustScrollPadding(content, content, 2000, 150, 0);
        // The padding is 150, not 210 + 150, because the original padding of 0 is remembered.
        assertEquals(150, feed.getPaddingBottom());
    }

    @Test
    public void publishContainerIsFoundAtMostThreeVisibleLevelsDown() {
        FrameLayout tab = new FrameLayout(context);
        FrameLayout level1 = add(tab, new FrameLayout(context), 100);
        FrameLayout level2 = add(level1, new FrameLayout(context), 100);
        View plus = add(level2, new View(context), 100);
        plus.setId(BiliContext.id("publish_plus"));
        // publish_plus sits three levels under tab, so depth 0 reaches it, while starting at depth
        // 1 leaves too few levels.
        assertTrue(GlassHelper.isPublishContainer(tab, 0));
        assertFalse(GlassHelper.isPublishContainer(tab, 1));

        level1.setVisibility(View.INVISIBLE);
        // An invisible level stops the search even though the id is still there.
        assertFalse(GlassHelper.isPublishContainer(tab, 0));
        // A HomeTabPublishView counts as the container itself, even at depth 3.
        assertTrue(GlassHelper.isPublishContainer(new HomeTabPublishView(context), 3));
    }
}
