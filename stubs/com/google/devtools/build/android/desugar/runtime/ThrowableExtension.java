// Stand-in for the desugar runtime's ThrowableExtension, which the Android build tools inject;
// on this JVM a Throwable prints its own stack trace.
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {

    private ThrowableExtension() {
    }

    public static void printStackTrace(Throwable t) {
        t.printStackTrace();
    }
}
