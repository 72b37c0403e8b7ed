// Stand-in for Compose's DelegatableNode (here a node that draws), for the module's lookups.
package androidx.compose.ui.node;

import androidx.compose.ui.graphics.drawscope.ContentDrawScope;

public interface DelegatableNode {
    void draw(ContentDrawScope scope);
}
