/*
 * Decodes an integer bit mask into fourteen read-only booleans, one per low bit, fixed at
 * construction together with the raw value.
 */
package ads.core;

public class AdFlags {

    /**
     * 4096 is 2^12, so this instance has only flag13 set; 64 (2^6) below sets only flag7.
     */
    public static final AdFlags LARGE = new AdFlags(4096);
    public static final AdFlags SMALL = new AdFlags(64);

    /**
     * Kept whole, so bits from 2^14 upward survive here even though no flag field reports them.
     */
    public final int bits;

    public final boolean flag1;
    public final boolean flag2;
    public final boolean flag3;
    public final boolean flag4;
    public final boolean flag5;
    public final boolean flag6;
    public final boolean flag7;
    public final boolean flag8;
    public final boolean flag9;
    public final boolean flag10;
    public final boolean flag11;
    public final boolean flag12;
    public final boolean flag13;
    public final boolean flag14;

    public AdFlags(int bits) {

        this.bits = bits;

        // flag1 reads bit 0 and flag14 reads bit 13, so flagN tests 2^(N-1); for example 5 (0b101)
        // sets flag1 and flag3.
        flag1 = (bits & 0b1) == 0b1;
        flag2 = (bits & 0b10) == 0b10;
        flag3 = (bits & 0b100) == 0b100;
        flag4 = (bits & 0b1000) == 0b1000;
        flag5 = (bits & 0b10000) == 0b10000;
        flag6 = (bits & 0b100000) == 0b100000;
        flag7 = (bits & 0b1000000) == 0b1000000;
        flag8 = (bits & 0b10000000) == 0b10000000;
        flag9 = (bits & 0b100000000) == 0b100000000;
        flag10 = (bits & 0b1000000000) == 0b1000000000;
        flag11 = (bits & 0b10000000000) == 0b10000000000;
        flag12 = (bits & 0b100000000000) == 0b100000000000;
        flag13 = (bits & 0b1000000000000) == 0b1000000000000;
        flag14 = (bits & 0b10000000000000) == 0b10000000000000;
    }

    /**
     * Builds a new instance on every call, so of(4096) is equal in content to LARGE but is a
     * different object.
     */
    public static AdFlags of(int flags) {
        return new AdFlags(flags);
    }


    public int getBits() {
        return bits;
    }
}
