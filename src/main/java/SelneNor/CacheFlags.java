/*
 * Stores three flag values given at construction and tests single bits 0x1, 0x2 and 0x4 of
 * readOnly; hasIndex and isUnique are only held.
 */
package SelneNor;

public class CacheFlags extends TypeCodeHolder
{
    public final int readOnly;
    public final int hasIndex;
    public final long isUnique;

    public CacheFlags(final int r, final int h, final long u)
    {
        super((byte)(~2));
        this.readOnly = r;
        this.hasIndex = h;
        this.isUnique = u;
    }

    public boolean isFlagOne()
    {
        return (0x1 & this.readOnly) > 0;
    }

    public boolean isFlagTwo()
    {
        return (0x2 & this.readOnly) > 0;
    }

    public boolean isFlagFour()
    {
        return (0x4 & this.readOnly) > 0;
    }
}
