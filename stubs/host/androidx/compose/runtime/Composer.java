// Stand-in for Compose's Composer (what a composable emits into), for the module's lookups.
package androidx.compose.runtime;

public interface Composer {
}
