/*
 * Wraps platform AccessibilityNodeInfo.AccessibilityAction objects with an int id, an optional
 * K.p_2 command and an optional argument class, and builds a fixed table of them when the class
 * loads. Each constructor shown either adopts the platform action passed in or builds a new
 * AccessibilityAction from the id and label, so platformAction is always set. Equality, hashing
 * and getId all read the platform action rather than the stored id. toString starts from the
 * stored id and falls back to the platform label.
 */
package app.compat.accessibility;

import android.os.Build;
import android.view.accessibility.AccessibilityNodeInfo.AccessibilityAction;

public final class AccessibilityActionCompat {

    public static final AccessibilityActionCompat ACTION_CLICK;

    public static final AccessibilityActionCompat ACTION_SCROLL_FORWARD;

    public static final AccessibilityActionCompat ACTION_SCROLL_BACKWARD;

    public static final AccessibilityActionCompat ACTION_EXPAND;

    public static final AccessibilityActionCompat ACTION_COLLAPSE;

    public static final AccessibilityActionCompat ACTION_DISMISS;

    public static final AccessibilityActionCompat ACTION_SCROLL_UP;

    public static final AccessibilityActionCompat ACTION_SCROLL_DOWN;

    public static final AccessibilityActionCompat ACTION_SET_PROGRESS;

    /**
     * The int given to the constructor, which getId does not read; for entries that adopt a
     * platform action it holds the android.R.id value passed beside that action.
     */
    public final int id;

    public final K.p_2 command;

    /**
     * Either the object passed to the full constructor or an AccessibilityAction built from id and
     * label; getId and toString cast it to AccessibilityAction.
     */
    public final Object platformAction;

    /**
     * Argument class named by the table, for example SetTextAction for id 2097152 or
     * ScrollToPositionAction for the scroll-to-position entry; it is null in entries that name
     * none.
     */
    public final Class argumentClass;

    static {
        // Entries built from bare ids get their platform action from the constructor; the ids in
        // this first run are successive powers of two, from 1 through 2097152.
        new AccessibilityActionCompat(1);
        new AccessibilityActionCompat(2);
        new AccessibilityActionCompat(4);
        new AccessibilityActionCompat(8);
        ACTION_CLICK = new AccessibilityActionCompat(16);
        new AccessibilityActionCompat(32);
        new AccessibilityActionCompat(64);
        new AccessibilityActionCompat(128);
        new AccessibilityActionCompat(256, NavigationMovementAction.class);
        new AccessibilityActionCompat(512, NavigationMovementAction.class);
        new AccessibilityActionCompat(1024, HtmlNavigationAction.class);
        new AccessibilityActionCompat(2048, HtmlNavigationAction.class);
        ACTION_SCROLL_FORWARD = new AccessibilityActionCompat(4096);
        ACTION_SCROLL_BACKWARD = new AccessibilityActionCompat(8192);
        new AccessibilityActionCompat(16384);
        new AccessibilityActionCompat(32768);
        new AccessibilityActionCompat(65536);
        new AccessibilityActionCompat(131072, SetSelectionAction.class);
        ACTION_EXPAND = new AccessibilityActionCompat(262144);
        ACTION_COLLAPSE = new AccessibilityActionCompat(524288);
        ACTION_DISMISS = new AccessibilityActionCompat(1048576);
        new AccessibilityActionCompat(2097152, SetTextAction.class);
        // The entries from here on adopt platform constants, and those guarded on SDK_INT pass
        // null below the named level. The constructor then falls back to a fresh
        // AccessibilityAction. For example, on API 28 the page-up entry becomes new
        // AccessibilityAction(android.R.id.accessibilityActionPageUp, null).
        int i = Build.VERSION.SDK_INT;
        new AccessibilityActionCompat(
                AccessibilityAction.ACTION_SHOW_ON_SCREEN,
                android.R.id.accessibilityActionShowOnScreen, null, null, null);
        new AccessibilityActionCompat(
                AccessibilityAction.ACTION_SCROLL_TO_POSITION,
                android.R.id.accessibilityActionScrollToPosition, null, null, ScrollToPositionAction.class);
        ACTION_SCROLL_UP = new AccessibilityActionCompat(
                AccessibilityAction.ACTION_SCROLL_UP,
                android.R.id.accessibilityActionScrollUp, null, null, null);
        new AccessibilityActionCompat(
                AccessibilityAction.ACTION_SCROLL_LEFT,
                android.R.id.accessibilityActionScrollLeft, null, null, null);
        ACTION_SCROLL_DOWN = new AccessibilityActionCompat(
                AccessibilityAction.ACTION_SCROLL_DOWN,
                android.R.id.accessibilityActionScrollDown, null, null, null);
        new AccessibilityActionCompat(
                AccessibilityAction.ACTION_SCROLL_RIGHT,
                android.R.id.accessibilityActionScrollRight, null, null, null);
        new AccessibilityActionCompat(
                i >= 29 ? AccessibilityAction.ACTION_PAGE_UP : null,
                android.R.id.accessibilityActionPageUp, null, null, null);
        new AccessibilityActionCompat(
                i >= 29 ? AccessibilityAction.ACTION_PAGE_DOWN : null,
                android.R.id.accessibilityActionPageDown, null, null, null);
        new AccessibilityActionCompat(
                i >= 29 ? AccessibilityAction.ACTION_PAGE_LEFT : null,
                android.R.id.accessibilityActionPageLeft, null, null, null);
        new AccessibilityActionCompat(
                i >= 29 ? AccessibilityAction.ACTION_PAGE_RIGHT : null,
                android.R.id.accessibilityActionPageRight, null, null, null);
        new AccessibilityActionCompat(
                AccessibilityAction.ACTION_CONTEXT_CLICK,
                android.R.id.accessibilityActionContextClick, null, null, null);
        ACTION_SET_PROGRESS = new AccessibilityActionCompat(
                AccessibilityAction.ACTION_SET_PROGRESS,
                android.R.id.accessibilityActionSetProgress, null, null, SetProgressAction.class);
        new AccessibilityActionCompat(
                AccessibilityAction.ACTION_MOVE_WINDOW,
                android.R.id.accessibilityActionMoveWindow, null, null, MoveWindowAction.class);
        new AccessibilityActionCompat(
                AccessibilityAction.ACTION_SHOW_TOOLTIP,
                android.R.id.accessibilityActionShowTooltip, null, null, null);
        new AccessibilityActionCompat(
                AccessibilityAction.ACTION_HIDE_TOOLTIP,
                android.R.id.accessibilityActionHideTooltip, null, null, null);
        new AccessibilityActionCompat(
                i >= 30 ? AccessibilityAction.ACTION_PRESS_AND_HOLD : null,
                android.R.id.accessibilityActionPressAndHold, null, null, null);
        new AccessibilityActionCompat(
                i >= 30 ? AccessibilityAction.ACTION_IME_ENTER : null,
                android.R.id.accessibilityActionImeEnter, null, null, null);
        new AccessibilityActionCompat(
                i >= 32 ? AccessibilityAction.ACTION_DRAG_START : null,
                android.R.id.accessibilityActionDragStart, null, null, null);
        new AccessibilityActionCompat(
                i >= 32 ? AccessibilityAction.ACTION_DRAG_DROP : null,
                android.R.id.accessibilityActionDragDrop, null, null, null);
        new AccessibilityActionCompat(
                i >= 32 ? AccessibilityAction.ACTION_DRAG_CANCEL : null,
                android.R.id.accessibilityActionDragCancel, null, null, null);
        new AccessibilityActionCompat(
                i >= 33 ? AccessibilityAction.ACTION_SHOW_TEXT_SUGGESTIONS : null,
                android.R.id.accessibilityActionShowTextSuggestions, null, null, null);
        new AccessibilityActionCompat(
                i >= 34 ? AccessibilityAction.ACTION_SCROLL_IN_DIRECTION : null,
                android.R.id.accessibilityActionScrollInDirection, null, null, null);
    }

