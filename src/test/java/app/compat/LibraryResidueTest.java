/*
 * Drives library support classes the way their outside libraries call them, on Robolectric. It
 * covers an object pool, accessibility action wrappers and a node provider adapter, a
 * touch-exploration listener, and IME content commits. It also covers emoji font loading on a
 * pool, a chip outline, a carousel layout listener and styled-attribute saving. Most tests build
 * real views and check platform state, such as node text, importance flags, outlines and looper
 * idleness. The two emoji tests share runEmojiSetup, which only passes if the task shuts its own
 * pool down. View.sDebugViewAttributes is restored in finally so it does not leak into later
 * tests.
 */
package app.compat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipDescription;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.view.ContentInfo;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeInfo.AccessibilityAction;
import android.view.accessibility.AccessibilityNodeProvider;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import app.compat.accessibility.AccessibilityActionCompat;
import app.compat.accessibility.NodeProviderAdapter;
import app.compat.accessibility.TouchExplorationListener;
import app.glass.effects.GlassOutlineProvider;
import app.glass.effects.GlassRenderUtils;
import app.ime.ContentCommitConnection;
import app.liquidglass.hook.DeferredTask;
import app.liquidglass.hook.LayoutChangeListener;
import app.pool.ObjectPool;
import callbacks.ContentCommitCallback;
import com.google.android.material.carousel.CarouselLayoutManager;
import com.google.android.material.chip.Chip;
import emoji.FontProviderLoader;
import support.TaggedPair;
import widget.ContentReceiver;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Library residue, each called as its outside library calls it, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class LibraryResidueTest {
    /**
     * The application context serves the tests that need no activity window.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void objectPoolIsALifoStackThatRefusesDuplicatesAndOverflow() {
        // Capacity 2: at most two released objects are held.
        ObjectPool pool = new ObjectPool(2);
        Object a = new Object(), b = new Object(), c = new Object();
        // An empty pool yields null, not a fresh object.
        assertNull(pool.acquire());
        assertTrue(pool.releaseChecked(a));
        pool.release(b);
        // The pool already holds a and b, so c is refused with false.
        assertFalse(pool.releaseChecked(c));
        // The unchecked release of c while the pool is full must not throw.
        pool.release(c);
        // Releasing a again while it is pooled counts as a duplicate and throws.
        assertThrows(IllegalStateException.class, () -> pool.releaseChecked(a));
        // Acquisition is last-in first-out: b, then a, then null once empty.
        assertSame(b, pool.acquire());
        assertSame(a, pool.acquire());
        assertNull(pool.acquire());
        // A capacity of zero is rejected at construction.
        assertThrows(IllegalArgumentException.class, () -> new ObjectPool(0));
    }

    @Test
    public void accessibilityActionsCarryIdsCompareByPlatformActionAndNameThemselves() {
        // The click wrapper reports the platform's numeric click id.
        assertEquals(AccessibilityNodeInfo.ACTION_CLICK, AccessibilityActionCompat.ACTION_CLICK.getId());
        // The scroll-up wrapper uses the framework resource id as its id.
        assertEquals(android.R.id.accessibilityActionScrollUp, AccessibilityActionCompat.ACTION_SCROLL_UP.getId());
        // The wrapper keeps the very platform action object, not a copy.
        assertSame(AccessibilityAction.ACTION_SET_PROGRESS, AccessibilityActionCompat.ACTION_SET_PROGRESS.platformAction);
        // It wraps the platform click with a different label, "tap".
        AccessibilityActionCompat click = new AccessibilityActionCompat(AccessibilityAction.ACTION_CLICK, 0, "tap", null, null);
        // Equality and hashCode follow the platform action, not the label, so this equals the
        // ACTION_CLICK constant.
        assertEquals(AccessibilityActionCompat.ACTION_CLICK, click);
        assertEquals(AccessibilityActionCompat.ACTION_CLICK.hashCode(), click.hashCode());
        assertNotEquals(AccessibilityActionCompat.ACTION_EXPAND, AccessibilityActionCompat.ACTION_COLLAPSE);
        // A standard action prints the name of its constant.
        assertEquals("AccessibilityActionCompat: ACTION_SCROLL_DOWN", AccessibilityActionCompat.ACTION_SCROLL_DOWN.toString());
        // With no platform action, toString falls back to the label.
        assertEquals("AccessibilityActionCompat: Archive",
                new AccessibilityActionCompat(null, 0x7f0a0001, "Archive", null, null).toString());
    }

    @Test
    public void nodeProviderAdapterForwardsLookupsFocusAndActions() {
        // setup brings the activity to resumed, so the button can be attached and take focus.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Button play = new Button(activity);
        play.setText("Play");
        // All caps is turned off so the node text stays "Play" exactly.
        play.setAllCaps(false);
        activity.setContentView(play);
        NodeProviderAdapter adapter = new NodeProviderAdapter(new A0.h_2(play));
        // A delegate returns the adapter, so getAccessibilityNodeProvider on the button reaches
        // it.
        play.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public AccessibilityNodeProvider getAccessibilityNodeProvider(View v) {
                return adapter;
            }
        });
        AccessibilityNodeProvider provider = play.getAccessibilityNodeProvider();
        assertEquals("Play", provider.createAccessibilityNodeInfo(AccessibilityNodeProvider.HOST_VIEW_ID).getText().toString());
        // Id 3 is not the host, and it yields no node.
        assertNull(provider.createAccessibilityNodeInfo(3));
        // Nothing is focused yet, so the input-focus lookup returns null.
        assertNull(provider.findFocus(AccessibilityNodeInfo.FOCUS_INPUT));
        // Without focusable-in-touch-mode, requestFocus could be refused while in touch mode.
        play.setFocusableInTouchMode(true);
        assertTrue(play.requestFocus());
        assertTrue(provider.findFocus(AccessibilityNodeInfo.FOCUS_INPUT).isFocused());
        int[] clicks = {0};
        play.setOnClickListener(v -> clicks[0]++);
        // The click on the host goes through to the real click listener.
        assertTrue(provider.performAction(AccessibilityNodeProvider.HOST_VIEW_ID, AccessibilityNodeInfo.ACTION_CLICK, null));
        // An action on the unknown id 3 fails and does not click, so clicks stays 1.
        assertFalse(provider.performAction(3, AccessibilityNodeInfo.ACTION_CLICK, null));
        assertEquals(1, clicks[0]);
    }

    @Test
    public void touchExplorationHidesTheDropDownIconOfANonEditableMenuOnly() {
        AccessibilityManager manager = ctx.getSystemService(AccessibilityManager.class);
        AutoCompleteTextView menu = new AutoCompleteTextView(ctx);
        // With a null key listener, this menu counts as not editable.
        menu.setKeyListener(null);
        View icon = new View(ctx), editableIcon = new View(ctx);
        // Both listeners are added before the state changes, so each sees both transitions.
        manager.addTouchExplorationStateChangeListener(new TouchExplorationListener(new E0.l_2(new E0.m_2(menu, icon))));
        manager.addTouchExplorationStateChangeListener(new TouchExplorationListener(
                new E0.l_2(new E0.m_2(new AutoCompleteTextView(ctx), editableIcon))));
        shadowOf(manager).setTouchExplorationEnabled(true);
        // With exploration on, the icon of the non-editable menu is hidden from accessibility.
        assertEquals(View.IMPORTANT_FOR_ACCESSIBILITY_NO, icon.getImportantForAccessibility());
        shadowOf(manager).setTouchExplorationEnabled(false);
        // Turning exploration off sets the icon back to YES explicitly, not to AUTO.
        assertEquals(View.IMPORTANT_FOR_ACCESSIBILITY_YES, icon.getImportantForAccessibility());
        // The editable menu's icon is never changed, so it keeps the default AUTO.
        assertEquals(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO, editableIcon.getImportantForAccessibility());
    }

    @Test
    public void imeContentReachesTheReceiverAndUnhandledContentFallsThrough() {
        // The listener takes only image content. Returning null marks the payload as consumed, and
        // returning it unchanged passes it on.
        ContentReceiver field = new ContentReceiver(ctx);
        List<ContentInfo> taken = new ArrayList<>();
        field.setOnReceiveContentListener(new String[] {"image/*"}, (v, payload) -> {
            if (!payload.getClip().getDescription().hasMimeType("image/*")) return payload;
            taken.add(payload);
            return null;
        });
        int[] passedOn = {0};
        // The base connection counts how often commits fall through to it, and always reports
        // false.
        InputConnection base = new InputConnectionWrapper(null, false) {
            @Override
            public boolean commitContent(InputContentInfo info, int flags, Bundle opts) {
                passedOn[0]++;
                return false;
            }
        };
        // ContentCommitConnection routes commits to field, the receiver held by the callback,
        // before the base.
        InputConnection ic = new ContentCommitConnection(base, new ContentCommitCallback(0, field));
        Uri gif = Uri.parse("content://media/1"), link = Uri.parse("https://example.invalid/1.gif");
        InputContentInfo image = new InputContentInfo(gif, new ClipDescription("gif", new String[] {"image/gif"}), link);
        Bundle opts = new Bundle();
        // The grant flag comes with the image, and the consumed commit reports true.
        assertTrue(ic.commitContent(image, InputConnection.INPUT_CONTENT_GRANT_READ_URI_PERMISSION, opts));
        ContentInfo payload = taken.get(0);
        assertEquals(ContentInfo.SOURCE_INPUT_METHOD, payload.getSource());
        assertEquals(gif, payload.getClip().getItemAt(0).getUri());
        assertEquals(link, payload.getLinkUri());
        // The original InputContentInfo rides along in the payload extras under the androidx key.
        assertSame(image, payload.getExtras().getParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO"));
        // opts is left unchanged, and the extras live on the payload, not in the caller's bundle.
        assertTrue(opts.isEmpty());
        // A consumed commit never reaches the base.
        assertEquals(0, passedOn[0]);
        InputContentInfo text = new InputContentInfo(Uri.parse("content://notes/2"), new ClipDescription("note", new String[] {"text/plain"}));
        // Plain text is not consumed, so it falls through to the base, which returns false. A null
        // opts is accepted.
        assertFalse(ic.commitContent(text, 0, null));
        // Only the image was taken, and the base was called exactly once.
        assertEquals(1, taken.size());
        assertEquals(1, passedOn[0]);
    }

    /** Loader that records what the emoji set-up reports to it and on which thread. */
    static final class RecordingLoader extends FontProviderLoader {
        /**
         * The fields are volatile because the pool thread writes them and the test thread reads
         * them after the wait.
         */
        volatile Typeface font;
        volatile Throwable failure;
        volatile String thread;

        @Override
        public void onLoaded(Typeface font) {
            this.font = font;
            // The thread name proves on which thread the callback ran.
            thread = Thread.currentThread().getName();
        }

        @Override
        public void onFailed(Throwable throwable) {
            failure = throwable;
            thread = Thread.currentThread().getName();
        }
    }

    private RecordingLoader runEmojiSetup() throws InterruptedException {
        // Core size 0, at most one thread named EmojiCompatInitializer, and an unbounded queue.
        // The pool is never shut down here.
        ThreadPoolExecutor pool = new ThreadPoolExecutor(0, 1, 15, TimeUnit.SECONDS, new LinkedBlockingDeque<>(),
                r -> new Thread(r, "EmojiCompatInitializer"));
        RecordingLoader loader = new RecordingLoader();
        // The task gets the pool itself, so it can load on it and shut it down.
        pool.execute(new DeferredTask(new TaggedPair(1, ctx), loader, pool, 1));
        // awaitTermination returns true only after shutdown, so this fails if the task leaves the
        // pool running or takes over 5 seconds.
        assertTrue(pool.awaitTermination(5, TimeUnit.SECONDS));
        return loader;
    }

    /** Emoji font provider serving a real TrueType file from the test class path. */
    public static final class EmojiFontProvider extends ContentProvider {
        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // A real font file from the class path is copied to a temp file, because
            // ParcelFileDescriptor.open needs a file.
            try (InputStream in = LibraryResidueTest.class.getResourceAsStream("/fonts/AndroidClock.ttf")) {
                File font = File.createTempFile("emoji", ".ttf");
                font.deleteOnExit();
                Files.copy(in, font.toPath(), StandardCopyOption.REPLACE_EXISTING);
                return ParcelFileDescriptor.open(font, ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (IOException e) {
                // openFile may only throw FileNotFoundException, so I/O errors are rethrown as
                // one.
                throw new FileNotFoundException(e.getMessage());
            }
        }

        /**
         * Only openFile is used by the font load. The other provider calls return empty results.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void emojiSetupLoadsFromTheProviderOnThePoolAndReportsThroughIt() throws InterruptedException {
        // The ResolveInfo answers the LOAD_EMOJI_FONT intent with an authority matching the
        // provider registered below.
        ResolveInfo provider = new ResolveInfo();
        provider.providerInfo = new ProviderInfo();
        provider.providerInfo.authority = "emoji.fonts.test";
        shadowOf(ctx.getPackageManager()).addResolveInfoForIntent(new Intent("androidx.content.action.LOAD_EMOJI_FONT"), provider);
        // The same authority makes the resolved provider reachable for the font request.
        Robolectric.setupContentProvider(EmojiFontProvider.class, "emoji.fonts.test");
        RecordingLoader loader = runEmojiSetup();
        assertNull(loader.failure);
        assertNotNull(loader.font);
        // The font arrives on the pool's thread, not the main thread.
        assertEquals("EmojiCompatInitializer", loader.thread);
    }

    @Test
    public void missingEmojiFontProviderIsReportedAndThePoolShutDown() throws InterruptedException {
        // No provider answers the intent here, so the failure callback fires, and runEmojiSetup
        // still requires the pool to shut down.
        RecordingLoader loader = runEmojiSetup();
        assertEquals("EmojiCompat font provider not available on this device.", loader.failure.getMessage());
    }

    @Test
    public void chipOutlineFollowsItsBackgroundOrVanishesWithoutOne() {
        Chip chip = new Chip(ctx);
        // Kind 2 of the outline provider is tested on a chip.
        chip.setOutlineProvider(new GlassOutlineProvider(chip, 2));
        // A 120 x 40 layout fixes the bounds that the outline is expected to follow.
        chip.layout(0, 0, 120, 40);
        chip.draw(new Canvas(Bitmap.createBitmap(120, 40, Bitmap.Config.ARGB_8888)));
        Outline outline = new Outline();
        chip.getOutlineProvider().getOutline(chip, outline);
        Rect rect = new Rect();
        assertTrue(outline.getRect(rect));
        assertEquals(new Rect(0, 0, 120, 40), rect);
        // The radius is 20, half of the 40 px height, so the ends are fully round.
        assertEquals(20f, outline.getRadius(), 0f);
        // Once chip.e is null, the provider yields an outline with alpha 0.
        chip.e = null;
        Outline none = new Outline();
        chip.getOutlineProvider().getOutline(chip, none);
        assertEquals(0f, none.getAlpha(), 0f);
    }

    @Test
    public void carouselRefreshIsPostedOnlyWhenTheBoundsChange() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView recycler = new RecyclerView(activity);
        // The listener is registered before the view is attached, so it sees every layout.
        recycler.addOnLayoutChangeListener(new LayoutChangeListener(1, new CarouselLayoutManager(recycler)));
        activity.setContentView(recycler);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // 100 ms of idling lets the first layout finish.
        looper.idleFor(Duration.ofMillis(100));
        int width = recycler.getWidth(), height = recycler.getHeight();
        // The relayout repeats the same exact size and bounds.
        recycler.forceLayout();
        recycler.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, width, height);
        // Unchanged bounds post nothing, so the looper stays idle.
        assertTrue(looper.isIdle());
        // New bounds of 50 x 50 make the listener post its refresh.
        recycler.layout(0, 0, 50, 50);
        looper.idle();
        // After the posted work runs, the width is back to the parent-given width, which takes a
        // fresh layout.
        assertEquals(width, recycler.getWidth());
    }

    @Test
    public void saveAttributesRecordWhereEachStyledAttributeCameFrom() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CoordinatorLayout layout = new CoordinatorLayout(activity);
        RecyclerView recycler = new RecyclerView(activity);
        int[] styleable = {android.R.attr.minWidth, android.R.attr.minHeight};
        // Only minHeight is set, and it comes from the inline attribute set, not from a resource.
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(android.R.attr.minHeight, "12dp").build();
        // The static flag turns on attribute-source recording, and the finally below turns it off
        // for later tests.
        View.sDebugViewAttributes = true;
        try {
            GlassRenderUtils.saveCoordinatorAttributes(layout, activity, styleable, attrs,
                    activity.obtainStyledAttributes(attrs, styleable, 2130903345, 0));
            GlassRenderUtils.saveRecyclerAttributes(recycler, activity, styleable, null,
                    activity.obtainStyledAttributes(null, styleable, 2130903729, 0), 2130903729);
            // One entry: minHeight maps to 0 because its value came from no resource, and the
            // unset minWidth is absent.
            assertEquals(Collections.singletonMap(android.R.attr.minHeight, 0), layout.getAttributeSourceResourceMap());
            // The recycler case with no attribute set records both styleable attributes.
            assertEquals(2, recycler.getAttributeSourceResourceMap().size());
        } finally {
            View.sDebugViewAttributes = false;
        }
    }
}
