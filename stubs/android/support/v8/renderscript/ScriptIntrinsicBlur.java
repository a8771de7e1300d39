// Stand-in for the RenderScript support library's blur intrinsic: a Gaussian blur done in Java
// (sigma 0.4 * radius + 0.6, kernel of radius cells each side), applied to every channel of the
// input allocation and written to the output one (which may be the input itself).
package android.support.v8.renderscript;

public class ScriptIntrinsicBlur {

    private float radius = 5f;
    private Allocation input;

    private ScriptIntrinsicBlur() {
    }

    public static ScriptIntrinsicBlur create(RenderScript rs, Element e) {
        // The element is ignored here; the library throws when it is neither U8_4 nor U8.
        return new ScriptIntrinsicBlur();
    }

    public void setRadius(float radius) {
        if (radius <= 0 || radius > 25) {
            throw new IllegalArgumentException("Radius out of range (0 < r <= 25).");
        }
        this.radius = radius;
    }

    public void setInput(Allocation ain) {
        input = ain;
    }

    /**
     * Blurs at once in Java on the calling thread; the library queues the kernel on the
     * RenderScript context.
     */
    public void forEach(Allocation aout) {
        int w = input.getType().getX();
        int h = input.getType().getY();
        int r = (int) Math.ceil(radius);
        float sigma = 0.4f * radius + 0.6f;
        float[] kernel = new float[2 * r + 1];
        float sum = 0;
        for (int i = -r; i <= r; i++) {
            kernel[i + r] = (float) Math.exp(-(i * i) / (2f * sigma * sigma));
            sum += kernel[i + r];
        }
        for (int i = 0; i < kernel.length; i++) {
            kernel[i] /= sum;
        }
        int[] tmp = new int[w * h];
        convolve(input.cells, tmp, kernel, w, h, 1, w);
        convolve(tmp, aout.cells, kernel, h, w, w, 1);
    }

    public void destroy() {
        // Only drops the input; the library also frees the native script.
        input = null;
    }

    /** One pass along lines of length cells, step apart; lines start lineStep apart. */
    private static void convolve(int[] src, int[] dst, float[] kernel, int length, int lines,
            int step, int lineStep) {
        int r = kernel.length / 2;
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < length; i++) {
                float a = 0;
                float red = 0;
                float g = 0;
                float b = 0;
                for (int k = -r; k <= r; k++) {
                    int j = Math.min(Math.max(i + k, 0), length - 1);
                    int p = src[base + j * step];
                    float weight = kernel[k + r];
                    a += (p >>> 24) * weight;
                    red += ((p >> 16) & 0xff) * weight;
                    g += ((p >> 8) & 0xff) * weight;
                    b += (p & 0xff) * weight;
                }
                dst[base + i * step] = Math.round(a) << 24 | Math.round(red) << 16
                        | Math.round(g) << 8 | Math.round(b);
            }
        }
    }
}
