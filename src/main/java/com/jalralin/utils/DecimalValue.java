/*
 * Wraps BigDecimal so that arithmetic on doubles and floats works on their decimal forms rather
 * than on binary rounding; multiply returns a new instance and leaves this one unchanged.
 */
package com.jalralin.utils;

import java.math.BigDecimal;

public class DecimalValue {

    private BigDecimal value;

    public DecimalValue(BigDecimal val) {
        value = val;
    }

    public DecimalValue(double val) {
        value = BigDecimal.valueOf(val);
    }

    public DecimalValue multiply(double val) {
        BigDecimal bigDecimal = BigDecimal.valueOf(val);
        return new DecimalValue(value.multiply(bigDecimal));
    }

    public long toLong() {
        // longValue drops the fraction toward zero, so 2.9 gives 2 and -2.9 gives -2.
        return value == null ? 0 : value.longValue();
    }

    public static float subtract(float v1, float v2) {
        // Building from Float.toString uses the printed digits, so 0.3f minus 0.1f is computed as
        // "0.3" minus "0.1", exactly 0.2, before converting back to float.
        BigDecimal b1 = new BigDecimal(Float.toString(v1));
        BigDecimal b2 = new BigDecimal(Float.toString(v2));
        return b1.subtract(b2).floatValue();
    }
}
