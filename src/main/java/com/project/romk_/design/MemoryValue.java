package com.project.romk_.design;

import java.math.BigDecimal;

public final class MemoryValue {
    private float value = 0;

    public MemoryValue(float value) {
        this.value = value;
    }

    /**
     * format divides the stored value in place, so a second call on the same instance starts from
     * the already converted number.
     */
    public final String format(int unit) {
        return this.format(unit, false, false, (short)0);
    }

    public final String format(int unit, boolean showDecimals, boolean showUnit, short precision) {
        String bytes = "B";
        String kilobytes = "KB";
        String megabytes = "MB";
        String gigaBytes = "GB";
        String[] units = new String[]{
                bytes,
                kilobytes,
                megabytes,
                gigaBytes
        };

        int unitIndex = 0;
        switch (unit) {
            case SizeUnit.BYTES:
                break;
            case SizeUnit.GB:
                // Fixed units divide by powers of 1024, e.g. 3221225472 bytes gives 3.0 GB.
                value /= 1024 * 1024 * 1024;
                unitIndex = 3;
                break;
            case SizeUnit.MB:
                value /= 1024 * 1024;
                unitIndex = 2;
                break;
            case SizeUnit.RAW:
                return String.valueOf(value);
            default:
                // Other units scale automatically by 1024 until below 1024 or at the largest
                // suffix, e.g. 5000000 bytes gives about 4.77 MB.
                for (; unitIndex < units.length - 1; unitIndex++) {
                    if ( value < 1024) {
                        break;
                    }
                    value /= 1024;
                }
                // The loop stops at the largest suffix, so larger values keep it and this never
                // applies
                if (unitIndex == units.length) {
                    unitIndex = 0;
                }
                break;
        }
        // Without showDecimals the result has no decimals; Float.toString keeps the binary float
        // error out of BigDecimal, so 2.35 at scale 1 gives "2.4".
        int scale = showDecimals ? precision : 0;
        BigDecimal bigValue = new BigDecimal(Float.toString(value));
        String format = String.valueOf(bigValue.setScale(scale, BigDecimal.ROUND_HALF_UP));
        if (showUnit) {
            format = format + " " + units[unitIndex];
        }
        return format;
    }

    static final class SizeUnit {
        public static final int GB = 1;
        public static final int MB = 2;
        public static final int KB = 3;
        public static final int BYTES = 4;
        public static final int TB = 5;
        public static final int RAW = 6;

        private static final int[] ALL_UNITS = {
                GB,
                MB,
                KB,
                BYTES,
                TB,
                RAW
        };

        public static int[] all() {
            // Returns a copy so callers cannot alter the shared array.
            return ALL_UNITS.clone();
        }

        protected SizeUnit() {

        }
    }
}
