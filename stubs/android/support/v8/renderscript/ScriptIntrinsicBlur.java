// Stand-in for the support library's RenderScript blur intrinsic: a box blur of the given radius,
// run horizontally and then vertically, on each of the four bytes of every pixel.
package android.support.v8.renderscript;

public class ScriptIntrinsicBlur {
    private float radius = 5f;
    private Allocation input;

    private ScriptIntrinsicBlur() {
    }

    public static ScriptIntrinsicBlur create(RenderScript rs, Element element) {
        return new ScriptIntrinsicBlur();
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setInput(Allocation input) {
        this.input = input;
    }

    /** Lets go of the input; the stand-in holds nothing else. */
    public void destroy() {
        input = null;
    }

    public void forEach(Allocation output) {
        int r = Math.round(radius);
        byte[] rows = new byte[input.bytes.length];
        blur(input.bytes, rows, input.width, input.height, 4, input.width * 4, r);
        blur(rows, output.bytes, input.height, input.width, input.width * 4, 4, r);
    }

    /**
     * Averages each byte over the 2r + 1 neighbours along one direction, clamped at the edges.
     * step is the distance between neighbours, lineStep the distance between lines.
     */
    private static void blur(byte[] src, byte[] dst, int length, int lines, int step, int lineStep, int r) {
        for (int line = 0; line < lines; line++) {
            for (int channel = 0; channel < 4; channel++) {
                int base = line * lineStep + channel;
                for (int i = 0; i < length; i++) {
                    int sum = 0;
                    for (int k = -r; k <= r; k++) {
                        int j = Math.min(length - 1, Math.max(0, i + k));
                        sum += src[base + j * step] & 0xff;
                    }
                    dst[base + i * step] = (byte) (sum / (2 * r + 1));
                }
            }
        }
    }
}
