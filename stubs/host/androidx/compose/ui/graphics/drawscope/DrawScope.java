// Stand-in for Compose's DrawScope, for the module's lookups.
package androidx.compose.ui.graphics.drawscope;

public interface DrawScope {
    /** The area's size, packed: width's float bits in the upper 32 bits, height's in the lower. */
    long getSize();

    /** Fills the area with a packed colour. */
    void drawRect(long color);
}
