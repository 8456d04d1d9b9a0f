package SelneNor;

/**
 * The SHA-3 hash (FIPS 202): the Keccak-f[1600] permutation in a sponge of rateBytes bytes,
 * with the SHA-3 padding, giving digestBits bits. Subclasses set the two sizes and call
 * {@link #initialize()}: SHA3-224 (224, 144), SHA3-256 (256, 136), SHA3-384 (384, 104),
 * SHA3-512 (512, 72). A {@link Digest}, so the crypto provider hands these out by name.
 */
public abstract class SettingsBase extends Digest
{
  private static final long[] ROUND_CONSTANTS = {
      0x0000000000000001L, 0x0000000000008082L, 0x800000000000808aL, 0x8000000080008000L,
      0x000000000000808bL, 0x0000000080000001L, 0x8000000080008081L, 0x8000000000008009L,
      0x000000000000008aL, 0x0000000000000088L, 0x0000000080008009L, 0x000000008000000aL,
      0x000000008000808bL, 0x800000000000008bL, 0x8000000000008089L, 0x8000000000008003L,
      0x8000000000008002L, 0x8000000000000080L, 0x000000000000800aL, 0x800000008000000aL,
      0x8000000080008081L, 0x8000000000008080L, 0x0000000080000001L, 0x8000000080008008L };
  private static final int[] ROTATIONS = {
      0, 1, 62, 28, 27, 36, 44, 6, 55, 20, 3, 10, 43, 25, 39, 41, 45, 15, 21, 8, 18, 2, 61, 56, 14 };

  /** The digest size in bits and the sponge rate in bytes. */
  protected int digestBits;
  protected int rateBytes;

  private long[] state = new long[25];
  private byte[] block;
  private int blockCount;

  /** Clears the state for a new hash. */
  public void initialize() throws EncodingException
  {
    if (rateBytes <= 0 || rateBytes % 8 != 0 || rateBytes >= 200 || digestBits <= 0 || digestBits % 8 != 0)
      throw new EncodingException("Invalid SHA-3 parameters: " + digestBits + " bits, rate " + rateBytes + " bytes.");
    bufferedCount = digestBits;
    state = new long[25];
    block = new byte[rateBytes];
    blockCount = 0;
  }

  public void reset() throws EncodingException
  {
    initialize();
  }

  /** Copies the sizes and the running state to another instance. */
  protected void copyTo(SettingsBase other)
  {
    other.digestBits = digestBits;
    other.rateBytes = rateBytes;
    other.state = state.clone();
    other.block = block == null ? null : block.clone();
    other.blockCount = blockCount;
  }

  public int getDigestSize()
  {
    return digestBits / 8;
  }

  public int getBlockSize()
  {
    return rateBytes;
  }

  public void update(byte b)
  {
    block[blockCount++] = b;
    if (blockCount == rateBytes)
    {
      absorb(block);
      blockCount = 0;
    }
  }

  public void update(byte[] data, int offset, int length)
  {
    for (int i = 0; i < length; i++)
      update(data[offset + i]);
  }

  public void update(byte[] data)
  {
    update(data, 0, data.length);
  }

  /** Ends the hash, returns the digest and starts a new one. */
  public byte[] digest() throws EncodingException
  {
    for (int i = blockCount; i < rateBytes; i++)
      block[i] = 0;
    block[blockCount] ^= 0x06;
    block[rateBytes - 1] ^= (byte)0x80;
    absorb(block);
    byte[] out = new byte[digestBits / 8];
    for (int i = 0; i < out.length; i++)
      out[i] = (byte)(state[i / 8] >>> (8 * (i % 8)));
    initialize();
    return out;
  }

  @Override
  protected byte[] doFinal() throws EncodingException
  {
    return digest();
  }

  private void absorb(byte[] data)
  {
    for (int i = 0; i < rateBytes / 8; i++)
    {
      long lane = 0;
      for (int b = 7; b >= 0; b--)
        lane = (lane << 8) | (data[i * 8 + b] & 0xff);
      state[i] ^= lane;
    }
    permute(state);
  }

  /** Keccak-f[1600]. */
  private static void permute(long[] a)
  {
    long[] c = new long[5];
    long[] b = new long[25];
    for (int round = 0; round < 24; round++)
    {
      for (int x = 0; x < 5; x++)
        c[x] = a[x] ^ a[x + 5] ^ a[x + 10] ^ a[x + 15] ^ a[x + 20];
      for (int x = 0; x < 5; x++)
      {
        long d = c[(x + 4) % 5] ^ Long.rotateLeft(c[(x + 1) % 5], 1);
        for (int y = 0; y < 25; y += 5)
          a[y + x] ^= d;
      }
      for (int x = 0; x < 5; x++)
        for (int y = 0; y < 5; y++)
          b[y + 5 * ((2 * x + 3 * y) % 5)] = Long.rotateLeft(a[x + 5 * y], ROTATIONS[x + 5 * y]);
      for (int y = 0; y < 25; y += 5)
        for (int x = 0; x < 5; x++)
          a[y + x] = b[y + x] ^ (~b[y + (x + 1) % 5] & b[y + (x + 2) % 5]);
      a[0] ^= ROUND_CONSTANTS[round];
    }
  }
}
