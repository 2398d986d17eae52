/*
 * Taps the menu's metric switches on a launched MainActivity and checks the boolean each one
 * writes into the sb_settings preferences. It also checks when StatusBarService is started or
 * stopped. The first switch turned on starts the service. Another switch does not start it again
 * while ActivityManager reports it running, and the service stops when the last switch turns off.
 * A second test seeds preferences before launch and checks that the switch for absent external
 * storage is disabled, dimmed and saved as off.
 */
package com.project.romk_.design;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Switch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

/** The menu's metric switches. */
@RunWith(RobolectricTestRunner.class)
public class MenuSwitchesTest {

    static SharedPreferences prefs() {
        // The preferences file that the switches write to and the test reads back.
        return Host.app().getSharedPreferences("sb_settings", Context.MODE_PRIVATE);
    }

    private static void tap(Switch view) {
        // Taps at half the switch's height so both events fall inside it. Idling the main looper
        // then runs whatever the toggle posted before the checks.
        MenuDrawerTest.tap(view, view.getHeight() / 2f);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stopTimers() throws ReflectiveOperationException {
        MainScreenTest.stopTimers();
    }

    @Test
    public void togglingSavesTheMetricAndStartsAndStopsTheService() {
        Host.device(false);
        MainActivity activity = MainScreenTest.launch();
        ShadowApplication host = shadowOf(Host.app());
        Switch cpuUsage = activity.findViewById(R.id.switchCpuUsage);
        Switch charge = activity.findViewById(R.id.switchBatteryCharge);

        tap(cpuUsage);
        assertTrue(cpuUsage.isChecked());
        assertTrue(prefs().getBoolean("SETTING_CPU_USAGE", false));
        Intent started = host.getNextStartedService();
        assertEquals(StatusBarService.class.getName(), started.getComponent().getClassName());

        // Marks the service as running, so turning a second switch on should not start it again.
        Host.serviceRunning(true);
        tap(charge);
        assertTrue(prefs().getBoolean("SETTING_BATT_CHARGE", false));
        assertNull(host.getNextStartedService());

        tap(cpuUsage);
        assertFalse(prefs().getBoolean("SETTING_CPU_USAGE", true));
        // Turning CPU usage off leaves the charge switch on, so nothing is stopped yet.
        assertNull(host.getNextStoppedService());
        tap(charge);
        assertEquals(StatusBarService.class.getName(), host.getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void switchOfAMetricTheDeviceLacksIsDimmedAndStoredOff() {
        // commit writes synchronously, so both values are saved before the screen reads them at
        // launch.
        prefs().edit().putBoolean("SETTING_EXT_STORAGE_AVAIL", true).putBoolean("SETTING_INT_STORAGE_AVAIL", true).commit();
        Host.device(false);
        MainActivity activity = MainScreenTest.launch();

        Switch external = activity.findViewById(R.id.switchExternalStorage);
        assertFalse(external.isClickable());
        // A switch for a metric the device lacks is dimmed to 0.4 alpha, checked within 0.01.
        assertEquals(0.4f, external.getAlpha(), 0.01f);
        assertFalse(prefs().getBoolean("SETTING_EXT_STORAGE_AVAIL", true));

        Switch internal = activity.findViewById(R.id.switchInternalStorage);
        assertTrue(internal.isClickable());
        assertTrue(internal.isChecked());
        assertTrue(prefs().getBoolean("SETTING_INT_STORAGE_AVAIL", false));
    }
}
