/*
 * Reads battery state from the sticky ACTION_BATTERY_CHANGED broadcast and turns it into display
 * strings. Each instance method fetches that broadcast again when called, so the values are
 * current and no reading is cached between calls. The only state kept is the temperature scale and
 * unit flags, copied from the nested builder when build passes it to the constructor. The static
 * level reader backs the charge text, and capacity comes from the internal PowerProfile class
 * through reflection.
 */
package com.project.romk_.design;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import java.math.BigDecimal;
import java.math.RoundingMode;

public final class BatteryInfo {
    Context context;
    Units.TemperatureScale temperatureUnit = Units.TemperatureScale.C;
    private boolean showTemperatureUnit = false;
    private boolean showVoltageUnit = false;


    /**
     * The builder's options are copied here, so changing the builder later does not affect this
     * instance. Any scale other than F, including null, becomes C.
     */
    public BatteryInfo(Context appContext, BatteryInfoBuilder builder) {
        this.context = appContext;
        this.temperatureUnit = builder.temperatureUnit == Units.TemperatureScale.F ? Units.TemperatureScale.F : Units.TemperatureScale.C;
        this.showTemperatureUnit = builder.showTemperatureUnit;
        this.showVoltageUnit = builder.showVoltageUnit;
    }

    public static int readLevel(Context context) {
        int level = -1, scale = -1;
        int result = 0;
        try {
            // Registering a null receiver for this sticky action registers nothing and just
            // returns the latest battery intent, or null if there is none.
            Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            level = batteryIntent != null ? batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) : -1;
            scale = batteryIntent != null ? batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1) : -1;
            // Converts the raw level to a percentage of the scale with float division. For
            // example, level 45 with scale 50 gives 90. If an exception is thrown, it is swallowed
            // and the result stays 0.
            result = (int) ((level / (float) scale) * 100.0f);
        } catch (Exception e) {

        }
        return result;
    }

    public final String health() {
        String health = "NA";
        try {
            Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            // If the intent is null, this throws, the catch below swallows it, and "NA" is
            // returned.
            int healthID = batteryIntent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
            // Any other code, or a missing extra read as 0, gives "NA".
            switch (healthID) {
                case BatteryManager.BATTERY_HEALTH_UNKNOWN:
                    health = "unknown";
                    break;
                case BatteryManager.BATTERY_HEALTH_GOOD:
                    health = "good";
                    break;
                case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                    health = "overheat";
                    break;
                case BatteryManager.BATTERY_HEALTH_DEAD:
                    health = "dead";
                    break;
                case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                    health = "overvoltage";
                    break;
                case BatteryManager.BATTERY_HEALTH_COLD:
                    health = "cold";
                    break;
                default:
                    health = "NA";
            }

        } catch (Exception e) {

        }
        return health;
    }

    public final String temperature() {
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // EXTRA_TEMPERATURE is in tenths of a degree Celsius, so 312 becomes 31.2 before Units
        // converts it to the chosen scale. Unlike health, there is no catch here, so a failure
        // reaches the caller.
        double temperature = batteryIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10.0;
        return new Units(temperature).format(temperatureUnit, this.showTemperatureUnit);
    }

    public final String voltage() {
        String batteryVoltage = null;
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int voltage = batteryIntent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
        // EXTRA_VOLTAGE is in millivolts and is rounded half up to one decimal. For example, 4123
        // gives "4.1".
        String tempBatteryVoltage = String.valueOf(new BigDecimal(voltage * 0.001).setScale(1, RoundingMode.HALF_UP));
        // Keep the value within the range the icons cover
        if (Float.valueOf(tempBatteryVoltage) < 1.0f) {
            batteryVoltage = "1.0";
        } else if (Float.valueOf(tempBatteryVoltage) > 6.0f) {
            batteryVoltage = "6.0";
        } else {
            batteryVoltage = tempBatteryVoltage;
        }
        if (batteryVoltage == "0.0") {
            batteryVoltage = null;
        } else if (showVoltageUnit) {
            batteryVoltage += "V";
        }
        return batteryVoltage;
    }

    /**
     * Uses reflection to construct com.android.internal.os.PowerProfile with the context. If that
     * fails, null is returned at once.
     */
    public final String capacity() {
        String capacity = null;
        Object mPowerProfile;
        try {
            mPowerProfile = Class.forName("com.android.internal.os.PowerProfile")
                    .getConstructor(Context.class).newInstance(context);
        } catch (Exception e) {
            return capacity;
        }
        try {
            double capacityValue = (Double)Class
                    .forName("com.android.internal.os.PowerProfile")
                    .getMethod("getAveragePower", String.class)
                    .invoke(mPowerProfile, "battery.capacity");
            // getAveragePower("battery.capacity") returns a double. A value of 0 gives null;
            // otherwise, for example, 3000.0 becomes "3000" followed by the localized
            // milliampere-hour suffix.
            capacity = (int) capacityValue == 0
                    ? null
                    : String.valueOf(Math.round(capacityValue))
                    + context.getResources().getString(R.string.milliampere_hour);
        } catch (Exception e) {

        }

        return capacity;
    }

    public final String charge() {
        String charge = "0";
        try {
            int level = Math.round(BatteryInfo.readLevel(context));
            // Any level outside 0..100 is reported as "0", as is a failure to read the level.
            charge = level >= 0 && level <= 100 ? String.valueOf(level) : "0";
        } catch (Exception e) {

        }
        return charge;


    }

    /**
     * Callers set these package-private fields directly and then call build. The defaults are
     * Celsius with no unit suffixes.
     */
    public static final class BatteryInfoBuilder {
        Units.TemperatureScale temperatureUnit = Units.TemperatureScale.C;
        boolean showTemperatureUnit = false;
        boolean showVoltageUnit = false;

        public final BatteryInfo build(Context context) {
            return new BatteryInfo(context, this);
        }


    }
}
