package tracing;

import androidx.tracing.Trace;

public final class TraceUtil {

    /** Whether system tracing is on, so that trace sections are worth writing. */
    public static boolean isEnabled() {
        return Trace.isEnabled();
    }
}
