/*
 * Implements the IDEA block cipher on 8-byte blocks of 16-bit words: expandKey builds the 52-word
 * encryption schedule, deriveDecryptKey inverts and reorders it, and cipherBlock runs eight rounds
 * plus an output transform in place with whichever schedule it is given. Multiplication is modulo
 * 65537 with word 0 standing for 65536, and addition is modulo 65536.
 */
package SelneNor;

public class IdeaCipher extends BlockCipherSpec {
    
  private static short be2s(byte[] array, int pos)
  {
    return (short) (((array[pos] << 8) & 0xff00) | 
              (array[pos+1] & 0xff));
  }
  
  private static void s2be(short h, byte[] b, int pos)
  {
    b[pos] = (byte) (h >>> 8);
    b[pos+1] = (byte) h;
  }
  
  static void expandKey(byte[] key, short[] Z)
  {
    for (int i=0; i<Z.length; i++) {
      if (i < key.length/2) {
        Z[i] = be2s(key, i*2);
      } else {
        // Past the raw key words, each word is a 25-bit left rotation of the 128-bit key built
        // from two earlier words; i=8 uses Z[1] and Z[2], while i=14 and i=15 wrap to Z[7],Z[0]
        // and Z[0],Z[1].
        Z[i] = (short) ((((((Z[(i + 1) % 8 != 0 ? i - 7 : i - 15]) & 0xffff) << 9) | 
                            (((Z[((i + 2) % 8 < 2) ? (i - 14) : (i - 6)]) & 0xffff) >>> 7) & 0xffff)));
      }
    }
    
    return;
  }
  
  static void deriveDecryptKey(byte[] key, short[] dkey)
  {
    short ek[] = new short[52];
    expandKey(key, ek);

    int ek_ptr = 0;
    dkey[48] = mulInverse(ek[ek_ptr++]);
    dkey[49] = (short) (-ek[ek_ptr++] & 0xffff);
    dkey[50] = (short) (-ek[ek_ptr++] & 0xffff);
    dkey[51] = mulInverse(ek[ek_ptr++]);

    // Each pass fills one six-word decryption round from the end backwards with inverses and
    // negations; the two additive keys trade places except in the r=0 round, matching the
    // middle-word swap cipherBlock makes between rounds.
    for (int r=42; r>=0; r-=6) {
      dkey[r+4] = ek[ek_ptr++];
      dkey[r+5] = ek[ek_ptr++];
      dkey[r] = mulInverse(ek[ek_ptr++]);
      if (r > 0) {
          dkey[r+2] = (short) (-ek[ek_ptr++] & 0xffff);
          dkey[r+1] = (short) (-ek[ek_ptr++] & 0xffff);
      } 
      else {
          dkey[1] = (short) (-ek[ek_ptr++] & 0xffff);
          dkey[2] = (short) (-ek[ek_ptr++] & 0xffff);
      }
      dkey[r+3] = mulInverse(ek[ek_ptr++]);
    }
  }

  static void cipherBlock(byte[] buf, short[] key)
  {
    short x1 = be2s(buf, 0);
    short x2 = be2s(buf, 2);
    short x3 = be2s(buf, 4);
    short x4 = be2s(buf, 6);
    short t0, t1;        
    
    int ctr = 0;
    for (int r=8; r>0; --r) {
      x1 = mulMod(x1, key[ctr++]);
      x2 = (short) ((x2 + key[ctr++]) & 0xffff);
      x3 = (short) ((x3 + key[ctr++]) & 0xffff);
      x4 = mulMod(x4, key[ctr++]);
      t0 = x3;
      x3 = mulMod((short) (x3 ^ x1), key[ctr++]);
      t1 = x2;
      x2 = mulMod((short) ((x2 ^ x4) + x3), key[ctr++]);
      x3 = (short) ((x3 + x2) & 0xffff); 
      x1 ^= x2;
      x4 ^= x3;
      x2 ^= t0;
      x3 ^= t1;
    }
    
    x1 = mulMod(x1, key[ctr++]);
    x3 = (short) ((x3 + key[ctr++]) & 0xffff);
    x2 = (short) ((x2 + key[ctr++]) & 0xffff);
    x4 = mulMod(x4, key[ctr]);
    
    // The middle words are written back swapped
    s2be(x1, buf, 0);
    s2be(x3, buf, 2);
    s2be(x2, buf, 4);
    s2be(x4, buf, 6);
    
    return;
  }
  
  private static short mulMod(short x, short y)
  {
    short tmp1, tmp2;
    int m;

    x--;
    x &= 0xffff;
    
    y--;
    y &= 0xffff;

    // With x and y decremented, this sums to (x+1)(y+1), the true product; when both inputs were
    // 0, meaning 65536, it is 2^32, which wraps to 0, and the step below still yields 1.
    m = ((x & 0xffff)*(y & 0xffff)) + (x & 0xffff) + (y & 0xffff) + 1;

    tmp1 = (short) (m & 0xffff);
    tmp2 = (short) ((m >>> 16) & 0xffff);
    tmp1 = (short) ((tmp1 & 0xffff) - (tmp2 & 0xffff) + (((tmp1 & 0xffff) <= (tmp2 & 0xffff)) ? 1 : 0));

    return (short) (tmp1 & 0xffff);
  }
  
  private static short mulInverse(short x)
  {
    long t0, t1, q, y;
    t0 = 1;
    t1 = 0;
    long v = 65537;
    long u = x & 0xffff;

    if (u <= 1) { // 0 or 1 
      return x;
    }

    // Extended Euclid
    while (true) {
      y = u % v;
      q = u / v;
      if (y == 0) {
        break;
      }
      u = v;
      v = y;
      y = t1;
      t1 = t0 - q * t1;
      t0 = y;
    }
    // t1 may be negative
    if (t1 < 0) {
      t1 += 65537;
    }
    return  (short) (t1 & 0xffff);
  }
}
