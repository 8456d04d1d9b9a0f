package SelneNor;

import java.util.Arrays;

/**
 * The PPMd variant I (revision 1) model and range decoder of ZIP's PPMd method: contexts
 * (TextPointer), symbol states (CharPointer) and the text area live in the HeapAllocator's
 * WindowBuffer. When the memory runs out the model restarts or, with the cut-off restoration
 * method, drops the parts least used.
 */
class PpmdModel
{
  public static final int RESTORE_RESTART = 0;
  public static final int RESTORE_CUT_OFF = 1;

  private static final int MAX_FREQ = 124;
  private static final int INT_BITS = 7;
  private static final int PERIOD_BITS = 7;
  private static final int BIN_SCALE = 1 << (INT_BITS + PERIOD_BITS);
  private static final long TOP = 1L << 24;
  private static final long BOT = 1L << 15;
  private static final long MASK32 = 0xFFFFFFFFL;
  /** Input kept back before each symbol, more than one symbol with all its escapes can read. */
  private static final int INPUT_MARGIN = 256;
  private static final int[] EXP_ESCAPE = { 25, 14, 9, 7, 5, 5, 4, 4, 4, 3, 3, 3, 2, 2, 2, 2 };
  private static final int[] INIT_BIN_ESC = { 0x3CDD, 0x1F3F, 0x59BF, 0x48F3, 0x64A1, 0x5ABC, 0x6632, 0x6051 };
  private static final int SEE_COLUMNS = 32;
  private static final int DUMMY_SEE = 24 * SEE_COLUMNS;

  /** The text pointer: where the next symbol of the text area goes (the HeapAllocator reads it). */
  public Pointer heapBase;

  private final HeapAllocator heap = new HeapAllocator(this);
  private final int maxOrder;
  private final int megabytes;
  private final int restoreMethod;
  private WindowBuffer memory;

  private TextPointer minContext;
  private TextPointer maxContext;
  private CharPointer foundState;
  private int orderFall;
  private int initEsc;
  private int prevSuccess;
  private int runLength;
  private int initRL;

  private final int[] ns2Indx = new int[260];
  private final int[] ns2BSIndx = new int[256];
  private final int[][] binSumm = new int[25][64];
  private final int[] seeSumm = new int[DUMMY_SEE + 1];
  private final int[] seeShift = new int[DUMMY_SEE + 1];
  private final int[] seeCount = new int[DUMMY_SEE + 1];
  private int escFreq;
  private final int[] charMask = new int[256];
  private final CharPointer[] found = new CharPointer[256];

  private BitReader input;
  private long inputLeft;
  private boolean started;
  private boolean ended;
  private long range;
  private long code;
  private long low;

  public PpmdModel(int order, int megabytes, int restoreMethod)
  {
    if (restoreMethod != RESTORE_RESTART && restoreMethod != RESTORE_CUT_OFF)
      throw new EncodingException(101, "Unsupported PPMd restoration method " + restoreMethod + ".");
    this.maxOrder = order;
    this.megabytes = megabytes;
    this.restoreMethod = restoreMethod;
    int i, k, m;
    for (i = 0, k = 0; i < HeapAllocator.symbolCount; i++) {
      int step = (i >= 12) ? 4 : (i >> 2) + 1;
      do {
        heap.lookup[k++] = (short) i;
      } while (--step != 0);
      heap.lengths[i] = (short) k;
    }
    ns2BSIndx[0] = 0;
    ns2BSIndx[1] = 2;
    Arrays.fill(ns2BSIndx, 2, 11, 4);
    Arrays.fill(ns2BSIndx, 11, 256, 6);
    for (i = 0; i < 5; i++)
      ns2Indx[i] = i;
    for (m = i, k = 1; i < 260; i++) {
      ns2Indx[i] = m;
      if (--k == 0)
        k = (++m) - 4;
    }
  }

  /**
   * Takes the model's memory and starts the model. length is the count of compressed bytes that
   * follow the header (negative when not known): the decoder never waits for more than that.
   */
  public boolean allocate(long length)
  {
    inputLeft = length < 0 ? Long.MAX_VALUE : length;
    if (!heap.allocate(megabytes))
      return false;
    memory = heap.memory;
    restartModel();
    return true;
  }

  /** From now on at most remaining more compressed bytes come (0: the input has ended). */
  public void flush(int remaining)
  {
    inputLeft = remaining;
  }

