/*
 * Boots MainActivity under Robolectric with native graphics. Robolectric only records service
 * starts, so the test then starts the requested service by hand. After the main looper drains, it
 * walks the decor view tree depth first to print each labelled text, then draws the same view into
 * a PNG.
 */
package com.project.romk_.design;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as a device would: the host's part from Host, then MainActivity; prints each
 * TextView's id and text and saves the screen to target/main-screen.png. Run it with
 * mvn -q test -Dtest=StartApp; the plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Host.device(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Robolectric records a startService call instead of running it, so null here means the
        // activity started no service.
        Intent started = shadowOf(Host.app()).getNextStartedService();
        if (started != null) {
            // Builds the service from the recorded intent so it sees the same extras, then calls
            // onStartCommand with flags 0 and start id 1.
            Robolectric.buildService(StatusBarService.class, started).create().startCommand(0, 1);
            Host.serviceRunning(true);
        }
        // Runs work posted to the main thread, such as layout passes, before the screen is read.
        shadowOf(Looper.getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView();
        print(screen);
        // The size comes from the laid-out decor view, and createBitmap throws if either side is
        // zero.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, and the target folder must
        // already exist or the stream cannot open.
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    private static void print(View view) {
        // Views without an id carry NO_ID (-1) and have no resource entry name to look up.
        if (view instanceof TextView && view.getId() > 0) {
            System.out.println(view.getResources().getResourceEntryName(view.getId()) + ": "
                    + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