    /**
     * Reads the id from the wrapped platform action, not from the id field; this throws
     * ClassCastException if platformAction is not an AccessibilityAction.
     */
    public final int getId() {
        return ((AccessibilityAction) this.platformAction).getId();
    }

    public AccessibilityActionCompat(int i) {
        this(null, i, null, null, null);
    }

    public AccessibilityActionCompat(int i, Class cls) {
        this(null, i, null, null, cls);
    }

    /**
     * Takes an existing platform action in obj, or null to build one from i and the label str;
     * command and cls are stored as given.
     */
    public AccessibilityActionCompat(Object obj, int i, String str, K.p_2 command, Class cls) {
        this.id = i;
        this.command = command;
        this.platformAction = obj == null ? new AccessibilityAction(i, str) : obj;
        this.argumentClass = cls;
    }

    /**
     * Only platformAction decides equality, so two wrappers with different commands or argument
     * classes but equal platform actions compare equal.
     */
    public boolean equals(Object obj) {
        Object obj2 = this.platformAction;
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof AccessibilityActionCompat)) {
            return false;
        }
        AccessibilityActionCompat accessibilityActionCompat2 = (AccessibilityActionCompat) obj;
        Object obj3 = accessibilityActionCompat2.platformAction;
        if (obj2 == null) {
            if (obj3 != null) {
                return false;
            }
        } else if (!obj2.equals(obj3)) {
            return false;
        }
        return true;
    }

    /**
     * Kept in step with equals: it hashes only platformAction, giving 0 when it is null.
     */
    public int hashCode() {
        Object obj = this.platformAction;
        if (obj != null) {
            return obj.hashCode();
        }
        return 0;
    }

    /**
     * Example: for an id where K.g.d returns "ACTION_UNKNOWN" and the label is "Archive", the
     * result is "AccessibilityActionCompat: Archive". Without a label, the text stays
     * "ACTION_UNKNOWN".
     */
    public String toString() {
        StringBuilder sb = new StringBuilder("AccessibilityActionCompat: ");
        String nameOf = K.g.d(this.id);
        if (nameOf.equals("ACTION_UNKNOWN")) {
            Object obj = this.platformAction;
            if (((AccessibilityAction) obj).getLabel() != null) {
                nameOf = ((AccessibilityAction) obj).getLabel().toString();
            }
        }
        return sb.append(nameOf).toString();
    }
}