  /**
   * Decodes symbols from input into window while it has room. Returns 1 at the end mark, 0 when
   * it needs more input, 2 when the window is full.
   */
  public int decodeSymbol(BitReader input, SlidingWindow window)
  {
    this.input = input;
    while (!ended) {
      if (window.available() == 0)
        return 2;
      if (input.remaining() < Math.min(INPUT_MARGIN, inputLeft))
        return 0;
      if (!started) {
        startDecoder();
        continue;
      }
      int symbol = decodeNext();
      if (symbol == -1)
        ended = true;
      else if (symbol < 0)
        throw new EncodingException(101, "Corrupt PPMd data.");
      else
        window.putByte(symbol);
    }
    return 1;
  }

  // ---- range decoder

  private int readByte()
  {
    int b = input.readBits(8);
    if (inputLeft > 0)
      inputLeft--;
    return b < 0 ? 0 : b;
  }

  private void startDecoder()
  {
    low = 0;
    range = MASK32;
    code = 0;
    for (int i = 0; i < 4; i++)
      code = ((code << 8) | readByte()) & MASK32;
    if (code == MASK32)
      throw new EncodingException(101, "Corrupt PPMd data.");
    started = true;
  }

  private long getThreshold(long total)
  {
    range /= total;
    if (range == 0)
      throw new EncodingException(101, "Corrupt PPMd data.");
    return code / range;
  }

  private void decode(long start, long size)
  {
    start *= range;
    low = (low + start) & MASK32;
    code = (code - start) & MASK32;
    range = (range * size) & MASK32;
    if (range == 0)
      throw new EncodingException(101, "Corrupt PPMd data.");
    while (true) {
      if ((low ^ ((low + range) & MASK32)) >= TOP) {
        if (range >= BOT)
          break;
        range = (0 - low) & (BOT - 1);
      }
      code = ((code << 8) | readByte()) & MASK32;
      range = (range << 8) & MASK32;
      low = (low << 8) & MASK32;
    }
  }

  // ---- views of the heap

  private TextPointer context(int ref)
  {
    return new TextPointer(memory, ref);
  }

  private CharPointer state(int ref)
  {
    return new CharPointer(memory, ref);
  }

  private int unitsStart()
  {
    return heap.tailRegion.getPosition();
  }

  // ---- decoding

  private int decodeNext()
  {
    TextPointer mc = minContext;
    if (mc.getNumStats() != 0) {
      CharPointer s = mc.getFirstState();
      long count = getThreshold(mc.getSummFreq());
      long hiCnt = s.getCount();
      if (count < hiCnt) {
        decode(0, s.getCount());
        foundState = s;
        int symbol = s.getStart();
        update1First();
        return symbol;
      }
      prevSuccess = 0;
      int i = mc.getNumStats();
      do {
        s = s.next();
        if ((hiCnt += s.getCount()) > count) {
          decode(hiCnt - s.getCount(), s.getCount());
          foundState = s;
          int symbol = s.getStart();
          update1();
          return symbol;
        }
      } while (--i != 0);
      if (count >= mc.getSummFreq())
        return -2;
      decode(hiCnt, mc.getSummFreq() - hiCnt);
      Arrays.fill(charMask, -1);
      s = mc.getFirstState();
      for (i = 0; i <= mc.getNumStats(); i++, s = s.next())
        charMask[s.getStart()] = 0;
    } else {
      CharPointer one = mc.getOneState();
      int row = ns2Indx[one.getCount() - 1];
      int column = ns2BSIndx[context(mc.getSuffix()).getNumStats()] + prevSuccess + mc.getFlags()
          + ((runLength >> 26) & 0x20);
      int prob = binSumm[row][column];
      range >>>= 14;
      if (code / range < prob) {
        decode(0, prob);
        binSumm[row][column] = prob + (1 << INT_BITS) - mean(prob);
        foundState = one;
        int symbol = one.getStart();
        updateBin();
        return symbol;
      }
      decode(prob, BIN_SCALE - prob);
      binSumm[row][column] = prob - mean(prob);
      initEsc = EXP_ESCAPE[binSumm[row][column] >> 10];
      Arrays.fill(charMask, -1);
      charMask[one.getStart()] = 0;
      prevSuccess = 0;
    }
    for (;;) {
      int numMasked = minContext.getNumStats();
      do {
        orderFall++;
        if (minContext.getSuffix() == 0)
          return -1;
        minContext = context(minContext.getSuffix());
      } while (minContext.getNumStats() == numMasked);
      long hiCnt = 0;
      CharPointer s = minContext.getFirstState();
      int i = 0;
      int num = minContext.getNumStats() - numMasked;
      do {
        if (charMask[s.getStart()] != 0) {
          hiCnt += s.getCount();
          found[i++] = s;
        }
        s = s.next();
      } while (i != num);
      int see = makeEscFreq(numMasked);
      long freqSum = escFreq + hiCnt;
      long count = getThreshold(freqSum);
      if (count < hiCnt) {
        int k = 0;
        hiCnt = 0;
        while ((hiCnt += found[k].getCount()) <= count)
          k++;
        s = found[k];
        decode(hiCnt - s.getCount(), s.getCount());
        updateSee(see);
        foundState = s;
        int symbol = s.getStart();
        update2();
        return symbol;
      }
      if (count >= freqSum)
        return -2;
      decode(hiCnt, freqSum - hiCnt);
      seeSumm[see] = (int) ((seeSumm[see] + freqSum) & 0xFFFF);
      do {
        charMask[found[--i].getStart()] = 0;
      } while (i != 0);
    }
  }

