package SelneNor;

/**
 * ADLER 32 checksum.
 */
public class Adler32Checksum 
{

  /**
   * The standard Adler-32 modulus. Both sums are reduced by it after every byte, so neither can
   * overflow an int.
   */
  int MODULUS = 65521;
  
  int sumA = 1;
  int sumB = 0;
  

  
  /**
   * Updates the current checksum with the specified array of bytes.
   *
   * @param buffer The array of bytes to update the checksum with
   * @param offset The start of the data used for this update
   * @param length The number of bytes to use for this update
   */
  public void update(byte[] buffer, int offset, int length) {
    
    for (int i = offset; i < offset + length; i++) {
      // The mask turns the signed byte into 0..255. Without it, bytes above 0x7F would be
      // subtracted from the sum.
      sumA = (sumA + (0x000000FF & buffer[i])) % MODULUS;
      sumB = (sumB + sumA) % MODULUS;
    }
    
  }

  /**
   * Returns the computed checksum value.
   *
   * @return the current checksum value
   */
  public long getValue() {
 
    // sumB fills the upper 16 bits and sumA the lower. With no data yet this returns 1.
    return (((long) sumB << 16) + sumA);
    
  }

  /**
   * Returns the computed checksum in bytes.
   *
   * @return the current checksum value in bytes
   */
  public byte[] getBytes() {
    
    long value = getValue();
    byte[] result = new byte[4];
    
    // Most significant byte first, so a value of 1 gives {0, 0, 0, 1}.
    for (int i = 0; i < 4; i++)
      result[i] = (byte) (((value >> (24 - (8 * i))) & 0x00000000000000FFL));
    
    return(result);
    
  }
  
}
