package com.project.romk_.design;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Reads system memory figures through ActivityManager and renders them with the formatting options
 * held by this instance.
 */
public final class MemoryReader {

    private boolean flag;
    public int format;
    private boolean showUnit;
    private short precision;

    Context context;

    /**
     * Maps "available", "total" or "usage" to the matching MemoryInfo figure in bytes, and any
     * other key to 0. Returns null if the lookup throws.
     */
    private MemoryValue readMemory(String path) {
        try {
            ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
            ((ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE)).
                    getMemoryInfo(memory);
            float result;
            switch (path) {
                case "available": {
                    result = memory.availMem;
                    break;
                }
                case "total": {
                    result = memory.totalMem;
                    break;
                }
                case "usage": {
                    // Used memory is derived. For example, a total of 4e9 and 1e9 available gives
                    // 3e9.
                    result = memory.totalMem - memory.availMem;
                    break;
                }
                default: {
                    result = 0;
                    break;
                }
            }
            return new MemoryValue(result);
        } catch (Exception e) {
            return null;
        }
    }

    public final String availableText() {
        return readMemory("available").format(this.format, this.showUnit,
                this.flag, this.precision);
    }

    public MemoryReader(Context context, Builder builder) {
        this.context = context;
        this.format = builder.format;
        this.flag = builder.flag;
        // showUnit and precision go through setOptions so that they can be changed after
        // construction. format and flag are only assigned here.
        this.setOptions(builder.useFlag, builder.precision);
        return;
    }

    public final void setOptions(boolean showUnit, short precision) {
        this.showUnit = showUnit;
        this.precision = precision;
    }

    public final String totalText() {
        return readMemory("total").format(this.format, this.showUnit,
                this.flag, this.precision);
    }

    public final String usageText() {
        return readMemory("usage").format(this.format, this.showUnit,
                this.flag, this.precision);
    }

    // Share of used memory in the total, as a whole percent clamped to 0..99.
    public final String percentUsed() {
        String str1 = readMemory("usage").format(MemoryValue.SizeUnit.BYTES), str2 = readMemory("total").
                format(MemoryValue.SizeUnit.BYTES);
        if (str1 != null && str2 != null) {
            // A total rendered as "0" is skipped so that the division below never divides by zero.
            if (!str2.equals("0")) {
                float result = Float.valueOf(str1) / Float.valueOf(str2) * 100.0F;
                // For example, 3e9 of 4e9 gives 75.0, which rounds to 75. Equal values give 100,
                // which is clamped to 99.
                return String.valueOf((int) Math.min(99.0F, Math.max(0.0F, Math.round(result))));
            }
        }
        return null;
    }

    // Share of available memory: 100 minus percentUsed(), clamped to 0..99.
    public final String percentFree() {
        // For example, "75" gives "25", and "0" gives 100, which is clamped to "99".
        return String.valueOf(Math.min(99, Math.max(0, 100 - Integer.valueOf(percentUsed()))));
    }

    public static final class Builder {
        int format = MemoryValue.SizeUnit.BYTES;
        boolean flag = false;
        boolean useFlag = false;
        short precision = 0;

        public final MemoryReader build(Context context) {
            return new MemoryReader(context, this);
        }
    }
}