  private static int mean(int prob)
  {
    return (prob + (1 << (PERIOD_BITS - 2))) >> PERIOD_BITS;
  }

  private int makeEscFreq(int numMasked)
  {
    int ns = minContext.getNumStats();
    if (ns == 0xFF) {
      escFreq = 1;
      return DUMMY_SEE;
    }
    int see = (ns2Indx[ns + 2] - 3) * SEE_COLUMNS
        + (minContext.getSummFreq() > 11 * (ns + 1) ? 1 : 0)
        + (2 * ns < context(minContext.getSuffix()).getNumStats() + numMasked ? 2 : 0)
        + minContext.getFlags();
    int r = seeSumm[see] >>> seeShift[see];
    seeSumm[see] = (seeSumm[see] - r) & 0xFFFF;
    escFreq = r + (r == 0 ? 1 : 0);
    return see;
  }

  private void updateSee(int see)
  {
    if (seeShift[see] < PERIOD_BITS && --seeCount[see] == 0) {
      seeSumm[see] = (seeSumm[see] << 1) & 0xFFFF;
      seeCount[see] = 3 << seeShift[see]++;
    }
  }

  // ---- model update

  private void restartModel()
  {
    heap.initRegions();
    orderFall = maxOrder;
    runLength = initRL = -((maxOrder < 12) ? maxOrder : 12) - 1;
    prevSuccess = 0;

    minContext = maxContext = context(heap.takeHeadBlock().getPosition());
    minContext.setSuffix(0);
    minContext.setNumStats(255);
    minContext.setFlags(0);
    minContext.setSummFreq(256 + 1);
    int stats = heap.takeSmallBlock(256 / 2).getPosition();
    minContext.setStats(stats);
    for (int i = 0; i < 256; i++) {
      CharPointer s = state(stats + i * CharPointer.SIZE);
      s.setStart(i);
      s.setCount(1);
      s.setSuccessor(0);
    }
    foundState = state(stats);

    // each row of BinSumm and of the SEE contexts starts from the frequencies that map to it
    for (int i = 0, m = 0; m < 25; m++) {
      while (ns2Indx[i] == m)
        i++;
      for (int k = 0; k < 8; k++) {
        int val = BIN_SCALE - INIT_BIN_ESC[k] / (i + 1);
        for (int r = 0; r < 64; r += 8)
          binSumm[m][k + r] = val;
      }
    }
    for (int i = 0, m = 0; m < 24; m++) {
      while (ns2Indx[i + 3] == m + 3)
        i++;
      for (int k = 0; k < SEE_COLUMNS; k++) {
        int see = m * SEE_COLUMNS + k;
        seeShift[see] = PERIOD_BITS - 4;
        seeSumm[see] = (2 * i + 5) << seeShift[see];
        seeCount[see] = 7;
      }
    }
    seeShift[DUMMY_SEE] = PERIOD_BITS;
    seeSumm[DUMMY_SEE] = 0;
    seeCount[DUMMY_SEE] = 64;
  }

  private void nextContext()
  {
    int c = foundState.getSuccessor();
    if (orderFall == 0 && c >= unitsStart()) {
      minContext = maxContext = context(c);
    } else {
      updateModel();
      minContext = maxContext;
    }
  }

