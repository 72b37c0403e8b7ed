// Stand-in for kotlinx.coroutines' StateFlow (a readable current value), for the module's lookups.
package kotlinx.coroutines.flow;

public interface StateFlow<T> {
    T getValue();
}
