package math;

import java.math.RoundingMode;
import java.util.Objects;

public final class IntMath
{
    /** Returns {@code x} divided by {@code y}. If {@code x} is not an integer multiple of {@code y},
     * the result is rounded according to the passed {@code mode}. */
    public static int divideRounding(int x, int y, RoundingMode mode)
    {
        // Null mode is rejected before anything else, even when the division turns out exact.
        Objects.requireNonNull(mode);
        if(y == 0)
        {
            throw new ArithmeticException("/ by zero");
        }

        // Java division truncates toward zero, so for -7/2 this gives -3 with a remainder of -1.
        int div = x/y;
        int rem = x - (div * y); // equal to x % y, but without second division

        // An exact quotient needs no rounding in any mode, UNNECESSARY included.
        if(rem == 0)
        {
            return div;
        }

        /*
         * Normal Java division rounds towards 0, consistent with RoundingMode.DOWN.
         * signum is 1 if x and y have the same sign, -1 otherwise.
         */
        int signum = ((x ^ y) >> (Integer.SIZE - 1)) | 1;
        boolean increment;

        switch(mode)
        {
            case UNNECESSARY:
                if(rem != 0)
                    throw new ArithmeticException("mode was UNNECESSARY, but rounding was necessary");
                // fall through
            case DOWN:
                // Keeping the truncated quotient rounds toward zero.
                increment = false;
                break;
            // Moving away from zero means stepping by signum: 7/2 goes from 3 to 4, and -7/2 goes
            // from -3 to -4.
            case UP:
                increment = true;
                break;
            case CEILING:
                // Toward positive infinity, only a positive quotient grows, because a negative one
                // already rounded up when it truncated.
                increment = signum > 0;
                break;
            case FLOOR:
                increment = signum < 0;
                break;
            case HALF_EVEN:
            case HALF_DOWN:
            case HALF_UP:
                int absRem = Math.abs(rem);
                // This compares the remainder with half the divisor without dividing, so odd
                // divisors work too: rem 1, y 3 gives 1 - 2 = -1, which means below half.
                int cmpRemToHalfDivisor = absRem - (Math.abs(y) - absRem);

                if(cmpRemToHalfDivisor == 0)
                {
                    // On an exact tie, HALF_UP always steps and HALF_EVEN steps only when div is
                    // odd, for example 5/2 stays at 2.
                    increment = (mode == RoundingMode.HALF_UP) || (mode == RoundingMode.HALF_EVEN & (div & 0x1) != 0);
                }
                else
                {
                    increment = cmpRemToHalfDivisor > 0;
                }
                break;
            default:
                throw new AssertionError();
        }

        // Adding signum moves the quotient one step away from zero whichever way the signs point.
        return increment ? div + signum : div;
    }

    /**
     * Returns log2 of x rounded by the given mode; x must be positive.
     */
    public static int log2Rounding(int x, RoundingMode mode)
    {
        if(x <= 0)
        {
            throw new IllegalArgumentException("x" + " (" + x + ") must be > 0");
        }

        int leadingZeros, cmp;
        switch(mode)
        {
            case UNNECESSARY:
                // Only powers of two have an exact base-2 logarithm, and x & (x - 1) is zero only
                // for them.
                if(!((x > 0) & (((x - 1) & x) == 0)))
                    throw new ArithmeticException("mode was UNNECESSARY, but rounding was necessary");
                // fall through
            case DOWN:
            case FLOOR:
                // For x = 8 this gives 31 - 28 = 3.
                return (Integer.SIZE - 1) - Integer.numberOfLeadingZeros(x);

            case UP:
            case CEILING:
                // Using x - 1 keeps exact powers from rounding up: x = 8 gives 32 - 29 = 3, while
                // x = 9 gives 32 - 28 = 4.
                return Integer.SIZE - Integer.numberOfLeadingZeros(x - 1);

            case HALF_DOWN:
            case HALF_UP:
            case HALF_EVEN:
                // Since sqrt(2) is irrational, log2(x) - logFloor cannot be exactly 0.5

                // 0xB504F333 is sqrt(2) * 2^31 rounded down, shifted to the midpoint above 2^logFloor
                leadingZeros = Integer.numberOfLeadingZeros(x);
                cmp = 0xB504F333 >>> leadingZeros;
                // When x exceeds the midpoint, the shifted sign bit of cmp - x is 1 and adds one
                // to the floor.
                return (Integer.SIZE - 1) - leadingZeros + (((cmp - x) >>> 31));
            default:
                throw new AssertionError();
        }
    }
}
