/*
 * Checks DiyFp arithmetic on a 64-bit significand with a binary exponent. normalize shifts the
 * highest set bit up to bit 63 and lowers the exponent by the same count. minus returns a new
 * value holding the difference of the significands. multiply keeps the rounded upper 64 bits of
 * the 128-bit product and adds 64 to the sum of the exponents.
 */
package unnamed;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class DiyFpTest {
    @Test
    public void normalizeShiftsTheTopBitUpAndLowersTheExponent() {
        DiyFp one = new DiyFp(1, 0);
        one.normalize();
        assertEquals(0x8000000000000000L, one.getSignificand());
        assertEquals(-63, one.getExponent());

        DiyFp three = new DiyFp(3, 5);
        three.normalize();
        assertEquals(0xC000000000000000L, three.getSignificand());
        // 3 has its top set bit at position 1, so it shifts left 62 places and the exponent drops
        // from 5 to -57.
        assertEquals(5 - 62, three.getExponent());
    }

    @Test
    public void minusSubtractsSignificandsAndLeavesXAlone() {
        DiyFp x = new DiyFp(0xF000000000000000L, 3);
        DiyFp result = DiyFp.minus(x, new DiyFp(0x1000000000000000L, 3));
        assertEquals(0xE000000000000000L, result.getSignificand());
        assertEquals(3, result.getExponent());
        assertEquals(0xF000000000000000L, x.getSignificand());
    }

    @Test
    public void multiplyKeepsTheRoundedHigh64BitsOfTheProduct() {
        // 2^63 * 2^63 = 2^126, whose upper 64 bits are 2^62.
        DiyFp square = DiyFp.multiply(new DiyFp(1L << 63, 1), new DiyFp(1L << 63, 2));
        assertEquals(1L << 62, square.getSignificand());
        assertEquals(1 + 2 + 64, square.getExponent());

        // 2^32 * 2^31 = 2^63 is half of the lowest kept bit: it rounds up; one less rounds down.
        DiyFp half = DiyFp.multiply(new DiyFp(1L << 32, 0), new DiyFp(1L << 31, 0));
        assertEquals(1, half.getSignificand());
        assertEquals(64, half.getExponent());
        assertEquals(0, DiyFp.multiply(new DiyFp(1L << 32, 0), new DiyFp((1L << 31) - 1, 0)).getSignificand());
    }
}
