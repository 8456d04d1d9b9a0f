package SelneNor;

/**
 * The RC4 keystream generator: the state permutation set up from a key, then the keystream.
 * As a random number generator ("rc4") it keys itself from a strong random seed on first use.
 */
class KeySchedule2 extends RandomNumberGenerator
{
  private boolean keyed;

  private final int[] state = new int[256];
  private int x;
  private int y;

  public void setKey(byte[] key)
  {
    for (int i = 0; i < 256; i++)
      state[i] = i;
    for (int i = 0, j = 0; i < 256; i++) {
      j = (j + state[i] + (key[i % key.length] & 0xff)) & 0xff;
      int t = state[i];
      state[i] = state[j];
      state[j] = t;
    }
    x = y = 0;
    keyed = true;
  }

  @Override
  public void fillBytes(byte[] bytes)
  {
    if (!keyed)
      setKey(RandomSource.randomBytes(32));
    generate(bytes);
  }

  /** Fills the array with the next keystream bytes. */
  public void generate(byte[] out)
  {
    for (int n = 0; n < out.length; n++) {
      x = (x + 1) & 0xff;
      y = (y + state[x]) & 0xff;
      int t = state[x];
      state[x] = state[y];
      state[y] = t;
      out[n] = (byte) state[(state[x] + state[y]) & 0xff];
    }
  }
}
