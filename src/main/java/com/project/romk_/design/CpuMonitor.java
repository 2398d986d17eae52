package com.project.romk_.design;

import android.content.Context;
import android.util.Log;

import com.project.romk_.design.Units.TemperatureScale;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The Class CpuMonitor provides functionality to read CPU
 * usage statistics, CPU model, and current temperature.
 */
public final class CpuMonitor {

    /**
     * Creates a new CPU Monitor.
     * To customize the monitor output, you may pass a configured
     * {@link CpuMonitorBuilder} instance to this constructor.
     */
    public CpuMonitor(Context context, CpuMonitorBuilder builder) {
        this.context = context;

        // Any scale other than F, null included, falls back to Celsius.
        tempUnit = builder.tempUnit == TemperatureScale.F ? TemperatureScale.F : TemperatureScale.C;
        showTempUnit = builder.showTempUnit;
        showPercent = builder.showPercent;
    }

    /**
     * The Class CpuMonitorBuilder is used to instantiate a new CpuMonitor instance.
     * The build method returns the monitor instance with all options customized to
     * the values specified for this builder.
     */
    public final static class CpuMonitorBuilder {

        /**
         * The builder has no setters; code in this package assigns these fields directly before
         * calling build. The defaults give Celsius with no unit suffix and no percent sign.
         */
        TemperatureScale tempUnit = TemperatureScale.C;

        boolean showTempUnit = false;
        boolean showPercent  = false;

        /**
         * Each call returns a new monitor. The constructor copies the builder's values, so later
         * changes to the builder leave that monitor unchanged.
         */
        public final CpuMonitor build(Context context) {
            return new CpuMonitor(context, this);
        }
    }

    Context context;

    TemperatureScale tempUnit = TemperatureScale.C;

    private boolean showTempUnit = false;
    private boolean showPercent  = false;

    /**
     * Counters from the previous successful readUsage call. They are static, so every monitor
     * instance shares one baseline and a call from any instance moves it. Zero means no sample has
     * been taken yet.
     */
    static long prevTotal = 0;
    static long prevBusy  = 0;

