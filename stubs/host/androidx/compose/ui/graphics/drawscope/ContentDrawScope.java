// Stand-in for Compose's ContentDrawScope, for the module's lookups.
package androidx.compose.ui.graphics.drawscope;

public interface ContentDrawScope extends DrawScope {
    void drawContent();
}
