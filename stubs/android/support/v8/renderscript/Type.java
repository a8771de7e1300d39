// Stand-in for the RenderScript support library's Type: the size of a two-dimensional allocation
// (every element kind here is one ARGB int per cell).
package android.support.v8.renderscript;

public class Type {

    private final int x;
    private final int y;

    private Type(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public static class Builder {
        private int x = 1;
        private int y;

        public Builder(RenderScript rs, Element e) {
        }

        public Builder setX(int value) {
            if (value < 1) {
                throw new IllegalArgumentException("Values of less than 1 for Dimension X are not valid.");
            }
            x = value;
            return this;
        }

        public Builder setY(int value) {
            if (value < 1) {
                throw new IllegalArgumentException("Values of less than 1 for Dimension Y are not valid.");
            }
            y = value;
            return this;
        }

        public Builder setMipmaps(boolean value) {
            if (value) {
                // Mipmaps throw here; the library builds mipmapped types.
                throw new UnsupportedOperationException("mipmaps are not supported by this stand-in");
            }
            return this;
        }

        public Type create() {
            // An unset Y gives 1 here; the library's getY returns 0 for one-dimensional types.
            return new Type(x, Math.max(y, 1));
        }
    }
}
