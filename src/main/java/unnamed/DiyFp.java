package unnamed;

// This "Do It Yourself Floating Point" class implements a floating-point number
// with a uint64 significand and an int exponent. Normalized DiyFp numbers will
// have the most significant bit of the significand set.
// Multiplication and Subtraction do not normalize their results.
public class DiyFp
{
    private long significand;
    private int  exponent;

    public DiyFp()
    {
        this.significand = 0;
        this.exponent = 0;
    }

    public DiyFp(long _significand, int _exponent)
    {
        this.significand = _significand;
        this.exponent = _exponent;
    }


    /**
     * Requires a non-zero significand, because zero never gains a set bit and both loops would run
     * forever.
     */
    public final void normalize()
    {
        assert this.significand != 0;

        long _significand = this.significand;
        int _exponent = this.exponent;

        // Shifts 10 bits at a time while the top 10 bits are clear, then single bits, lowering the
        // exponent so the value stays equal. Example: f=1, e=0 becomes 1<<60, e=-60, then 1<<63,
        // e=-63.
        while ((_significand & 0xFFC0000000000000L) == 0)
        {
            _significand <<= 10;
            _exponent -= 10;
        }
        while ((_significand & 0x8000000000000000L) == 0)
        {
            _significand <<= 1;
            _exponent--;
        }

        this.significand = _significand;
        this.exponent = _exponent;
    }

    // Returns x - y.
    // The exponents of both numbers must be the same and x must not be smaller
    // than y (compared unsigned). The result will not be normalized.
    public static DiyFp minus(final DiyFp x, final DiyFp y)
    {
        // Works on a copy, so x is left unchanged.
        DiyFp result = new DiyFp(x.significand, x.exponent);
        assert result.exponent == y.exponent;
        assert Long.compareUnsigned(result.significand, y.significand) >= 0;
        result.significand -= y.significand;
        return result;
    }

    // Returns x * y.
    public static DiyFp multiply(final DiyFp x, final DiyFp y)
    {
        DiyFp result = new DiyFp(x.significand, x.exponent);

        final long kM32 = 0xFFFFFFFFL;
        // Splits both significands into 32-bit halves so each partial product fits in 64 bits. The
        // >>> shifts keep them unsigned.
        long a = result.significand >>> 32;
        final long b = result.significand & kM32;
        final long c = y.significand >>> 32;
        final long d = y.significand & kM32;
        final long ac = a * c;
        final long bc = b * c;
        final long ad = a * d;
        final long bd = b * d;
        // tmp is the middle 32-bit column. Three terms below 2^32 plus the rounding bit cannot
        // overflow, and its carry feeds the high word.
        long tmp = (bd >>> 32) + (ad & kM32) + (bc & kM32) ;
        // By adding 1 << 31 to tmp we round the final result.
        // Halfway cases will be round up.
        tmp += 1L << 31;
        final long result_f = ac + (ad >>> 32) + (bc >>> 32) + (tmp >>>  32);
        // Only the upper 64 bits of the 128-bit product are kept, so the exponent gains 64.
        // Example: 2^63 times 2^63 gives f=2^62, e=ex+ey+64.
        result.exponent += y.exponent + 64;
        result.significand = result_f;
        return result;
    }

    public final long getSignificand()
    {
        return this.significand;
    }
    public final int getExponent()
    {
        return this.exponent;
    }


    public final void setSignificand(long _significand)
    {
        this.significand = _significand;
    }
    public final void setExponent(int _exponent)
    {
        this.exponent = _exponent;
    }

    @Override
    public String toString()
    {
        return "[DiyFp f:" + this.significand + ", e:" + this.exponent + "]";
    }
}
