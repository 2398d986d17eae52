/*
 * Stages the device figures the app reads under Robolectric: a sticky battery broadcast,
 * ActivityManager memory info and running services, StatFs stats for the data and external
 * directories, and the external storage state. device calls the battery, memory and storage setups
 * in that order. Tests call it before launching a screen, so the first readings use these figures.
 * A test may call one setup again later to change a single figure while the screen runs.
 */
package com.project.romk_.design;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.util.Collections;

/**
 * The host's part, as a device would play it: the sticky battery intent, the memory info, the
 * storage figures and the external storage state.
 */
final class Host {
    /**
     * The number of shadow blocks in one gigabyte. Counts such as 64 * GB_BLOCKS register 64 GB
     * whatever block size the shadow uses.
     */
    static final int GB_BLOCKS = 1024 * 1024 * 1024 / ShadowStatFs.BLOCK_SIZE;

    private Host() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Battery at 45 of 100, good health, 4187 mV, 31.2 °C, charging when asked. */
    static void battery(boolean charging) {
        battery(charging, 45);
    }

    static void battery(boolean charging, int level) {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_LEVEL, level);
        battery.putExtra(BatteryManager.EXTRA_SCALE, 100);
        battery.putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD);
        battery.putExtra(BatteryManager.EXTRA_VOLTAGE, 4187);
        // Temperature is in tenths of a degree Celsius, so 312 reads as 31.2 °C. Voltage is in
        // millivolts, so 4187 is 4.187 V.
        battery.putExtra(BatteryManager.EXTRA_TEMPERATURE, 312);
        battery.putExtra(BatteryManager.EXTRA_STATUS,
                charging ? BatteryManager.BATTERY_STATUS_CHARGING : BatteryManager.BATTERY_STATUS_DISCHARGING);
        battery.putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion");
        // A sticky broadcast stays available to later lookups of ACTION_BATTERY_CHANGED. A new one
        // with the same action replaces the previous intent, so calling this again changes what
        // readers see.
        app().sendStickyBroadcast(battery);
    }

    /** 1 GB of 4 GB RAM available. */
    static void memory() {
        memory(4, 1);
    }

    static void memory(int totalGb, int availableGb) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // Shifting by 30 multiplies by 2^30, turning gigabytes into bytes. The long cast is
        // applied first so that 4 GB does not overflow an int.
        info.totalMem = (long) totalGb << 30;
        info.availMem = (long) availableGb << 30;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
    }

    /** Internal 64 GB with 20 GB free; external 32 GB with 8 GB free when present. */
    static void storage(boolean external) {
        // The last two counts are free and available blocks. They are set equal, so both kinds of
        // free-space reading agree.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 64 * GB_BLOCKS, 20 * GB_BLOCKS, 20 * GB_BLOCKS);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 32 * GB_BLOCKS, 8 * GB_BLOCKS, 8 * GB_BLOCKS);
        ShadowEnvironment.setExternalStorageState(external ? Environment.MEDIA_MOUNTED : Environment.MEDIA_REMOVED);
        // Removability follows presence because StorageInfo.hasExternal needs both the mounted
        // state and removable storage to report external storage.
        ShadowEnvironment.setExternalStorageRemovable(Environment.getExternalStorageDirectory(), external);
    }

    static void device(boolean external) {
        battery(false);
        memory();
        storage(external);
    }

    /** Reports StatusBarService as running, or none, to ActivityManager.getRunningServices. */
    static void serviceRunning(boolean running) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        // Only the component is filled in. Code that matches running services on the
        // StatusBarService class sees it as running.
        info.service = new ComponentName(app(), StatusBarService.class);
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(running ? Collections.singletonList(info) : Collections.emptyList());
    }
}
