// Stand-in for the support library's RenderScript Allocation: a copy of a bitmap's raw pixel
// bytes, four per pixel, with the bitmap's width and height.
package android.support.v8.renderscript;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public class Allocation {
    final int width;
    final int height;
    final byte[] bytes;

    private Allocation(Bitmap bitmap) {
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        bytes = new byte[width * height * 4];
        bitmap.copyPixelsToBuffer(ByteBuffer.wrap(bytes));
    }

    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap) {
        return new Allocation(bitmap);
    }

    /**
     * Writes the bytes back into the bitmap; like the real copyTo, this works on an immutable one.
     */
    public void copyTo(Bitmap bitmap) {
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(bytes));
    }

    /** The bytes live on the Java heap and go with the last reference, so nothing is released. */
    public void destroy() {
    }
}
