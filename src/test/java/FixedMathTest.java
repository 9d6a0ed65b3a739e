/*
 * Checks parse, multiply, divide and toInt rounding, and sin and cos against Math in every
 * quadrant.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FixedMathTest {

    @Test
    public void parsesSignedDecimalsToTheNearestUnit() {
        assertEquals(-FixedMath.fromInt(7) / 2, FixedMath.parse("-3.5"));
        // 0.014 * 65536 is 917.504, and it rounds to 918.
        assertEquals(918, FixedMath.parse("0.014"));
        assertEquals(FixedMath.fromInt(70), FixedMath.parse("70"));
        assertEquals(-FixedMath.parse("0.25"), FixedMath.parse("-0.25"));
    }

    @Test
    public void multipliesDividesAndRoundsDown() {
        assertEquals(FixedMath.parse("-8.75"), FixedMath.multiply(FixedMath.parse("3.5"), FixedMath.parse("-2.5")));
        assertEquals(FixedMath.parse("0.4"), FixedMath.divide(FixedMath.fromInt(2), FixedMath.fromInt(5)));
        // -0.5 is -32768 raw; the arithmetic shift gives -1, not 0.
        assertEquals(-1, FixedMath.toInt(FixedMath.parse("-0.5")));
        assertEquals(12, FixedMath.toInt(FixedMath.parse("12.99")));
    }

    @Test
    public void sineAndCosineInEveryQuadrant() {
        for (int degrees = -720; degrees <= 720; degrees += 15) {
            // Turns degrees into fixed-point radians as degrees * pi / 180, using the same raw pi
            // as FixedMath.
            long radians = FixedMath.divide(FixedMath.multiply(FixedMath.fromInt(degrees), 205887), FixedMath.fromInt(180));
            // The expected value is scaled by 65536; up to 4 raw units of error are allowed.
            assertEquals(Math.sin(Math.toRadians(degrees)) * 65536, FixedMath.sin(radians), 4);
            assertEquals(Math.cos(Math.toRadians(degrees)) * 65536, FixedMath.cos(radians), 4);
        }
    }
}
