/*
 * Launches MainActivity under Robolectric against the figures Host stages and checks what the
 * screen shows. The checks cover the CPU, battery and RAM text, the battery background, both
 * storage blocks, the RAM bar's width, the graph's samples, and that every timer stops on destroy.
 * start and launch record each activity and controller in static lists, and stopTimers drains
 * those lists after each test. The other screen test classes reuse these helpers and the same
 * cleanup, so no update timer keeps running into the next test.
 */
package com.project.romk_.design;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/** The main screen's CPU, battery, RAM and storage readings. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Static so that screens launched from the other test classes are tracked too and cancelled by
     * the same stopTimers.
     */
    private static final List<MainActivity> launched = new ArrayList<>();
    private static final List<ActivityController<MainActivity>> controllers = new ArrayList<>();

    static ActivityController<MainActivity> start() {
        // setup runs create, start, postCreate, resume and visible. The screen has therefore read
        // its first figures before this returns.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        launched.add(main.get());
        controllers.add(main);
        return main;
    }

    static MainActivity launch() {
        return start().get();
    }

    /**
     * A test's main screen is never destroyed, so its update timer is cancelled here; its ticks
     * would otherwise reach the next test's setup, before the host has an ActivityThread. A
     * recreated screen has a timer of its own.
     */
    static void stopTimers() throws ReflectiveOperationException {
        // Each controller's current activity is added again to cover a screen the controller has
        // recreated, since that instance differs from the one recorded at start. A duplicate entry
        // only cancels a Timer twice, and a second cancel has no effect.
        for (ActivityController<MainActivity> main : controllers)
            launched.add(main.get());
        for (MainActivity activity : launched)
            timer(activity, "updateTimer").cancel();
        launched.clear();
        controllers.clear();
    }

    @After
    public void cancelTimers() throws ReflectiveOperationException {
        stopTimers();
    }

    private static Timer timer(Object owner, String name) throws ReflectiveOperationException {
        // getDeclaredField searches only the owner's own class, not its superclasses. The field
        // must therefore be declared in MainActivity or in the view class itself.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (Timer) field.get(owner);
    }

    /** The view that follows the one with this id in its layout: the graph or the RAM bar. */
    private static View after(MainActivity activity, int id) {
        View view = activity.findViewById(id);
        ViewGroup block = (ViewGroup) view.getParent();
        // Relies on the layout order: the graph must come right after cpuTemp, and the RAM bar
        // right after ramUsed, in the same parent. Reordering the layout breaks the casts the
        // tests make on these views.
        return block.getChildAt(block.indexOfChild(view) + 1);
    }

    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheDevicesReadings() {
        Host.device(true);
        MainActivity activity = launch();

        assertFalse(text(activity, R.id.cpuModel).isEmpty());
        assertTrue(text(activity, R.id.cpuUsage).matches("\\d+%"));
        // The temperature is checked only when the machine running the tests lacks this sysfs
        // file. Otherwise the reading would depend on that machine.
        if (!new File("/sys/devices/virtual/thermal/thermal_zone0/temp").exists())
            assertEquals("N/A", text(activity, R.id.cpuTemp));

        assertEquals("Good", text(activity, R.id.batteryHealth));
        // Host's 4187 mV is shown with one decimal as 4.2V, and its 312 tenths of a degree as
        // 31.2°C.
        assertEquals("4.2V", text(activity, R.id.batteryVoltage));
        assertEquals("31.2°C", text(activity, R.id.batteryTemp));
        assertEquals("45%", text(activity, R.id.batteryPercent));
        assertEquals(R.drawable.batterybackgroundhorizontal,
                shadowOf(activity.findViewById(R.id.BatteryView).getBackground()).getCreatedFromResId());

        // Host stages 1 GB free of 4 GB, which gives 1024 MB free, 3072 MB used and 75% used.
        assertEquals("1024 MB", text(activity, R.id.ramFree));
        assertEquals("4096 MB", text(activity, R.id.ramCapacity));
        assertEquals("75%", text(activity, R.id.ramCapacityPercent));
        assertEquals("3072 MB", text(activity, R.id.ramUsed));

        // Used space is total minus free: 64 − 20 = 44 GB internal and 32 − 8 = 24 GB external,
        // each with one decimal.
        assertEquals("20.0 GB", text(activity, R.id.intStorageFree));
        assertEquals("44.0 GB", text(activity, R.id.intStorageUsed));
        assertEquals("64.0 GB", text(activity, R.id.intStorageTotal));
        assertEquals("8.0 GB", text(activity, R.id.extStorageFree));
        assertEquals("24.0 GB", text(activity, R.id.extStorageUsed));
        assertEquals("32.0 GB", text(activity, R.id.extStorageTotal));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.extStorageLayout).getVisibility());
    }

    @Test
    public void ramBarFillsTheUsedShare() {
        Host.device(false);
        MainActivity activity = launch();
        RamView bar = (RamView) after(activity, R.id.ramUsed);
        // A fixed 600 by 24 px layout gives the bar a width to divide without a full measure pass.
        bar.layout(0, 0, 600, 24);

        // 8 GB with 2 GB free is 75% used, so the used part is 450 of 600 px. Later, 6 GB with 5
        // GB free is one sixth used, or 100 px. The 6 px delta allows for rounding.
        Host.memory(8, 2);
        // The bar is drawn after each memory change so that freeWidthPx reflects the new figures.
        // The bitmap only supplies a canvas.
        bar.draw(new Canvas(Bitmap.createBitmap(600, 24, Bitmap.Config.ARGB_8888)));
        assertEquals(450, 600 - bar.freeWidthPx, 6);
        Host.memory(6, 5);
        bar.draw(new Canvas(Bitmap.createBitmap(600, 24, Bitmap.Config.ARGB_8888)));
        assertEquals(100, 600 - bar.freeWidthPx, 6);
    }

    @Test
    public void destroyingTheScreenStopsItsTimers() throws ReflectiveOperationException {
        Host.device(true);
        ActivityController<MainActivity> main = start();
        MainActivity activity = main.get();
        // Collects five timers: the screen's own update timer and those of the CPU graph, the RAM
        // bar and both storage views.
        List<Timer> timers = Arrays.asList(timer(activity, "updateTimer"),
                timer(after(activity, R.id.cpuTemp), "timer"), timer(after(activity, R.id.ramUsed), "timer"),
                timer(activity.findViewById(R.id.intStorageView), "timer"),
                timer(activity.findViewById(R.id.extStorageView), "timer"));

        main.pause().stop().destroy();
        // Timer.schedule throws IllegalStateException once its timer has been cancelled, which
        // shows that each timer was stopped by destroy.
        for (Timer cancelled : timers)
            assertThrows(IllegalStateException.class, () -> cancelled.schedule(new TimerTask() {
                public void run() {
                }
            }, 0));
    }

    @Test
    public void hidesTheExternalBlockWithoutExternalStorage() {
        Host.device(false);
        MainActivity activity = launch();

        assertEquals(View.GONE, activity.findViewById(R.id.extStorageLayout).getVisibility());
        // The hidden external block's text is left empty rather than filled with readings.
        assertEquals("", text(activity, R.id.extStorageFree));
        assertEquals("64.0 GB", text(activity, R.id.intStorageTotal));
    }

    @Test
    public void chargingBatteryTakesTheChargeBackground() {
        Host.device(false);
        Host.battery(true);
        MainActivity activity = launch();

        assertEquals(R.drawable.batterybackgroundhorizontalcharge,
                shadowOf(activity.findViewById(R.id.BatteryView).getBackground()).getCreatedFromResId());
    }

    @Test
    public void graphSamplesTheStoredUsage() throws InterruptedException {
        Host.device(false);
        MainActivity activity = launch();
        GraphView graph = (GraphView) after(activity, R.id.cpuTemp);

        new UsageStore(activity);
        UsageStore.saveCpuUsage(60);
        // Polls up to 30 times at 100 ms, about 3 s in total, because the graph picks up the
        // stored usage in the background rather than on this thread.
        for (int i = 0; i < 30 && !graph.values.contains(54); i++)
            Thread.sleep(100);
        assertTrue(graph.values.contains(54));
    }
}