    /**
     * Maps the "Hardware" value read from /proc/cpuinfo to a known CPU model name.
     * Spaces are removed and the comparison ignores case; the first entry whose key
     * occurs in the hardware string is used.
     *
     * @param hardware the raw Hardware value from /proc/cpuinfo
     * @return the name of a known CPU model, or NULL if no matching model string could be found.
     */
    private static String findCpuModel(String hardware) {
        // Matching walks entries in insertion order and stops at the first key found anywhere in
        // the hardware string. A specific key must therefore come before any shorter key it
        // contains. Putting a key that already exists replaces its value but keeps its first
        // position.
        LinkedHashMap<String, String> brandNames = new LinkedHashMap<String, String>();

        // Hardware name fragments mapped to CPU model names

        // Qualcomm Snapdragon Wear
        brandNames.put("MSM8909w", "Qualcomm Wear 2100 (32 bit)");
        brandNames.put("APQ8009w", "Qualcomm Wear 2100 (32 bit)");

        // Qualcomm Snapdragon 200
        brandNames.put("MSM8612", "Qualcomm Snapdragon 200 (32 bit)");
        brandNames.put("MSM8610", "Qualcomm Snapdragon 200 (32 bit)");
        brandNames.put("MSM8212", "Qualcomm Snapdragon 200 (32 bit)");

        // Qualcomm Snapdragon 205
        brandNames.put("MSM8905", "Qualcomm Snapdragon 205 (32 bit)");

        // Qualcomm Snapdragon 208
        brandNames.put("MSM8208", "Qualcomm Snapdragon 208 (32 bit)");

        // Qualcomm Snapdragon 212
        brandNames.put("MSM8909v2", "Qualcomm Snapdragon 212 (32 bit)");
        brandNames.put("APQ8009", "Qualcomm Snapdragon 212 (32 bit)");

        // Qualcomm Snapdragon 210
        brandNames.put("MSM8209", "Qualcomm Snapdragon 210 (32 bit)");
        brandNames.put("MSM8909", "Qualcomm Snapdragon 210 (32 bit)");

        // Qualcomm Snapdragon 400
        brandNames.put("APQ8028", "Qualcomm Snapdragon 400 (32 bit)");
        brandNames.put("APQ8026", "Qualcomm Snapdragon 400 (32 bit)");

        // Qualcomm Snapdragon 410
        brandNames.put("MSM8216", "Qualcomm Snapdragon 410 (64 bit)");
        brandNames.put("APQ8016", "Qualcomm Snapdragon 410 (64 bit)");

        // Qualcomm Snapdragon 412
        brandNames.put("MSM8916v2", "Qualcomm Snapdragon 412 (64 bit)");

        // Qualcomm Snapdragon 415
        brandNames.put("MSM8929", "Qualcomm Snapdragon 415 (64 bit)");

        // Qualcomm Snapdragon 425
        brandNames.put("MSM8917", "Qualcomm Snapdragon 425 (64 bit)");

        // Qualcomm Snapdragon 427
        brandNames.put("MSM8920", "Qualcomm Snapdragon 427 (64 bit)");

        // Qualcomm Snapdragon 430
        brandNames.put("MSM8937", "Qualcomm Snapdragon 430 (64 bit)");

        // Qualcomm Snapdragon 435
        brandNames.put("MSM8940", "Qualcomm Snapdragon 435 (64 bit)");

        // Qualcomm Snapdragon 450
        brandNames.put("SDM450", "Qualcomm Snapdragon 450 (64 bit)");


        // Qualcomm Snapdragon 602A
        brandNames.put("APQ8064-AU", "Qualcomm Snapdragon 602A (32 bit)");

        // Qualcomm Snapdragon 610
        brandNames.put("MSM8936", "Qualcomm Snapdragon 610 (64 bit)");

        // Qualcomm Snapdragon 616
        brandNames.put("MSM8939v2", "Qualcomm Snapdragon 616 (64 bit)");

        // Qualcomm Snapdragon 615
        brandNames.put("MSM8239", "Qualcomm Snapdragon 615 (64 bit)");
        brandNames.put("MSM8939", "Qualcomm Snapdragon 615 (64 bit)");

        // Qualcomm Snapdragon 617
        brandNames.put("MSM8952", "Qualcomm Snapdragon 617 (64 bit)");

        // Qualcomm Snapdragon 618
        brandNames.put("MSM8956", "Qualcomm Snapdragon 618 (64 bit)");

        // Qualcomm Snapdragon 620
        brandNames.put("APQ8076", "Qualcomm Snapdragon 620 (64 bit)");
        brandNames.put("MSM8976", "Qualcomm Snapdragon 620 (64 bit)");

        // Qualcomm Snapdragon 625
        brandNames.put("MSM8953", "Qualcomm Snapdragon 625 (64 bit)");

        // Qualcomm Snapdragon 626
        brandNames.put("MSM8953", "Qualcomm Snapdragon 626 (64 bit)");
        // MSM8953 was put again just above. The second put replaces the 625 name with the 626
        // name, and the entry stays where the 625 entry was first put.
        brandNames.put("MSM8953 Pro", "Qualcomm Snapdragon 626 (64 bit)");

        // Qualcomm Snapdragon 630
        brandNames.put("SDM630", "Qualcomm Snapdragon 630 (64 bit)");

        // Qualcomm Snapdragon 636
        brandNames.put("SDM636", "Qualcomm Snapdragon 636 (64 bit)");

        // Qualcomm Snapdragon 653
        brandNames.put("MSM8976", "Qualcomm Snapdragon 653 (64 bit)");
        // MSM8976 was put again just above. It now maps to the 653 name but is still matched at
        // its first position, among the 620 entries.
        brandNames.put("MSM8976 Pro", "Qualcomm Snapdragon 653 (64 bit)");
        brandNames.put("MSM8976SG", "Qualcomm Snapdragon 653 (64 bit)");

        // Qualcomm Snapdragon 660
        brandNames.put("SDM660", "Qualcomm Snapdragon 660 (64 bit)");

        // Qualcomm Snapdragon 800
        brandNames.put("MSM8674AB", "Qualcomm Snapdragon 800 (32 bit)");
        brandNames.put("MSM8274AB", "Qualcomm Snapdragon 800 (32 bit)");

        // Qualcomm Snapdragon 801
        brandNames.put("APQ8074AC v3", "Qualcomm Snapdragon 801 (32 bit)");
        brandNames.put("APQ8074AC", "Qualcomm Snapdragon 801 (64 bit)");
        brandNames.put("MSM8974AA v3", "Qualcomm Snapdragon 801 (32 bit)");
        brandNames.put("MSM8974AA", "Qualcomm Snapdragon 801 (32 bit)");
        brandNames.put("MSM8274AC v3", "Qualcomm Snapdragon 801 (32 bit)");
        brandNames.put("MSM8274AC", "Qualcomm Snapdragon 801 (32 bit)");

        // Qualcomm Snapdragon 805
        brandNames.put("APQ8084AB", "Qualcomm Snapdragon 805 (32 bit)");
        brandNames.put("APQ8084AB Pro", "Qualcomm Snapdragon 805 (32 bit)");

        // Qualcomm Snapdragon 808
        brandNames.put("APQ8092", "Qualcomm Snapdragon 808 (64 bit)");
        brandNames.put("MSM8992", "Qualcomm Snapdragon 808 (64 bit)");

        // Qualcomm Snapdragon 810
        brandNames.put("APQ8094 v2.1", "Qualcomm Snapdragon 810 (64 bit)");
        brandNames.put("APQ8094", "Qualcomm Snapdragon 810 (64 bit)");
        brandNames.put("MSM8994 v2.1", "Qualcomm Snapdragon 810 (64 bit)");
        brandNames.put("MSM8994", "Qualcomm Snapdragon 810 (64 bit)");
        brandNames.put("MSM8994 v2.0", "Qualcomm Snapdragon 810 (64 bit)");

        // Qualcomm Snapdragon 821
        brandNames.put("MSM8996AC", "Qualcomm Snapdragon 821 (64 bit)");
        brandNames.put("MSM8996AC Pro", "Qualcomm Snapdragon 821 (64 bit)");
        brandNames.put("MSM8996AB", "Qualcomm Snapdragon 821 (64 bit)");
        brandNames.put("MSM8996AB Pro", "Qualcomm Snapdragon 821 (64 bit)");

        // Qualcomm Snapdragon 820
        brandNames.put("APQ8096", "Qualcomm Snapdragon 820 (64 bit)");
        brandNames.put("MSM8996 Lite", "Qualcomm Snapdragon 820 (64 bit)");
        brandNames.put("MSM8996", "Qualcomm Snapdragon 820 (64 bit)");

        // Qualcomm Snapdragon 835
        brandNames.put("MSM8998", "Qualcomm Snapdragon 835 (64 bit)");

        // Qualcomm Snapdragon 845
        brandNames.put("SDM845", "Qualcomm Snapdragon 845 (64 bit)");

        // Samsung Quad MX5
        brandNames.put("MX5S", "Samsung Quad MX5S (32 bit)");

        // Samsung Exynos 3110
        brandNames.put("3110", "Samsung Exynos 3110 (32 bit)");

        // Samsung Exynos Dual 3250
        brandNames.put("3250", "Samsung Exynos Dual 3250 (32 bit)");

        // Samsung Exynos Quad 3470
        brandNames.put("3470", "Samsung Exynos Quad 3470 (32 bit)");

        // Samsung Exynos Quad 3475
        brandNames.put("3475", "Samsung Exynos Quad 3475 (32 bit)");

        // Samsung Exynos Dual 4212
        brandNames.put("4212", "Samsung Exynos Dual 4212 (32 bit)");

        // Samsung Exynos Quad 4412
        brandNames.put("4412", "Samsung Exynos Quad 4412 (32 bit)");

        // Samsung Exynos Quad 4415
        brandNames.put("4415", "Samsung Exynos Quad 4415 (32 bit)");

        // Samsung Exynos Quad 5210
        brandNames.put("5210", "Samsung Exynos Quad 5210 (32 bit)");

        // Samsung Exynos Dual 5250
        brandNames.put("5250", "Samsung Exynos Dual 5250 (32 bit)");

        // Samsung Exynos Hexa 5260
        brandNames.put("5260", "Samsung Exynos Hexa 5260 (32 bit)");

        // Samsung Exynos Octa 5410
        brandNames.put("5410", "Samsung Exynos Octa 5410 (32 bit)");

        // Samsung Exynos Octa 5420
        brandNames.put("5420", "Samsung Exynos Octa 5420 (32 bit)");

        // Samsung Exynos Octa 5422
        brandNames.put("5422", "Samsung Exynos Octa 5422 (32 bit)");

        // Samsung Exynos Octa 5430
        brandNames.put("5430", "Samsung Exynos Octa 5430 (32 bit)");

        // Samsung Exynos Octa 5433
        brandNames.put("5433", "Samsung Exynos Octa 5433 (64 bit)");

        // Samsung Exynos Quad 5440
        brandNames.put("5440", "Samsung Exynos Quad 5440 (32 bit)");

        // Samsung Exynos Octa 5800
        brandNames.put("5800", "Samsung Exynos Octa 5800 (32 bit)");


        // Samsung Exynos Dual 7270
        brandNames.put("7270", "Samsung Exynos Dual 7270 (64 bit)");

        // Samsung Exynos Octa 7420
        brandNames.put("7420", "Samsung Exynos Octa 7420 (64 bit)");

        // Samsung Exynos Octa 7422
        brandNames.put("7422", "Samsung Exynos Octa 7422 (64 bit)");

        // Samsung Exynos Quad 7570
        brandNames.put("7570", "Samsung Exynos Quad 7570 (64 bit)");

        // Samsung Exynos Quad 7578
        brandNames.put("7578", "Samsung Exynos Quad 7578 (64 bit)");

        // Samsung Exynos Quad 7580
        brandNames.put("7580", "Samsung Exynos Quad 7580 (64 bit)");

        // Samsung Exynos Octa 7870
        brandNames.put("7870", "Samsung Exynos Octa 7870 (64 bit)");

        // Samsung Exynos Octa 7880
        brandNames.put("7880", "Samsung Exynos Octa 7880 (64 bit)");


        // Samsung Exynos Octa 8870
        brandNames.put("8870", "Samsung Exynos Octa 8870 (64 bit)");

        // Samsung Exynos Octa 8890
        brandNames.put("8890", "Samsung Exynos Octa 8890 (64 bit)");

        // Samsung Exynos Octa 8895M
        brandNames.put("8895M", "Samsung Exynos Octa 8895M (64 bit)");


        // HiSilicon Kirin
        brandNames.put("KIRIN970", "HiSilicon Honor KIRIN970 (64 bit)");

        brandNames.put("KIRIN659", "HiSilicon Honor KIRIN659 (64 bit)");

        brandNames.put("KIRIN658", "HiSilicon Honor KIRIN658 (64 bit)");

        brandNames.put("KIRIN655", "HiSilicon Honor KIRIN655 Hi6250 (64 bit)");
        brandNames.put("KIRIN655 Hi6250", "HiSilicon Honor KIRIN655 Hi6250 (64 bit)");

        brandNames.put("KIRIN960", "HiSilicon Honor KIRIN960 Hi3660 (64 bit)");
        brandNames.put("KIRIN960 Hi3660", "HiSilicon Honor KIRIN960 Hi3660 (64 bit)");

        brandNames.put("KIRIN650", "HiSilicon Honor KIRIN650 (64 bit)");

        brandNames.put("KIRIN955", "HiSilicon Honor KIRIN955 (64 bit)");

        brandNames.put("KIRIN935", "HiSilicon Honor KIRIN935 (64 bit)");

        brandNames.put("KIRIN950", "HiSilicon Honor KIRIN950 (64 bit)");

        brandNames.put("KIRIN940", "HiSilicon Honor KIRIN940 (64 bit)");

        brandNames.put("KIRIN930", "HiSilicon Honor KIRIN930 Hi3635 (64 bit)");
        brandNames.put("KIRIN930 Hi3635", "HiSilicon Honor KIRIN930 Hi3635 (64 bit)");

        brandNames.put("KIRIN620", "HiSilicon Honor KIRIN620 Hi6620 V8R2 (64 bit)");

        brandNames.put("KIRIN928", "HiSilicon Honor KIRIN928 (32 bit)");

        brandNames.put("KIRIN925", "HiSilicon Honor KIRIN925 Hi3830 (32 bit)");
        brandNames.put("KIRIN925 Hi3830", "HiSilicon Honor KIRIN925 Hi3830 (32 bit)");

        brandNames.put("KIRIN910T", "HiSilicon Honor KIRIN910T (32 bit)");
        
        brandNames.put("KIRIN920 Hi3630", "HiSilicon Honor KIRIN920 Hi3630 (32 bit)");
        brandNames.put("KIRIN920", "HiSilicon Honor KIRIN920 Hi3630 (32 bit)");

        brandNames.put("KIRIN910 V9R1", "HiSilicon Honor KIRIN910 V9R1(32 bit)");
        brandNames.put("KIRIN910", "HiSilicon Honor KIRIN910 V9R1(32 bit)");
        

        // Xiaomi Pinecone
        brandNames.put("V970", "Xiaomi Pinecone V970 (64 bit)");

        brandNames.put("V670", "Xiaomi Pinecone Surge S1 V670 (64 bit)");

        // Intel Atom Z3460
        brandNames.put("Z3460", "Intel Atom Z3460 (Merrifield) 64 bit");

        // Intel Atom x5
        brandNames.put("x5-Z8550", "Intel Atom x5-Z8550 64 bit");
        brandNames.put("x5-Z8350", "Intel Atom x5-Z8350 64 bit");
        brandNames.put("x5-Z8300", "Intel Atom x5-Z8300 64 bit");

        // Intel Atom x3
        brandNames.put("x3-C3130", "Intel Atom x3-C3130 64 bit");

        // Intel Atom
        brandNames.put("Z3570", "Intel Atom Z3570 64 bit");
        brandNames.put("Z3590", "Intel Atom Z3590 64 bit");
        brandNames.put("x5-Z8500", "Intel Atom x5-Z8500 64 bit");

        // Intel Atom x3
        brandNames.put("x3-C3440", "Intel Atom x3-C3440 64 bit");
        brandNames.put("x3-C3230RK", "Intel Atom x3-C3230RK 64 bit");

        // Intel Atom 4th Gen and others
        brandNames.put("Z3735E", "Intel Atom 4th Gen Z3735E 64 bit");
        brandNames.put("x7-Z8700", "Intel Atom x7-Z8700 64 bit");

        brandNames.put("Z3735F", "Intel Atom 4th Gen Z3735F 64 bit");
        brandNames.put("Z3736F", "Intel Atom 4th Gen Z3736F 64 bit");
        brandNames.put("Z3735G", "Intel Atom 4th Gen Z3735G 64 bit");
        brandNames.put("Z3775D", "Intel Atom 4th Gen Z3775D 64 bit");

        brandNames.put("Z3530", "Intel Atom Z3530 64 bit");

        brandNames.put("Z3735D", "Intel Atom 4th Gen Z3735D 64 bit");
        brandNames.put("Z3745", "Intel Atom 4th Gen Z3745 64 bit");
        brandNames.put("Z3560", "Intel Atom Z3560 64 bit");
        brandNames.put("Z3480", "Intel Atom Z3480 64 bit");
        brandNames.put("Z3580", "Intel Atom Z3580 64 bit");
        brandNames.put("Z3795", "Intel Atom 4th Gen Z3795 64 bit");
        brandNames.put("Z3775", "Intel Atom 4th Gen Z3775 64 bit");
        brandNames.put("Z3680D", "Intel Atom 4th Gen Z3680D 64 bit)");
        brandNames.put("Z3680", "Intel Atom 4th Gen Z3680 64 bit");
        brandNames.put("Z3770D", "Intel Atom 4th Gen Z3770D 64 bit");
        brandNames.put("Z3770", "Intel Atom 4th Gen Z3770 64 bit");
        brandNames.put("Z3740D", "Intel Atom 4th Gen Z3740D 64 bit");
        brandNames.put("Z3740", "Intel Atom 4th Gen Z3740 64 bit");

        // Intel Atom 1st Gen
        brandNames.put("Z530", "Intel Atom 1st Gen Z530 32 bit");

        // Intel Atom 2nd and 3rd Gen
        brandNames.put("Z2560", "Intel Atom 3rd Gen Z2560 32 bit");
        brandNames.put("Z2520", "Intel Atom 3rd Gen Z2520 32 bit");
        brandNames.put("Z2420", "Intel Atom 2nd Gen Z2420 32 bit");
        brandNames.put("Z2580", "Intel Atom 3rd Gen Z2580 32 bit");
        brandNames.put("Z2480", "Intel Atom 2nd Gen Z2480 32 bit");
        brandNames.put("Z2760", "Intel Atom 2nd Gen Z2760 32 bit");
        brandNames.put("Z2460", "Intel Atom 2nd Gen Z2460 32 bit");

        // Intel Core m3 7th Gen
        brandNames.put("m3-7Y30", "Intel Core m3 7th Gen m3-7Y30 64 bit");
        
        // Intel Core M 6th Gen
        brandNames.put("m3-6Y30", "Intel Core M 6th Gen m3-6Y30 64 bit");
        brandNames.put("m5-6Y54", "Intel Core M 6th Gen m5-6Y54 64 bit");
        brandNames.put("m7-6Y75", "Intel Core M 6th Gen m7-6Y75 64 bit");

        // Intel Core M 5th Gen
        brandNames.put("M-5Y71", "Intel Core M 5th Gen M-5Y71 64 bit");
        brandNames.put("M-5Y10", "Intel Core M 5th Gen M-5Y10 64 bit");

        // NVIDIA Tegra X1
        brandNames.put("X1", "NVIDIA Tegra X1 (64 bit)");

        // NVIDIA Tegra K1, 64-bit
        brandNames.put("K1-64", "NVIDIA Tegra K1-64 (64 bit)");

        // NVIDIA Tegra K1
        brandNames.put("K1-32", "NVIDIA Tegra K1-32 (Logan) (32 bit)");

        // NVIDIA Tegra 4 (Wayne)
        brandNames.put("T40S", "NVIDIA Tegra 4 T40S (Wayne) (32 bit)");
        brandNames.put("T43", "NVIDIA Tegra 4 T43 (Wayne) (32 bit)");
        brandNames.put("T40X", "NVIDIA Tegra 4 T40X (Wayne) (32 bit)");

        // NVIDIA Tegra 4i (Grey)
        brandNames.put("SP3X", "NVIDIA Tegra 4i SP3X (Grey) (32 bit)");

        // NVIDIA Tegra 4 (Wayne)
        brandNames.put("AP40", "NVIDIA Tegra 4 AP40 (Wayne) (32 bit)");

        // NVIDIA Tegra 3+
        brandNames.put("AP37", "NVIDIA Tegra 3+ AP37 (32 bit)");

        // NVIDIA Tegra 3
        brandNames.put("T30S", "NVIDIA Tegra 3 T30S (Kal-El) (32 bit)");
        brandNames.put("T33", "NVIDIA Tegra 3 T33 (Kal-El) (32 bit)");

        // MediaTek Helio X30
        brandNames.put("MT6799", "MediaTek MT6799 (Helio X30) (64 bit)");

        // MediaTek Helio X23
        brandNames.put("MT6797D", "MediaTek MT6797D (Helio X23) (64 bit)");

        // MediaTek Helio X27
        brandNames.put("MT6797X", "MediaTek MT6797X (Helio X27) (64 bit)");

        // MediaTek Helio X20
        brandNames.put("MT6797M", "MediaTek MT6797M (Helio X20) (64 bit)");

        // MediaTek Helio X25
        brandNames.put("MT6797", "MediaTek MT6797 (Helio X25) (64 bit)");

        // MediaTek Helio X10
        brandNames.put("MT6795T", "MediaTek MT6795T (Helio X10) (64 bit)");
        brandNames.put("MT6795M", "MediaTek MT6795M (Helio X10) (64 bit)");
        brandNames.put("MT6795", "MediaTek MT6795 (Helio X10) (64 bit)");

        // Spaces are removed from the hardware string and from each key, and both sides are
        // lowercased, so matching ignores case. Example: "MT6797 X" becomes "mt6797x". The keys
        // "mt6799" and "mt6797d" are not found in it, and "mt6797x" is, so the X27 name is
        // returned.
        String normalized  = hardware.replace(" ", "").toLowerCase();
        String model = null;
        // the first entry whose key occurs in the hardware string wins
        //debug
        for (Map.Entry<String, String> entry : brandNames.entrySet()) {
            // Every key tried is logged at ERROR level with its index in the hardware string, or
            // -1 when it is absent.
            String brandKey = entry.getKey().replace(" ", "").toLowerCase();
            int index = normalized.indexOf(brandKey);
            Log.println(Log.ERROR, "CPU", brandKey + " > " + index);
            if (normalized.contains(brandKey)) {
                model = entry.getValue();
                break;
            }
        }
        Log.println(Log.ERROR, "CPU", ">> " + model);
        // Null when no key matches; readCpuInfo then stores no "model".
        return model;
    }