  private void update1()
  {
    CharPointer s = foundState;
    s.setCount(s.getCount() + 4);
    minContext.setSummFreq(minContext.getSummFreq() + 4);
    CharPointer previous = s.previous();
    if (s.getCount() > previous.getCount()) {
      s.swap(previous);
      foundState = s = previous;
      if (s.getCount() > MAX_FREQ)
        rescale();
    }
    nextContext();
  }

  private void update1First()
  {
    prevSuccess = (2 * foundState.getCount() >= minContext.getSummFreq()) ? 1 : 0;
    runLength += prevSuccess;
    minContext.setSummFreq(minContext.getSummFreq() + 4);
    foundState.setCount(foundState.getCount() + 4);
    if (foundState.getCount() > MAX_FREQ)
      rescale();
    nextContext();
  }

  private void updateBin()
  {
    foundState.setCount(foundState.getCount() + (foundState.getCount() < 196 ? 1 : 0));
    prevSuccess = 1;
    runLength++;
    nextContext();
  }

  private void update2()
  {
    minContext.setSummFreq(minContext.getSummFreq() + 4);
    foundState.setCount(foundState.getCount() + 4);
    if (foundState.getCount() > MAX_FREQ)
      rescale();
    runLength = initRL;
    updateModel();
    minContext = maxContext;
  }

  private void rescale()
  {
    int stats = minContext.getStats();
    CharPointer s = foundState;
    if (s.getPosition() != stats) {
      PageWindow moved = new PageWindow(s);
      do {
        s.copyFrom(s.previous());
        s = s.previous();
      } while (s.getPosition() != stats);
      s.setValues(moved);
    }
    int escFreq = minContext.getSummFreq() - s.getCount();
    s.setCount(s.getCount() + 4);
    int adder = (orderFall != 0) ? 1 : 0;
    s.setCount((s.getCount() + adder) >> 1);
    int sumFreq = s.getCount();

    int i = minContext.getNumStats();
    do {
      s = s.next();
      escFreq -= s.getCount();
      s.setCount((s.getCount() + adder) >> 1);
      sumFreq += s.getCount();
      if (s.getCount() > s.previous().getCount()) {
        CharPointer s1 = s;
        PageWindow moved = new PageWindow(s1);
        do {
          s1.copyFrom(s1.previous());
          s1 = s1.previous();
        } while (s1.getPosition() != stats && moved.count > s1.previous().getCount());
        s1.setValues(moved);
      }
    } while (--i != 0);

    if (s.getCount() == 0) {
      int numStats = minContext.getNumStats();
      do {
        i++;
        s = s.previous();
      } while (s.getCount() == 0);
      escFreq += i;
      minContext.setNumStats(minContext.getNumStats() - i);
      if (minContext.getNumStats() == 0) {
        PageWindow first = new PageWindow(state(stats));
        first.count = (short) ((2 * first.count + escFreq - 1) / escFreq);
        if (first.count > MAX_FREQ / 3)
          first.count = MAX_FREQ / 3;
        heap.releaseBlock(state(stats), (numStats + 2) >> 1);
        minContext.setFlags((minContext.getFlags() & 0x10) + (first.start >= 0x40 ? 0x08 : 0));
        foundState = minContext.getOneState();
        foundState.setValues(first);
        return;
      }
      int n0 = (numStats + 2) >> 1;
      int n1 = (minContext.getNumStats() + 2) >> 1;
      if (n0 != n1)
        minContext.setStats(heap.exchangeBlocks(state(stats), n0, n1).getPosition());
      int flags = minContext.getFlags() & ~0x08;
      s = minContext.getFirstState();
      flags |= (s.getStart() >= 0x40) ? 0x08 : 0;
      i = minContext.getNumStats();
      do {
        s = s.next();
        flags |= (s.getStart() >= 0x40) ? 0x08 : 0;
      } while (--i != 0);
      minContext.setFlags(flags);
    }
    minContext.setSummFreq(sumFreq + escFreq - (escFreq >> 1));
    minContext.setFlags(minContext.getFlags() | 0x04);
    foundState = minContext.getFirstState();
  }

