package SelneNor;

public class ByteArrayHolder {
    public byte[] keyBytes = null;
    public byte[] ivBytes = null;
    public byte[] saltBytes = null;
    public int iterationCount;    
}
