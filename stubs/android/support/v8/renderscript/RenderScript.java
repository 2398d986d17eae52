// Stand-in for the support library's RenderScript (android.support.v8.renderscript), which no
// registry serves: the members the app calls, computed on the CPU in plain Java.
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {

    private RenderScript() {
    }

    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    /** The stand-in holds no native context, so there is nothing to release. */
    public void destroy() {
    }
}