    /**
     * Turns a numeric frequency string into one decimal place with a unit. Values up to 1000 stay
     * in MHz. Larger values are divided by 1000, and again by 1000 if still above 1000, and are
     * shown as GHz, so both MHz and kHz input end up in GHz. Examples: "1000" gives "1000.0MHz",
     * "2400.000" gives "2.4GHz", "1804800" gives "1.8GHz". Non-numeric text throws
     * NumberFormatException.
     */
    private static String formatFrequency(final String hz) {
        float freq = Float.parseFloat(hz);
        String unit = "MHz";
        if (freq > 1000f) {
            freq /= 1000f;
        	if (freq > 1000f) {
                freq /= 1000f;
            }
        	unit = "GHz";
        }
        // String.format uses the default locale, which may write a decimal comma; the comma is
        // turned into a dot, so "2,4GHz" becomes "2.4GHz".
        return (String.format("%.1f", freq) + unit).replace(",", ".");
    }

    /**
     * Reads /proc/cpuinfo into up to three keys: "model", "frequency" and "cores". Key names are
     * trimmed and compared without case. When a key repeats, as in one block per processor, the
     * last value stored wins. An IOException ends the read quietly and keeps what was collected so
     * far.
     */
    private static LinkedHashMap<String, String> readCpuInfo() {
        LinkedHashMap<String, String> stats = new LinkedHashMap<>();
        File cpuInfoFile = new File("/proc/cpuinfo");
        if (cpuInfoFile.exists()) {
            BufferedReader br = null;
            try {
                br = new BufferedReader(new FileReader(new File("/proc/cpuinfo")));
                String line;
                String[] data;
                String value, name, key;
                while ((line = br.readLine()) != null) {
                    // Only the text between the first and second colon becomes the value. Lines
                    // without a colon, such as blank separators, and lines with nothing after the
                    // colon give one element and are skipped.
                    data = line.split(":");
                    key = data[0].trim();
                    name = key.toLowerCase();
                    if (data.length>1 && data[1]!=null) {
                        // key is reused as the output key. It stays null, and the line is dropped,
                        // unless a case below sets it.
                        value = null;
                        key = null;
                        line = data[1].trim();
                        switch(name){
                            case "hardware":
                                value = findCpuModel(line);
                                if (value!=null) {
                                    key = "model";
                                }
                                break;
                            case "cpu mhz":
                            case "mhz":
                                key = "frequency";
                                value = formatFrequency(line);
                                break;
                            case "cpu cores":
                                key = "cores";
                                value = line;
                                break;
                        }
                        if (key!=null && value!=null) {
                            // Runs of spaces inside the value collapse to one.
                            stats.put(key, value.trim().replaceAll(" +", " "));
                        }
                    }
                }
                br.close();
               } catch (IOException e) {

            }
        }
        // When no cores line was read, the processor count reported by the runtime is used
        // instead.
        if (stats.get("cores") == null) {
            try {
                stats.put("cores", String.valueOf(Runtime.getRuntime().availableProcessors()));
            } catch (Exception e) {
            }
        }
        // When no MHz line was read, the maximum frequency of cpu0 from sysfs is used. The key
        // stays absent if that read yields null.
        if (stats.get("frequency") == null) {
            final String freq = readMaxFrequency();
            if (freq != null) {
                stats.put("frequency", freq);
            }
        }
        return stats;
    }

