/*
 * Wraps a Throwable in a final field so a failure can travel where a result is expected.
 */
package common;

/**
 * Holds the failure of a call whose result was expected, so the caller can tell it from a value.
 */
public final class ErrorResult {
    public final Throwable exception;

    public ErrorResult(Throwable exception) {
        this.exception = exception;
    }
}
