package SelneNor;

/**
 * DEFLATE compressor (RFC 1951): LZ77 matching over a 32K window with hash chains, the symbols
 * coded in dynamic Huffman blocks by DeflateEncoder into a BitBuffer.
 */
class DeflateCompressor implements Compressor
{
  private static final int WSIZE = 32768, WMASK = WSIZE - 1, HSIZE = 1 << 15, HMASK = HSIZE - 1;
  private static final int MIN_LOOKAHEAD = 258 + 3 + 1;
  private static final int[] CHAIN = { 0, 4, 8, 16, 32, 64, 128, 256, 1024, 4096 };

  private final DeflateEncoder encoder = new DeflateEncoder();
  private final BitBuffer pending = new BitBuffer();
  private final byte[] window = new byte[2 * WSIZE];
  private final int[] head = new int[HSIZE];
  private final int[] prev = new int[WSIZE];
  private int base, pos, fill;
  private byte[] input;
  private int inputOff, inputEnd;
  private int maxChain = CHAIN[6];
  private boolean finishing, flushing, lastBlockWritten;

  public void setLevel(int level)
  {
    maxChain = CHAIN[Math.max(0, Math.min(9, level))];
  }

  public void setInput(byte[] data, int offset, int length)
  {
    input = data;
    inputOff = offset;
    inputEnd = offset + length;
  }

  public boolean needsInput()
  {
    return inputOff >= inputEnd;
  }

  public void finish()
  {
    finishing = true;
  }

  public boolean finished()
  {
    return lastBlockWritten && pending.isEmpty();
  }

  public void beginFinish()
  {
    flushing = true;
  }

  public boolean inputConsumed()
  {
    return !flushing && needsInput() && pending.isEmpty();
  }

  public int flushRemaining(byte[] output, int offset, int length)
  {
    return pending.readInto(output, offset, length);
  }

  public int deflate(byte[] output, int offset, int length)
  {
    int total = 0;
    while (true) {
      int n = pending.readInto(output, offset, length);
      offset += n;
      length -= n;
      total += n;
      if (length == 0 || !produce())
        return total;
    }
  }

  /** Does the next piece of work; false when nothing can be done until more input or a finish. */
  private boolean produce()
  {
    if (lastBlockWritten)
      return false;
    if (pos >= 2 * WSIZE - MIN_LOOKAHEAD) {
      System.arraycopy(window, WSIZE, window, 0, fill - WSIZE);
      pos -= WSIZE;
      fill -= WSIZE;
      base += WSIZE;
    }
    int n = Math.min(inputEnd - inputOff, window.length - fill);
    if (n > 0) {
      System.arraycopy(input, inputOff, window, fill, n);
      inputOff += n;
      fill += n;
    }
    boolean all = (finishing || flushing) && needsInput();
    boolean worked = n > 0;
    while (pos < fill && (all || fill - pos >= MIN_LOOKAHEAD)) {
      step();
      worked = true;
    }
    if (all && pos == fill) {
      if (finishing) {
        encoder.flushBlock(pending, true);
        encoder.reset();
        pending.flushBits();
        lastBlockWritten = true;
        return true;
      }
      if (flushing) {
        if (encoder.count > 0) {
          encoder.flushBlock(pending, false);
          encoder.reset();
        }
        // an empty stored block brings the output to a byte boundary
        pending.writeBits(0, 3);
        pending.flushBits();
        pending.writeBits(0, 16);
        pending.writeBits(0xffff, 16);
        flushing = false;
        return true;
      }
    }
    return worked || !needsInput();
  }

  private int hash(int p)
  {
    return ((window[p] & 0xff) << 10 ^ (window[p + 1] & 0xff) << 5 ^ (window[p + 2] & 0xff)) & HMASK;
  }

  private void insert(int p)
  {
    if (p + 2 < fill) {
      int h = hash(p);
      prev[(base + p) & WMASK] = head[h];
      head[h] = base + p + 1;
    }
  }

  private void step()
  {
    int best = 0, bestDist = 0;
    int limit = Math.min(258, fill - pos);
    if (limit >= 3 && maxChain > 0) {
      int abs = base + pos;
      int cand = head[hash(pos)] - 1;
      for (int chain = maxChain; cand >= base && abs - cand <= WSIZE && chain > 0; chain--) {
        int cp = cand - base, l = 0;
        while (l < limit && window[cp + l] == window[pos + l])
          l++;
        if (l > best) {
          best = l;
          bestDist = abs - cand;
          if (l == limit)
            break;
        }
        int next = prev[cand & WMASK] - 1;
        if (next >= cand)
          break;
        cand = next;
      }
    }
    boolean full;
    if (best >= 3 && !(best == 3 && bestDist > 4096)) {
      full = encoder.addMatch(best, bestDist);
      for (int i = 0; i < best; i++)
        insert(pos + i);
      pos += best;
    } else {
      full = encoder.addLiteral(window[pos] & 0xff);
      insert(pos);
      pos++;
    }
    if (full) {
      encoder.flushBlock(pending, false);
      encoder.reset();
    }
  }
}
