// Stand-in for the support library's RenderScript Element: only U8_4, four unsigned bytes per
// pixel, as an ARGB_8888 bitmap holds them.
package android.support.v8.renderscript;

public class Element {

    private Element() {
    }

    public static Element U8_4(RenderScript rs) {
        return new Element();
    }
}
