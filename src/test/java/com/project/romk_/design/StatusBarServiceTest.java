/*
 * Drives StatusBarService through Robolectric's service controller. Tests switch metrics and the
 * interval through Settings while the service runs, then read back what it posts from the shadow
 * notification manager. Because the service refreshes on its own timer, several tests sleep or
 * poll with await, and an assertion follows each await so that a timeout fails visibly. The
 * controller kept in service is destroyed after each test unless the test destroyed it itself and
 * cleared the field.
 */
package com.project.romk_.design;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.RandomAccessFile;
import java.util.function.BooleanSupplier;

/** The status-bar notifications and the restart broadcast. */
@RunWith(RobolectricTestRunner.class)
public class StatusBarServiceTest {
    /**
     * Notification ids the service posts under, one per metric, which text and title look up.
     */
    static final int CPU_USAGE = 10110101, RAM_AVAIL_PERCENT = 10110103, RAM_USAGE_PERCENT = 10110104,
            RAM_AVAIL_VALUE = 10110105, INTERNAL = 10110109, CHARGE = 10110111;

    private ServiceController<StatusBarService> service;
    private ShadowNotificationManager notifications;
    private Settings settings;

    @Before
    public void setUp() {
        Host.device(false);
        settings = new Settings(Host.app());
        // The shadow keeps each posted notification by id until it is cancelled.
        notifications = shadowOf((NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @After
    public void stop() {
        // The check skips tests that never started the service or already destroyed it.
        if (service != null)
            service.destroy();
    }

    private void start() {
        service = Robolectric.buildService(StatusBarService.class).create().startCommand(0, 1);
    }

    /**
     * Polls every 50 ms and returns silently on timeout, so 3000 allows at most 60 sleeps before
     * giving up.
     */
    static void await(BooleanSupplier condition, long millis) throws InterruptedException {
        for (long waited = 0; waited < millis && !condition.getAsBoolean(); waited += 50)
            Thread.sleep(50);
    }

    private String text(int id) {
        Notification notification = notifications.getNotification(id);
        // Returns null while no notification has that id, so await can compare before it appears.
        return notification == null ? null : notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private String title(int id) {
        // Expects the notification to be posted, and is only called after the count is checked.
        return notifications.getNotification(id).extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    @Test
    public void postsOneNotificationPerMetricThatIsOn() throws Exception {
        settings.setBatteryCharge(true);
        settings.setRamAvailValue(true);
        settings.setInternalStorage(true);
        settings.setCpuUsage(true);
        settings.setRamAvailPercent(true);
        settings.setRamUsagePercent(true);
        start();

        // One notification for each of the six metrics switched on; the fixed texts depend on the
        // device values Host sets up.
        assertEquals(6, notifications.size());
        assertEquals("Battery", title(CHARGE));
        assertEquals("Charge: 45%", text(CHARGE));
        assertEquals("RAM", title(RAM_AVAIL_VALUE));
        assertEquals("Free: 1.0 GB", text(RAM_AVAIL_VALUE));
        assertEquals("Free: 25%", text(RAM_AVAIL_PERCENT));
        assertEquals("Used: 75%", text(RAM_USAGE_PERCENT));
        assertEquals("Internal storage", title(INTERNAL));
        assertEquals("Free: 20 GB", text(INTERNAL));
        assertEquals("CPU", title(CPU_USAGE));
        // CPU usage comes from the live /proc/stat, so only its shape is checked.
        assertTrue(text(CPU_USAGE).matches("Usage: \\d+%"));
    }

    @Test
    public void samplesCpuUsageEverySecondIntoTheStore() throws Exception {
        // The last sample as this moment's busy counters over a tiny total: the next one reads high.
        String[] counters = new RandomAccessFile("/proc/stat", "r").readLine().split(" +");
        long total = 0;
        for (int i = 1; i < counters.length; i++)
            total += Long.parseLong(counters[i]);
        CpuMonitor.prevBusy = 1;
        // The previous total drops the user, nice and system counters, so "cpu 100 5 50 800" gives
        // total 955 and prevTotal 800.
        CpuMonitor.prevTotal = total - Long.parseLong(counters[1]) - Long.parseLong(counters[2]) - Long.parseLong(counters[3]);
        start();

        // The value stays 0 until the service stores a positive sample, and 3000 ms spans several
        // one-second ticks.
        await(() -> MenuSwitchesTest.prefs().getInt("VALUE_CPU_USAGE", 0) > 0, 3000);
        assertTrue(MenuSwitchesTest.prefs().getInt("VALUE_CPU_USAGE", 0) > 0);
    }

    @Test
    public void aMetricTurnedOffIsDismissedAndDestroyDismissesAll() throws Exception {
        settings.setBatteryCharge(true);
        settings.setInternalStorage(true);
        start();
        assertEquals(2, notifications.size());

        settings.setBatteryCharge(false);
        // The running service notices the change on a later tick, not at once.
        await(() -> notifications.getNotification(CHARGE) == null, 3000);
        assertNull(notifications.getNotification(CHARGE));
        // The metric still on keeps its notification and text.
        assertEquals("Free: 20 GB", text(INTERNAL));

        service.destroy();
        // Cleared so the after-test hook does not destroy the service a second time.
        service = null;
        assertEquals(0, notifications.size());
        // Destroying dismisses notifications but leaves the stored switches as they were.
        assertTrue(new Settings(Host.app()).internalStorage);
    }

    @Test
    public void aChangedIntervalReschedulesTheRefresh() throws Exception {
        settings.setBatteryCharge(true);
        start();
        // Each tick writes the loaded settings back, so the change waits out the first tick.
        Thread.sleep(300);
        settings.setInterval(3);
        // The next one-second tick reschedules; what it then posts stands for three seconds.
        Thread.sleep(1500);
        // Changes the reported charge to 60 after the reschedule, so only the three-second period
        // can explain the delay that follows.
        Host.battery(false, 60);
        Thread.sleep(800);
        // About 2.6 s in, a one-second interval would already show 60%, and the three-second one
        // still shows 45%.
        assertEquals("Charge: 45%", text(CHARGE));
        await(() -> "Charge: 60%".equals(text(CHARGE)), 4000);
        assertEquals("Charge: 60%", text(CHARGE));
    }

    @Test
    public void restartBroadcastStartsTheService() {
        Host.app().sendBroadcast(new Intent("RestartService"));
        // Delivers the broadcast to its receiver, which asks for the service; Robolectric records
        // that start instead of running it.
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(Host.app()).getNextStartedService();
        assertEquals(StatusBarService.class.getName(), started.getComponent().getClassName());
    }
}
