package com.project.romk_.design;

import java.util.Locale;

/**
 * A temperature given in degrees Celsius, formatted in the chosen scale.
 */
public final class Units {

    public enum TemperatureScale { C, F }

    private final double celsius;

    public Units(double celsius) {
        this.celsius = celsius;
    }

    /**
     * One decimal with a dot, e.g. 31.2 gives "31.2", or "88.2°F" in F with the unit shown.
     */
    public final String format(TemperatureScale scale, boolean showUnit) {
        double value = scale == TemperatureScale.F ? celsius * 9 / 5 + 32 : celsius;
        String text = String.format(Locale.US, "%.1f", value);
        return showUnit ? text + "°" + scale.name() : text;
    }
}