    /**
     * The sysfs file holds kHz, so formatFrequency divides twice: 1804800 gives "1.8GHz". A
     * missing or unreadable file gives null.
     */
    private static String readMaxFrequency() {
        File file = new File("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
        String freq = null;
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            final String s = String.valueOf(reader.readLine());
            if (s != null) {
                freq = formatFrequency(s);
            }
        } catch (IOException e) {

        }
        return freq;
    }

    /**
     * Gets the CPU statistics. This includes current CPU usage as a percent,
     * the CPU model (if available), CPU frequency (if available), number of
     * cores (if available) and current CPU temperature in Celsius or Fahrenheit,
     * depending on the builder settings. Values that cannot be obtained are
     * left out of the returned map.
     * <p/>
     * Keys returned by this function:
     * <ul>
     * <li>"usage"</li>
     * <li>"model"</li>
     * <li>"temperature"</li>
     * <li>"frequency"</li>
     * <li>"cores"</li>
     * </ul>
     *
     * @return a map containing CPU statistical information.
     */
    public final LinkedHashMap<String, String> getStats() {
        // Keys appear in this order: usage, temperature, then whatever readCpuInfo found.
        // readUsage never returns null, so "usage" is always present. Each call also advances the
        // shared usage baseline, so the measured interval runs from the previous readUsage call of
        // any instance.
        LinkedHashMap<String, String> stats = new LinkedHashMap<>();

        //usage
        String v = readUsage();
        if (v != null) {
            stats.put("usage", v);
        }
        //temperature
        v = readTemperature();
        if (v != null) {
            stats.put("temperature", v);
        }
        //model, frequency, cores
        final LinkedHashMap<String, String> procStats = readCpuInfo();
        if (procStats.size() > 0) {
            stats.putAll(procStats);
        }
        return stats;
    }

