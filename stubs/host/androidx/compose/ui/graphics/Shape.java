// Stand-in for Compose's Shape, for the module's lookups.
package androidx.compose.ui.graphics;

public interface Shape {
}
