package com.project.romk_.design;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Reads system memory figures through ActivityManager and renders them with the formatting options
 * held by this instance.
 */
public final class MemoryReader {

    private boolean showUnit;
    public int format;
    private boolean showDecimals;
    private short precision;

    Context context;

    /**
     * Maps "available", "total" or "usage" to the matching MemoryInfo figure in bytes, and any
     * other key to 0. Returns null if the lookup throws.
     */
    private MemoryValue readMemory(String figure) {
        try {
            ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
            ((ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE)).
                    getMemoryInfo(memory);
            float result;
            switch (figure) {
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
        return readMemory("available").format(this.format, this.showDecimals,
                this.showUnit, this.precision);
    }

    public MemoryReader(Context context, Builder builder) {
        this.context = context;
        this.format = builder.format;
        this.showUnit = builder.showUnit;
        // showDecimals and precision go through setOptions so that they can be changed after
        // construction. format and showUnit are only assigned here.
        this.setOptions(builder.showDecimals, builder.precision);
    }

    public final void setOptions(boolean showDecimals, short precision) {
        this.showDecimals = showDecimals;
        this.precision = precision;
    }

    public final String totalText() {
        return readMemory("total").format(this.format, this.showDecimals,
                this.showUnit, this.precision);
    }

    public final String usageText() {
        return readMemory("usage").format(this.format, this.showDecimals,
                this.showUnit, this.precision);
    }

    // Share of used memory in the total, as a whole percent clamped to 0..99.
    public final String percentUsed() {
        String used = readMemory("usage").format(MemoryValue.SizeUnit.BYTES), total = readMemory("total").
                format(MemoryValue.SizeUnit.BYTES);
        if (used != null && total != null) {
            // A total rendered as "0" is skipped so that the division below never divides by zero.
            if (!total.equals("0")) {
                float result = Float.valueOf(used) / Float.valueOf(total) * 100.0F;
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
        boolean showUnit = false;
        boolean showDecimals = false;
        short precision = 0;

        public final MemoryReader build(Context context) {
            return new MemoryReader(context, this);
        }
    }
}