  private TextPointer createSuccessors(boolean skip, CharPointer s1, TextPointer c)
  {
    int upBranch = foundState.getSuccessor();
    CharPointer[] ps = new CharPointer[maxOrder + 1];
    int numPs = 0;
    if (!skip)
      ps[numPs++] = foundState;

    while (c.getSuffix() != 0) {
      CharPointer s;
      c = context(c.getSuffix());
      if (s1 != null) {
        s = s1;
        s1 = null;
      } else if (c.getNumStats() != 0) {
        s = c.getFirstState();
        while (s.getStart() != foundState.getStart())
          s = s.next();
        if (s.getCount() < MAX_FREQ - 9) {
          s.setCount(s.getCount() + 1);
          c.setSummFreq(c.getSummFreq() + 1);
        }
      } else {
        s = c.getOneState();
        if (context(c.getSuffix()).getNumStats() == 0 && s.getCount() < 24)
          s.setCount(s.getCount() + 1);
      }
      int successor = s.getSuccessor();
      if (successor != upBranch) {
        c = context(successor);
        if (numPs == 0)
          return c;
        break;
      }
      ps[numPs++] = s;
    }

    PageWindow upState = new PageWindow();
    upState.start = (short) memory.charAt(upBranch);
    upState.ref = new Pointer(memory, upBranch + 1);
    int flags = (foundState.getStart() >= 0x40 ? 0x10 : 0) + (upState.start >= 0x40 ? 0x08 : 0);
    if (c.getNumStats() == 0) {
      upState.count = c.getOneState().getCount();
    } else {
      CharPointer s = c.getFirstState();
      while (s.getStart() != upState.start)
        s = s.next();
      int cf = s.getCount() - 1;
      int s0 = c.getSummFreq() - c.getNumStats() - cf;
      upState.count = (short) (1 + ((2 * cf <= s0) ? (5 * cf > s0 ? 1 : 0) : ((cf + 2 * s0 - 3) / s0)));
    }

    do {
      Pointer unit = heap.takeHeadBlock();
      if (unit == null)
        return null;
      TextPointer c1 = context(unit.getPosition());
      c1.setNumStats(0);
      c1.setFlags(flags);
      c1.getOneState().setValues(upState);
      c1.setSuffix(c.getPosition());
      ps[--numPs].setSuccessor(c1.getPosition());
      c = c1;
    } while (numPs != 0);
    return c;
  }

  private TextPointer reduceOrder(CharPointer s1, TextPointer c)
  {
    CharPointer s;
    TextPointer c1 = c;
    int upBranch = heapBase.getPosition();
    foundState.setSuccessor(upBranch);
    orderFall++;
    for (;;) {
      if (s1 != null) {
        c = context(c.getSuffix());
        s = s1;
        s1 = null;
      } else {
        if (c.getSuffix() == 0)
          return c;
        c = context(c.getSuffix());
        if (c.getNumStats() != 0) {
          s = c.getFirstState();
          while (s.getStart() != foundState.getStart())
            s = s.next();
          if (s.getCount() < MAX_FREQ - 9) {
            s.setCount(s.getCount() + 2);
            c.setSummFreq(c.getSummFreq() + 2);
          }
        } else {
          s = c.getOneState();
          s.setCount(s.getCount() + (s.getCount() < 32 ? 1 : 0));
        }
      }
      if (s.getSuccessor() != 0)
        break;
      s.setSuccessor(upBranch);
      orderFall++;
    }
    if (s.getSuccessor() <= upBranch) {
      CharPointer saved = foundState;
      foundState = s;
      TextPointer successor = createSuccessors(false, null, c);
      s.setSuccessor(successor == null ? 0 : successor.getPosition());
      foundState = saved;
    }
    if (orderFall == 1 && c1.getPosition() == maxContext.getPosition()) {
      foundState.setSuccessor(s.getSuccessor());
      heapBase.advance(-1);
    }
    return s.getSuccessor() == 0 ? null : context(s.getSuccessor());
  }

