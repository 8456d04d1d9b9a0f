package SelneNor;

import java.util.Arrays;
import java.util.PriorityQueue;

/**
 * A Huffman code built from symbol frequencies, limited to a maximum code length, as DEFLATE's
 * encoder writes it: literal/length, distance and code-length trees.
 */
class BitLengthTree
{
  public int[] freqs;
  public byte[] lengths;
  private short[] codes;
  private final int maxLength;
  private int numCodes;
  private BitBuffer output;

  BitLengthTree(int elems, int maxLength)
  {
    this.freqs = new int[elems];
    this.lengths = new byte[elems];
    this.codes = new short[elems];
    this.maxLength = maxLength;
  }

  /** Builds the code lengths (and codes) from the frequencies. */
  public void buildTree()
  {
    int n = freqs.length;
    Arrays.fill(lengths, (byte) 0);
    int leaves = 0;
    for (int f : freqs)
      if (f > 0)
        leaves++;
    // a code needs two symbols at least
    for (int i = 0; leaves < 2 && i < n; i++)
      if (freqs[i] == 0) {
        freqs[i] = 1;
        leaves++;
      }
    final long[] weight = new long[2 * n];
    int[] parent = new int[2 * n];
    PriorityQueue<Integer> queue = new PriorityQueue<Integer>(n, (a, b) -> weight[a] != weight[b]
        ? Long.compare(weight[a], weight[b]) : Integer.compare(a, b));
    for (int i = 0; i < n; i++)
      if (freqs[i] > 0) {
        weight[i] = freqs[i];
        queue.add(i);
      }
    int node = n;
    while (queue.size() > 1) {
      int a = queue.poll(), b = queue.poll();
      weight[node] = weight[a] + weight[b];
      parent[a] = parent[b] = node;
      queue.add(node++);
    }
    int root = node - 1;
    int[] blCount = new int[maxLength + 1];
    int overflow = 0;
    Integer[] order = new Integer[leaves];
    int k = 0;
    for (int i = 0; i < n; i++) {
      if (freqs[i] == 0)
        continue;
      order[k++] = i;
      int depth = 0;
      for (int p = i; p != root; p = parent[p])
        depth++;
      if (depth > maxLength) {
        depth = maxLength;
        overflow++;
      }
      blCount[depth]++;
    }
    while (overflow > 0) {
      int bits = maxLength - 1;
      while (blCount[bits] == 0)
        bits--;
      blCount[bits]--;
      blCount[bits + 1] += 2;
      blCount[maxLength]--;
      overflow -= 2;
    }
    // the least frequent symbols get the longest codes
    Arrays.sort(order, (a, b) -> freqs[a] != freqs[b] ? Integer.compare(freqs[a], freqs[b]) : Integer.compare(a, b));
    k = 0;
    for (int bits = maxLength; bits >= 1; bits--)
      for (int c = blCount[bits]; c > 0; c--)
        lengths[order[k++]] = (byte) bits;
    numCodes = n;
    while (numCodes > 0 && lengths[numCodes - 1] == 0)
      numCodes--;
    buildCodes();
  }

  /** Assigns the canonical codes, bit-reversed as DEFLATE sends them. */
  public void buildCodes()
  {
    int[] count = new int[maxLength + 1];
    for (byte l : lengths)
      if (l > 0)
        count[l]++;
    int[] next = new int[maxLength + 1];
    int code = 0;
    for (int bits = 1; bits <= maxLength; bits++) {
      code = (code + count[bits - 1]) << 1;
      next[bits] = code;
    }
    for (int i = 0; i < lengths.length; i++) {
      int len = lengths[i];
      if (len > 0) {
        int c = next[len]++, r = 0;
        for (int b = 0; b < len; b++, c >>= 1)
          r = (r << 1) | (c & 1);
        codes[i] = (short) r;
      }
    }
  }

  public int getNumCodes()
  {
    return numCodes;
  }

  public void setOutput(BitBuffer output)
  {
    this.output = output;
  }

  public void writeSymbol(int symbol)
  {
    writeSymbol(output, symbol);
  }

  private void writeSymbol(BitBuffer out, int symbol)
  {
    out.writeBits(codes[symbol] & 0xffff, lengths[symbol]);
  }

  /** Counts, into the code-length tree, the symbols that writeTree will send. */
  public void calcBitLengthFreqs(BitLengthTree blTree)
  {
    sendLengths(blTree, null);
  }

  /** Sends the code lengths of this tree, run-length coded with the code-length tree. */
  public void writeTree(BitBuffer out, BitLengthTree blTree)
  {
    sendLengths(blTree, out);
  }

  private void sendLengths(BitLengthTree blTree, BitBuffer out)
  {
    int curlen = -1, i = 0;
    while (i < numCodes) {
      int count = 1, maxCount = 6;
      int nextlen = lengths[i];
      if (nextlen == 0)
        maxCount = 138;
      else if (curlen != nextlen) {
        emit(blTree, out, nextlen, 0, 0);
        count = 0;
      }
      curlen = nextlen;
      i++;
      while (i < numCodes && curlen == lengths[i]) {
        i++;
        if (++count >= maxCount)
          break;
      }
      if (count < 3)
        while (count-- > 0)
          emit(blTree, out, curlen, 0, 0);
      else if (curlen != 0)
        emit(blTree, out, 16, count - 3, 2);
      else if (count <= 10)
        emit(blTree, out, 17, count - 3, 3);
      else
        emit(blTree, out, 18, count - 11, 7);
    }
  }

  private static void emit(BitLengthTree blTree, BitBuffer out, int symbol, int extra, int extraBits)
  {
    if (out == null) {
      blTree.freqs[symbol]++;
      return;
    }
    blTree.writeSymbol(out, symbol);
    if (extraBits > 0)
      out.writeBits(extra, extraBits);
  }
}
