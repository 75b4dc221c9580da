/*
 * Checks IntMath's integer division and base-2 logarithm under each RoundingMode, including the
 * modes that throw.
 */
package math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.math.RoundingMode;

import org.junit.Test;

public class IntMathTest {
    @Test
    public void divideRoundsBySignAndMode() {
        // -7 / 2 is -3.5: DOWN and CEILING go toward -3, UP and FLOOR toward -4.
        assertEquals(-3, IntMath.divideRounding(-7, 2, RoundingMode.DOWN));
        assertEquals(-4, IntMath.divideRounding(-7, 2, RoundingMode.UP));
        assertEquals(-3, IntMath.divideRounding(-7, 2, RoundingMode.CEILING));
        assertEquals(-4, IntMath.divideRounding(-7, 2, RoundingMode.FLOOR));
        // 2.5 and 3.5 are exact halves; HALF_EVEN picks the even neighbour, 2 and 4.
        assertEquals(2, IntMath.divideRounding(5, 2, RoundingMode.HALF_EVEN));
        assertEquals(4, IntMath.divideRounding(7, 2, RoundingMode.HALF_EVEN));
        assertEquals(3, IntMath.divideRounding(5, 2, RoundingMode.HALF_UP));
        assertEquals(2, IntMath.divideRounding(5, 2, RoundingMode.HALF_DOWN));
        assertEquals(0, IntMath.divideRounding(1, 3, RoundingMode.HALF_UP));
        assertEquals(3, IntMath.divideRounding(6, 2, RoundingMode.UNNECESSARY));
        // UNNECESSARY throws whenever the quotient is not exact; a zero divisor throws in any
        // mode.
        assertThrows(ArithmeticException.class, () -> IntMath.divideRounding(7, 2, RoundingMode.UNNECESSARY));
        assertThrows(ArithmeticException.class, () -> IntMath.divideRounding(7, 0, RoundingMode.DOWN));
    }

    @Test
    public void log2RoundsAroundPowersOfTwo() {
        assertEquals(3, IntMath.log2Rounding(8, RoundingMode.UNNECESSARY));
        assertEquals(3, IntMath.log2Rounding(9, RoundingMode.FLOOR));
        assertEquals(4, IntMath.log2Rounding(9, RoundingMode.CEILING));
        // The half point between 3 and 4 is 2^3.5 ≈ 11.31, so 11 rounds down to 3 and 12 up to 4.
        assertEquals(3, IntMath.log2Rounding(11, RoundingMode.HALF_UP));
        assertEquals(4, IntMath.log2Rounding(12, RoundingMode.HALF_UP));
        assertThrows(ArithmeticException.class, () -> IntMath.log2Rounding(9, RoundingMode.UNNECESSARY));
        // Zero has no logarithm and is rejected as an argument.
        assertThrows(IllegalArgumentException.class, () -> IntMath.log2Rounding(0, RoundingMode.DOWN));
    }
}
