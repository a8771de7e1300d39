// Stand-in for the RenderScript support library's Element: the kind of one cell of an
// allocation. Both kinds used here are four 8-bit channels, kept as one ARGB int per cell.
package android.support.v8.renderscript;

public class Element {

    private Element() {
    }

    public static Element RGBA_8888(RenderScript rs) {
        // A new Element each call, rs ignored; the library caches one per context.
        return new Element();
    }

    public static Element U8_4(RenderScript rs) {
        return new Element();
    }
}
