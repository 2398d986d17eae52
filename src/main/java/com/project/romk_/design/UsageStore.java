/*
 * Saves a CPU usage value under VALUE_CPU_USAGE in the private sb_settings preferences, where
 * CpuMonitor.getUsageText reads it back.
 */
package com.project.romk_.design;

import android.content.Context;
import android.content.SharedPreferences;

public final class UsageStore {

    /**
     * Static and null until a UsageStore is constructed, so one must exist before saveCpuUsage is
     * called; each new instance replaces it.
     */
    static Context appContext = null;

    public UsageStore(Context context) {
        appContext = context;
    }

    public static void saveCpuUsage(int usage) {
        SharedPreferences.Editor editor = appContext.getSharedPreferences("sb_settings", Context.MODE_PRIVATE).edit();
        editor.putInt("VALUE_CPU_USAGE", usage);
        editor.apply();
    }
}
