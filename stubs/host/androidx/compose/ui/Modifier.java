// Stand-in for Compose's Modifier (the empty Companion; an element's node), for the module's lookups.
package androidx.compose.ui;

import androidx.compose.ui.node.DelegatableNode;

public interface Modifier {
    Modifier Companion = new Modifier() { };

    /** The node this element draws with; the empty modifier has none. */
    default DelegatableNode create() {
        return null;
    }
}