  private void updateModel()
  {
    int fSuccessor = foundState.getSuccessor();
    int fFreq = foundState.getCount();
    int fSymbol = foundState.getStart();
    CharPointer s = null;

    if (fFreq < MAX_FREQ / 4 && minContext.getSuffix() != 0) {
      TextPointer c = context(minContext.getSuffix());
      if (c.getNumStats() == 0) {
        s = c.getOneState();
        if (s.getCount() < 32)
          s.setCount(s.getCount() + 1);
      } else {
        s = c.getFirstState();
        if (s.getStart() != fSymbol) {
          do {
            s = s.next();
          } while (s.getStart() != fSymbol);
          if (s.getCount() >= s.previous().getCount()) {
            s.swap(s.previous());
            s = s.previous();
          }
        }
        if (s.getCount() < MAX_FREQ - 9) {
          s.setCount(s.getCount() + 2);
          c.setSummFreq(c.getSummFreq() + 2);
        }
      }
    }

    TextPointer c = maxContext;
    if (orderFall == 0 && fSuccessor != 0) {
      TextPointer cs = createSuccessors(true, s, minContext);
      if (cs == null) {
        foundState.setSuccessor(0);
        restoreModel(c);
      } else {
        foundState.setSuccessor(cs.getPosition());
        maxContext = cs;
      }
      return;
    }

    heapBase.writeChar((char) fSymbol);
    heapBase.advance(1);
    int successor = heapBase.getPosition();
    if (heapBase.getPosition() >= unitsStart()) {
      restoreModel(c);
      return;
    }

    if (fSuccessor == 0) {
      TextPointer cs = reduceOrder(s, minContext);
      if (cs == null) {
        restoreModel(c);
        return;
      }
      fSuccessor = cs.getPosition();
    } else if (fSuccessor < unitsStart()) {
      TextPointer cs = createSuccessors(false, s, minContext);
      if (cs == null) {
        restoreModel(c);
        return;
      }
      fSuccessor = cs.getPosition();
    }

    if (--orderFall == 0) {
      successor = fSuccessor;
      if (maxContext.getPosition() != minContext.getPosition())
        heapBase.advance(-1);
    }

    int ns = minContext.getNumStats();
    int s0 = minContext.getSummFreq() - ns - fFreq;
    int flag = (fSymbol >= 0x40) ? 0x08 : 0;

    for (; c.getPosition() != minContext.getPosition(); c = context(c.getSuffix())) {
      int ns1 = c.getNumStats();
      if (ns1 != 0) {
        if ((ns1 & 1) != 0) {
          Pointer stats = heap.extendBlock(state(c.getStats()), (ns1 + 1) >> 1);
          if (stats == null) {
            restoreModel(c);
            return;
          }
          c.setStats(stats.getPosition());
        }
        c.setSummFreq(c.getSummFreq() + (3 * ns1 + 1 < ns ? 1 : 0));
      } else {
        Pointer unit = heap.takeSmallBlock(1);
        if (unit == null) {
          restoreModel(c);
          return;
        }
        CharPointer s2 = state(unit.getPosition());
        s2.copyFrom(c.getOneState());
        c.setStats(s2.getPosition());
        if (s2.getCount() < MAX_FREQ / 4 - 1)
          s2.setCount(s2.getCount() << 1);
        else
          s2.setCount(MAX_FREQ - 4);
        c.setSummFreq(s2.getCount() + initEsc + (ns > 2 ? 1 : 0));
      }
      long cf = 2L * fFreq * (c.getSummFreq() + 6);
      long sf = (long) s0 + c.getSummFreq();
      if (cf < 6 * sf) {
        cf = 1 + (cf > sf ? 1 : 0) + (cf >= 4 * sf ? 1 : 0);
        c.setSummFreq(c.getSummFreq() + 4);
      } else {
        cf = 4 + (cf > 9 * sf ? 1 : 0) + (cf > 12 * sf ? 1 : 0) + (cf > 15 * sf ? 1 : 0);
        c.setSummFreq(c.getSummFreq() + (int) cf);
      }
      CharPointer s2 = state(c.getStats() + (ns1 + 1) * CharPointer.SIZE);
      s2.setSuccessor(successor);
      s2.setStart(fSymbol);
      s2.setCount((int) cf);
      c.setFlags(c.getFlags() | flag);
      c.setNumStats(ns1 + 1);
    }
    maxContext = minContext = context(fSuccessor);
  }

  // ---- when the memory runs out