    /**
     * Returns the last CPU usage value stored in the shared preferences.
     **/
    public final String getUsageText() {

        // Constructing a UsageStore replaces its static context, which saveCpuUsage then uses.
        UsageStore usageStore = new UsageStore(context);

        // Same preferences file and key that UsageStore.saveCpuUsage writes. The result is 0 when
        // nothing has been saved.
        String usage = String.valueOf( usageStore
                .appContext
                .getSharedPreferences("sb_settings", Context.MODE_PRIVATE)
                .getInt("VALUE_CPU_USAGE", 0));

        // With showPercent, "42" becomes "42%".
        if (showPercent) {
            usage +="%";
        }
        return usage;
    }


    /**
     * Read usage.
     *
     * @return percentage of CPU usage as an integer value, or "0" if
     * /proc/stat could not be read.
     */
    public final String readUsage() {
        String usage;

        // If /proc/stat cannot be opened or read, "0" is returned early and the stored baseline is
        // left unchanged.
        RandomAccessFile reader = null;
        try {
            reader = new RandomAccessFile("/proc/stat", "r");
        } catch (FileNotFoundException e) {
            usage = "0";
            return usage;
        }
        String load;
        try {
            load = reader.readLine();
        } catch (IOException e) {
            usage = "0";
            return usage;
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
            }
        }
        // The first line of /proc/stat is the aggregate "cpu" line. Splitting on spaces leaves the
        // label in toks[0] and the counters from toks[1] on.
        String[] toks = load.split(" +");  // Split on one or more spaces

