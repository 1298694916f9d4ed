/*
 * Scales byte counts by decimal or binary units, and rounds floats to one decimal place.
 */
package com.tormeren.base.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Locale;

public class SizeConvertUtils {
    public static DecimalFormat sDecimalFormat2 = new DecimalFormat("");

    public static String humanReadableBytes(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        // Counts below one unit, such as 999 with si, come back as bare digits.
        if (bytes < unit) {
            return bytes + "";
        }
        double base = unit;
        double value = bytes;
        // exp is the floor of the logarithm in the unit base: 1500 bytes with si gives exp 1 and a
        // scaled value of 1.5.
        int exp = (int) (Math.log(value) / Math.log(base));
        StringBuilder sb = new StringBuilder();
        sb.append((si ? "" : "").charAt(exp - 1));
        sb.append(si ? "" : "");
        String prefix = sb.toString();
        Locale locale = Locale.ENGLISH;
        Object[] args = new Object[2];
        args[0] = Double.valueOf(value / Math.pow(base, exp));
        args[1] = prefix;
        return String.format(locale, "", args);
    }

    public static float formatFloatWith1(float f) {
        // BigDecimal(float) takes the exact binary value, so 2.35f, stored as 2.3499999…, rounds
        // to 2.3.
        return new BigDecimal(f).setScale(1, RoundingMode.HALF_UP).floatValue();
    }
}
