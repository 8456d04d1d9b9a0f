/*
 * Mutable holder for public X and Y bytes, private key bytes and an iteration count.
 */
package SelneNor;

public class ByteArrayHolder {
    public byte[] publicX = null;
    public byte[] publicY = null;
    public byte[] privateKey = null;
    public int iterationCount;    
}
