// Stand-in for the RenderScript support library's Allocation: a two-dimensional block of ARGB
// cells held in Java, filled from and copied back to a bitmap of the same size.
package android.support.v8.renderscript;

import android.graphics.Bitmap;

public class Allocation {

    private final Type type;
    int[] cells;

    private Allocation(Type type) {
        this.type = type;
        this.cells = new int[type.getX() * type.getY()];
    }

    /**
     * This stub ignores the RenderScript context and keeps the cells in a Java array. The real
     * createTyped allocates through the context.
     */
    public static Allocation createTyped(RenderScript rs, Type type) {
        return new Allocation(type);
    }

    public Type getType() {
        return type;
    }

    public void copyFrom(Bitmap b) {
        checkSize(b);
        b.getPixels(cells, 0, type.getX(), 0, 0, type.getX(), type.getY());
    }

    public void copyTo(Bitmap b) {
        checkSize(b);
        b.setPixels(cells, 0, type.getX(), 0, 0, type.getX(), type.getY());
    }

    public void destroy() {
        cells = null;
    }

    private void checkSize(Bitmap b) {
        if (cells == null) {
            throw new IllegalStateException("Object already destroyed.");
        }
        if (b.getWidth() != type.getX() || b.getHeight() != type.getY()) {
            throw new IllegalArgumentException("Cannot update allocation from bitmap, sizes mismatch");
        }
    }
}
