// Stand-in for the RenderScript support library's context. There is no RenderScript runtime on
// this JVM: the allocations and scripts of this package do their work in Java.
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {

    private RenderScript() {
    }

    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    /**
     * Empty here; the library releases the native context.
     */
    public void destroy() {
    }
}
