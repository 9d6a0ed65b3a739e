/**
 * Fixed-point numbers held in a long, with 16 fractional bits: 1.0 is 65536. The track files
 * store their coordinates as these raw longs.
 */
final class FixedMath {

    private static final int FRACTION_BITS = 16;

    private static final long ONE = 1L << FRACTION_BITS;

    /** pi in fixed point. */
    private static final long PI = 205887L;

    private FixedMath() {
    }

    static long fromInt(long value) {
        return value << FRACTION_BITS;
    }

    /**
     * Drops the fraction, rounding down: -0.5 gives -1.
     */
    static long toInt(long value) {
        return value >> FRACTION_BITS;
    }

    static long multiply(long a, long b) {
        return (a * b) >> FRACTION_BITS;
    }

    /**
     * Throws ArithmeticException when b is 0.
     */
    static long divide(long a, long b) {
        return (a << FRACTION_BITS) / b;
    }

    /**
     * Reads a decimal such as "-3.5" or "0.014", rounding the fraction to the nearest raw unit.
     */
    static long parse(String text) {
        boolean negative = text.startsWith("-");
        if (negative) {
            text = text.substring(1);
        }
        int point = text.indexOf('.');
        String whole = point < 0 ? text : text.substring(0, point);
        String fraction = point < 0 ? "" : text.substring(point + 1);
        long result = fromInt(whole.length() == 0 ? 0L : Long.parseLong(whole));
        if (fraction.length() > 0) {
            long scale = 1L;
            for (int i = 0; i < fraction.length(); i++) {
                scale *= 10L;
            }
            result += (Long.parseLong(fraction) * ONE + scale / 2L) / scale;
        }
        return negative ? -result : result;
    }

    /**
     * The angle is in fixed-point radians. It is brought into -pi/2..pi/2, where the Taylor series
     * up to x^11 is accurate to the last raw unit.
     */
    static long sin(long angle) {
        long twoPi = PI << 1;
        angle %= twoPi;
        if (angle > PI) {
            angle -= twoPi;
        } else if (angle < -PI) {
            angle += twoPi;
        }
        if (angle > PI >> 1) {
            angle = PI - angle;
        } else if (angle < -(PI >> 1)) {
            angle = -PI - angle;
        }
        long square = multiply(angle, angle);
        long term = angle;
        long sum = angle;
        for (int n = 2; n <= 10; n += 2) {
            term = -multiply(term, square) / (n * (n + 1));
            sum += term;
        }
        return sum;
    }

    static long cos(long angle) {
        return sin(angle + (PI >> 1));
    }
}
