/*
 * Abstract contract for writing byte blocks and checksumming byte ranges.
 */
package SelneNor;

abstract class MemoryAccessBase {
    public abstract void writeBlock(long i,byte[] buf,int s,int l);

    public abstract long computeChecksum(byte[] buf,int off,int l);
}
