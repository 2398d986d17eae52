/*
 * Keeps the app's display toggles, refresh interval, temperature scale, language and font, and
 * persists each one in the private SharedPreferences file "sb_settings". The constructor stores
 * the context in a static field and then calls load(), which reads every key using the current
 * field as the default and hands it to the matching setter. Because each setter writes its value
 * straight back, loading also rewrites all keys. The static saveInt and saveBoolean helpers, and
 * every setter, depend on that context having been set by a constructor first.
 */
package com.project.romk_.design;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Settings {

    /**
     * Only these codes are accepted by setLanguage; any other value, null included, is replaced by
     * "en".
     */
    private static final String[] languages = {"en", "ru", "de", "uk"};

    /**
     * Eleven display toggles, all off until load() replaces them with stored values. Each one has
     * its own setter and preference key, and its own entry in getSettingsMap().
     */
    boolean cpuUsage = false, cpuTemperature = false, batteryTemperature = false,
            batteryVoltage = false, batteryCharge = false, ramAvailValue = false, ramAvailPercent =
            false, ramUsageValue = false, ramUsagePercent = false, internalStorage = false,
            externalStorage = false;

    private int interval = 1;

    Units.TemperatureScale temperatureUnit = Units.TemperatureScale.C;

    private String language = null;
    private int font = 0;

    /**
     * Static, so it is shared by every instance, and each new Settings overwrites it with its own
     * context.
     */
    private static Context context;

    public Settings(Context context) {
        Settings.context = context;
        this.load();
    }

    /**
     * apply() commits the edit in the background, so a read made straight after this call may
     * still see the old value.
     */
    private static void saveInt(String key, int value) {
        SharedPreferences.Editor editor =
                context.getSharedPreferences("sb_settings", Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        editor.apply();
    }

    private static void saveBoolean(String key, boolean value) {
        SharedPreferences.Editor editor =
                context.getSharedPreferences("sb_settings", Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public final int getInterval() {
        // setInterval stores any value unchanged, so the 1..10 range is enforced only here. A
        // stored 0 or 15 reads back as 1, and 7 stays 7.
        return (this.interval > 0 && this.interval <= 10 ? this.interval : 1);
    }

    public final void setInterval(int interval) {
        this.interval = interval;
        saveInt("SETTING_INTERVAL", interval);
    }

    public final void setTemperatureUnit(Units.TemperatureScale temperatureMeasure) {
        this.temperatureUnit = temperatureMeasure;
        // Only F is kept as 'F'. Every other scale is saved as 'C', matching how load() reads the
        // key back.
        char symbol = (this.temperatureUnit.equals(Units.TemperatureScale.F) ? 'F' : 'C');
        SharedPreferences.Editor editor =
                context.getSharedPreferences("sb_settings", Context.MODE_PRIVATE).edit();
        editor.putString("SETTING_TEMPERATURE_MEASURE", Character.toString(symbol));
        editor.apply();
    }

    public final void setLanguage(String language) {
        boolean known = false;
        for (String value: Settings.languages) {
            if (value.equals(language)) {
                known = true;
                break;
            }
        }
        // For example, "de" is kept, while "fr" or null becomes "en", so this field is never null
        // after the call.
        this.language = (!known ? "en" : language);
        SharedPreferences.Editor editor =
                context.getSharedPreferences("sb_settings", Context.MODE_PRIVATE).edit();
        editor.putString("SETTING_LANGUAGE", this.language);
        editor.apply();
    }

    public final void setCpuUsage(boolean shouldShow) {
        this.cpuUsage = shouldShow;
        saveBoolean("SETTING_CPU_USAGE", this.cpuUsage);
    }

    public final String getLanguage() {
        SharedPreferences preferences =
                context.getSharedPreferences("sb_settings", Context.MODE_PRIVATE);
        // Rereads the stored code and passes it through setLanguage, so a missing or unknown code
        // is saved back as "en" before it is returned.
        setLanguage(preferences.getString("SETTING_LANGUAGE", null));
        return (this.language != null ? this.language : "en");
    }

    public final void setFont(int font) {
        this.font = font;
        saveInt("SETTING_FONT", font);
    }

    public final void setCpuTemperature(boolean shouldShow) {
        this.cpuTemperature = shouldShow;
        saveBoolean("SETTING_CPU_TEMPERATURE", this.cpuTemperature);
    }

    public final int getFont() {
        // Only 0 and 1 are valid fonts; any other stored value reads back as 0.
        return (this.font >= 0 && this.font <= 1 ? this.font : 0);
    }

    public final void setRamAvailValue(boolean shouldShow) {
        this.ramAvailValue = shouldShow;
        saveBoolean("SETTING_RAM_AVAIL_VALUE", this.ramAvailValue);
    }

    public final void setRamAvailPercent(boolean shouldShow) {
        this.ramAvailPercent = shouldShow;
        saveBoolean("SETTING_RAM_AVAIL_PERCENT", this.ramAvailPercent);
    }

    public final void setRamUsageValue(boolean shouldShow) {
        this.ramUsageValue = shouldShow;
        saveBoolean("SETTING_RAM_USAGE_VALUE", this.ramUsageValue);
    }

    /**
     * The LinkedHashMap keeps this insertion order for callers that iterate it. Its lowercase keys
     * are separate from the preference keys used for storage.
     */
    public final LinkedHashMap<String, Boolean> getSettingsMap() {
        LinkedHashMap<String, Boolean> map = new LinkedHashMap<String, Boolean>();
        map.put("cpu_usage", this.cpuUsage);
        map.put("cpu_temperature", this.cpuTemperature);
        map.put("ram_avail_percent", this.ramAvailPercent);
        map.put("ram_avail_value", this.ramAvailValue);
        map.put("ram_usage_percent", this.ramUsagePercent);
        map.put("ram_usage_value", this.ramUsageValue);
        map.put("battery_temperature", this.batteryTemperature);
        map.put("battery_voltage", this.batteryVoltage);
        map.put("battery_charge", this.batteryCharge);
        map.put("internal_storage", this.internalStorage);
        map.put("external_storage", this.externalStorage);
        return map;
    }

    public final void setRamUsagePercent(boolean shouldShow) {
        this.ramUsagePercent = shouldShow;
        saveBoolean("SETTING_RAM_USAGE_PERCENT", this.ramUsagePercent);
    }

    public final void setBatteryTemperature(boolean shouldShow) {
        this.batteryTemperature = shouldShow;
        saveBoolean("SETTING_BATT_TEMPERATURE", this.batteryTemperature);
    }

    public final void setBatteryVoltage(boolean shouldShow) {
        this.batteryVoltage = shouldShow;
        saveBoolean("SETTING_BATT_VOLTAGE", this.batteryVoltage);
    }

    public final void setBatteryCharge(boolean shouldShow) {
        this.batteryCharge = shouldShow;
        saveBoolean("SETTING_BATT_CHARGE", this.batteryCharge);
    }

    public final void setInternalStorage(boolean shouldShow) {
        this.internalStorage = shouldShow;
        saveBoolean("SETTING_INT_STORAGE_AVAIL", this.internalStorage);
    }

    public final void setExternalStorage(boolean shouldShow) {
        this.externalStorage = shouldShow;
        saveBoolean("SETTING_EXT_STORAGE_AVAIL", this.externalStorage);
    }

    /**
     * True only when all eleven toggles in getSettingsMap() are off; the first enabled one returns
     * false.
     */
    public final boolean allDisabled() {
        LinkedHashMap<String, Boolean> map = this.getSettingsMap();
        for (Map.Entry<String, Boolean> entry: map.entrySet()) {
            if (entry.getValue()) {
                return false;
            }
        }
        return true;
    }

    public final void load() {
        SharedPreferences preferences =
                context.getSharedPreferences("sb_settings", Context.MODE_PRIVATE);
        // Each stored value falls back to the current field when its key is missing. Going through
        // the setter also writes the value back, so a first run saves all defaults.
        this.setCpuUsage(preferences.getBoolean("SETTING_CPU_USAGE", this.cpuUsage));
        this.setCpuTemperature(preferences.getBoolean("SETTING_CPU_TEMPERATURE",
                this.cpuTemperature));
        this.setRamAvailValue(preferences.getBoolean("SETTING_RAM_AVAIL_VALUE",
                this.ramAvailValue));
        this.setRamAvailPercent(preferences.getBoolean("SETTING_RAM_AVAIL_PERCENT",
                this.ramAvailPercent));
        this.setRamUsageValue(preferences.getBoolean("SETTING_RAM_USAGE_VALUE",
                this.ramUsageValue));
        this.setRamUsagePercent(preferences.getBoolean("SETTING_RAM_USAGE_PERCENT",
                this.ramUsagePercent));
        this.setBatteryTemperature(preferences.getBoolean("SETTING_BATT_TEMPERATURE",
                this.batteryTemperature));
        this.setBatteryVoltage(preferences.getBoolean("SETTING_BATT_VOLTAGE", this.batteryVoltage));
        this.setBatteryCharge(preferences.getBoolean("SETTING_BATT_CHARGE", this.batteryCharge));
        this.setInternalStorage(preferences.getBoolean("SETTING_INT_STORAGE_AVAIL",
                this.internalStorage));
        this.setExternalStorage(preferences.getBoolean("SETTING_EXT_STORAGE_AVAIL",
                this.externalStorage));
        // Any stored value other than "F", including the default "C", selects Celsius.
        this.setTemperatureUnit(preferences.getString("SETTING_TEMPERATURE_MEASURE", "C").equals(
                "F") ? Units.TemperatureScale.F : Units.TemperatureScale.C);
        // The raw stored int is kept here; getInterval() clamps it when it is read.
        this.setInterval(preferences.getInt("SETTING_INTERVAL", 1));
        // An unknown or missing code is normalised to "en" and saved back.
        this.setLanguage(preferences.getString("SETTING_LANGUAGE", null));
        this.setFont(preferences.getInt("SETTING_FONT", 0));
    }
}
