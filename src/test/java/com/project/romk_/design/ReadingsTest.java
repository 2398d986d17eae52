/*
 * Checks the conversions behind the readings apart from any screen. These cover battery voltage,
 * health and charge from a sticky battery intent, the CPU reader's file handling, memory
 * percentages, MemoryValue units and rounding, and Units temperatures. The battery and memory
 * helpers stage one figure and build a fresh reader from its builder, so each assertion sees the
 * value just set.
 */
package com.project.romk_.design;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The rules of the readings that the screens and notifications show. */
@RunWith(RobolectricTestRunner.class)
public class ReadingsTest {

    /** Earlier tests' main screens keep refreshing from the device's figures. */
    @Before
    public void device() {
        // Restores Host's full figures before every test.
        Host.device(false);
    }

    private static BatteryInfo battery(String extra, int value) {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
        intent.putExtra(extra, value);
        // This sticky intent replaces Host's, so it carries only the one extra under test.
        Host.app().sendStickyBroadcast(intent);
        return new BatteryInfo.BatteryInfoBuilder().build(Host.app());
    }

    @Test
    public void batteryVoltageIsClampedToOneToSixVolts() {
        // Millivolts become volts with one decimal: 4187 gives 4.2. 400 is raised to 1.0 and 7300
        // is lowered to 6.0.
        assertEquals("4.2", battery(BatteryManager.EXTRA_VOLTAGE, 4187).voltage());
        assertEquals("1.0", battery(BatteryManager.EXTRA_VOLTAGE, 400).voltage());
        assertEquals("6.0", battery(BatteryManager.EXTRA_VOLTAGE, 7300).voltage());
    }

    @Test
    public void batteryHealthCodesAndChargeRange() {
        assertEquals("cold", battery(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_COLD).health());
        assertEquals("overvoltage", battery(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE).health());
        assertEquals("NA", battery(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE).health());
        // A level of 150 lies outside the accepted range and reads as 0.
        assertEquals("0", battery(BatteryManager.EXTRA_LEVEL, 150).charge());
    }

    @Test
    public void cpuUsageReadsCloseTheStatFile() {
        CpuMonitor cpu = new CpuMonitor.CpuMonitorBuilder().build(Host.app());
        // Counts the test process's open file descriptors through /proc/self/fd, which exists on
        // Linux hosts.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 200; i++)
            cpu.readUsage();
        // 200 reads may add fewer than 100 descriptors, so a reader that left its stat file open
        // on each read would fail here.
        assertTrue(new File("/proc/self/fd").list().length < open + 100);
    }

    private static MemoryReader memory(long available, long total) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.availMem = available;
        info.totalMem = total;
        shadowOf((ActivityManager) Host.app().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
        return new MemoryReader.Builder().build(Host.app());
    }

    @Test
    public void memoryPercentagesStayWithinZeroTo99() {
        // 1 GB free of 4 GB gives 75 used and 25 free. No free memory would be 100% used and all
        // memory free would be 100% free, but both are capped at 99.
        MemoryReader quarter = memory(1L << 30, 4L << 30);
        assertEquals("75", quarter.percentUsed());
        assertEquals("25", quarter.percentFree());
        assertEquals("99", memory(0, 4L << 30).percentUsed());
        assertEquals("99", memory(4L << 30, 4L << 30).percentFree());
    }

    @Test
    public void memoryValueUnitsAndRounding() {
        // 3221225472 bytes is exactly 3 GB. The one-argument format shows it with no decimals and
        // no unit.
        assertEquals("3", new MemoryValue(3221225472f).format(MemoryValue.SizeUnit.GB));
        // 2.35 GB with one decimal is shown as 2.4 GB with its unit.
        assertEquals("2.4 GB", new MemoryValue(2.35f * (1 << 30)).format(MemoryValue.SizeUnit.GB, true, true, (short) 1));
        assertEquals("1024 MB", new MemoryValue(1L << 30).format(MemoryValue.SizeUnit.MB, false, true, (short) 0));
        // With KB and a precision of 2, 5,000,000 bytes comes out as 4.77 MB, since 5000000 /
        // 1048576 ≈ 4.768.
        assertEquals("4.77 MB", new MemoryValue(5000000f).format(MemoryValue.SizeUnit.KB, true, true, (short) 2));
        assertEquals("5000000", new MemoryValue(5000000f).format(MemoryValue.SizeUnit.BYTES));
        // BYTES prints a whole number, while RAW prints the float value with its trailing .0.
        assertEquals("5000000.0", new MemoryValue(5000000f).format(MemoryValue.SizeUnit.RAW));
    }

    @Test
    public void unitsConvertToFahrenheit() {
        assertEquals("31.2", new Units(31.2).format(Units.TemperatureScale.C, false));
        assertEquals("31.2°C", new Units(31.2).format(Units.TemperatureScale.C, true));
        assertEquals("88.2°F", new Units(31.2).format(Units.TemperatureScale.F, true));
        // −40 is the same in both scales: −40 × 9 / 5 + 32 = −40.
        assertEquals("-40.0", new Units(-40).format(Units.TemperatureScale.F, false));
    }
}