  private void restoreModel(TextPointer c1)
  {
    heapBase.setPosition(heap.rootRegion.getPosition());
    TextPointer c;
    for (c = maxContext; c.getPosition() != c1.getPosition(); c = context(c.getSuffix())) {
      c.setNumStats(c.getNumStats() - 1);
      if (c.getNumStats() == 0) {
        CharPointer s = c.getFirstState();
        c.setFlags((c.getFlags() & 0x10) + (s.getStart() >= 0x40 ? 0x08 : 0));
        CharPointer one = c.getOneState();
        one.copyFrom(s);
        heap.freeRegion(s);
        one.setCount((one.getCount() + 11) >> 3);
      } else {
        refresh(c, (c.getNumStats() + 3) >> 1, 0);
      }
    }
    for (; c.getPosition() != minContext.getPosition(); c = context(c.getSuffix())) {
      if (c.getNumStats() == 0) {
        CharPointer one = c.getOneState();
        one.setCount(one.getCount() - (one.getCount() >> 1));
      } else {
        c.setSummFreq(c.getSummFreq() + 4);
        if (c.getSummFreq() > 128 + 4 * c.getNumStats())
          refresh(c, (c.getNumStats() + 2) >> 1, 1);
      }
    }

    long size = (long) megabytes << 20;
    if (restoreMethod == RESTORE_RESTART || heap.computeFreeSize() < (size >> 1)) {
      restartModel();
    } else {
      while (maxContext.getSuffix() != 0)
        maxContext = context(maxContext.getSuffix());
      do {
        cutOff(maxContext, 0);
        expandTextArea();
      } while (heap.computeFreeSize() > 3 * (size >> 2));
      heap.pending = 0;
      orderFall = maxOrder;
    }
  }

  private void refresh(TextPointer c, int oldUnits, int scale)
  {
    int i = c.getNumStats();
    Pointer stats = heap.exchangeBlocks(state(c.getStats()), oldUnits, (i + 2) >> 1);
    c.setStats(stats.getPosition());
    CharPointer s = c.getFirstState();
    int flags = (c.getFlags() & (0x10 + 0x04 * scale)) + (s.getStart() >= 0x40 ? 0x08 : 0);
    int escFreq = c.getSummFreq() - s.getCount();
    s.setCount((s.getCount() + scale) >> scale);
    int sumFreq = s.getCount();
    do {
      s = s.next();
      escFreq -= s.getCount();
      s.setCount((s.getCount() + scale) >> scale);
      sumFreq += s.getCount();
      flags |= (s.getStart() >= 0x40) ? 0x08 : 0;
    } while (--i != 0);
    c.setSummFreq(sumFreq + ((escFreq + scale) >> scale));
    c.setFlags(flags);
  }

  private int cutOff(TextPointer c, int order)
  {
    if (c.getNumStats() == 0) {
      CharPointer s = c.getOneState();
      if (s.getSuccessor() >= unitsStart()) {
        if (order < maxOrder)
          s.setSuccessor(cutOff(context(s.getSuccessor()), order + 1));
        else
          s.setSuccessor(0);
        if (s.getSuccessor() != 0 || order <= 9)
          return c.getPosition();
      }
      heap.freeRegion(c);
      return 0;
    }

    int units = (c.getNumStats() + 2) >> 1;
    c.setStats(heap.shrinkBlock(state(c.getStats()), units).getPosition());
    int stats = c.getStats();
    int i = c.getNumStats();
    for (int p = stats + i * CharPointer.SIZE; p >= stats; p -= CharPointer.SIZE) {
      CharPointer s = state(p);
      if (s.getSuccessor() < unitsStart()) {
        CharPointer s2 = state(stats + (i--) * CharPointer.SIZE);
        s.setSuccessor(0);
        s.swap(s2);
      } else if (order < maxOrder) {
        s.setSuccessor(cutOff(context(s.getSuccessor()), order + 1));
      } else {
        s.setSuccessor(0);
      }
    }

    if (i != c.getNumStats() && order != 0) {
      c.setNumStats(i);
      CharPointer s = state(stats);
      if (i < 0) {
        heap.releaseBlock(s, units);
        heap.freeRegion(c);
        return 0;
      }
      if (i == 0) {
        c.setFlags((c.getFlags() & 0x10) + (s.getStart() >= 0x40 ? 0x08 : 0));
        CharPointer one = c.getOneState();
        one.copyFrom(s);
        heap.releaseBlock(s, units);
        one.setCount((one.getCount() + 11) >> 3);
      } else {
        refresh(c, units, c.getSummFreq() > 16 * i ? 1 : 0);
      }
    }
    return c.getPosition();
  }

  private void expandTextArea()
  {
    if (heap.headRegion.getPosition() != heap.endRegion.getPosition())
      memory.writeInt(heap.headRegion.getPosition(), 0);
    heap.compactFreeLists();
  }
}