        // total sums every counter, while busy sums only toks[1] to toks[3], the user, nice and
        // system time. The result is busy's increase as a share of total's increase since the
        // last call.
        long total = 0;
        long busy = 0;
        // A non-numeric counter throws NumberFormatException out of this method.
        for (int i = 1; i < toks.length; i++) {
            total += Long.parseLong(toks[i]);
            if (i < 4) {
                busy += Long.parseLong(toks[i]);
            }
        }

        // On the first call there is no interval yet, so the result is "0" and only the baseline
        // is stored. Later example: a previous busy of 1000 and total of 5000, now 1299 and 6000,
        // gives 100 * 299 / 1000 = 29, since long division truncates.
        if (prevBusy > 0 && prevTotal > 0) {
            long busyDiff = busy - prevBusy;
            long totalDiff = total - prevTotal;
            usage = "0";

            // An interval with no total increase leaves "0" and avoids dividing by zero.
            if (totalDiff > 0) {
                usage = String.valueOf(Math.abs(Math.round(100L * busyDiff / totalDiff)));
            }
        } else {
            usage = "0";
        }

        if (usage == null) {
            usage = "0";
        }

        // Clamping to 0..99 happens before "%" is appended, because Float.valueOf could not parse
        // the suffixed text.
        if (Float.valueOf(usage) > 99f) {
            usage = "99";
        }

        if (Float.valueOf(usage) < 0) {
            usage = "0";
        }

        if (showPercent) {
            usage += "%";
        }

        // The baseline is stored on every successful read, including the first, so the next call
        // measures from here.
        prevBusy = busy;
        prevTotal = total;
        return usage;
    }

    /**
     * Reads the CPU temperature from the first thermal zone and formats it.
     * This will return NULL if the thermal zone file is not found.
     *
     * @return CPU temperature in the configured unit, or null if it could not be obtained
     */
    public final String readTemperature() {
        // Only an IOException, such as a missing file, yields null. Non-numeric content throws
        // NumberFormatException, which is not caught here. The number read is passed to Units
        // unscaled, and its format call applies tempUnit and showTempUnit.
        File temperatureFile = new File("/sys/devices/virtual/thermal/thermal_zone0/temp");
        String temperature = null;
        try (BufferedReader reader = new BufferedReader(new FileReader(temperatureFile))) {
            double value = Double.valueOf(reader.readLine());
            Units units = new Units(value);
            temperature = units.format(tempUnit, showTempUnit);
        } catch (IOException e) {

        }
        return temperature;
    }

}
