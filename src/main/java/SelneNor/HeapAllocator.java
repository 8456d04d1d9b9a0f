/*
 * Manages one WindowBuffer as a pool of 12-byte units for a PpmdModel, handing out blocks whose
 * unit counts come from lengths and recycling them through one MemNode free list per size class.
 * allocate sizes the buffer and initRegions then splits it: blocks are carved upward from
 * headRegion toward endRegion, single units downward from endRegion, and fallback blocks downward
 * from tailRegion toward the owner's heapBase. When carving fails, larger free blocks are split,
 * and once pending counts down to zero rebuildFreeLists merges neighbouring free blocks and
 * refiles them.
 */
package SelneNor;

/**
 * Sub-allocator that hands out and recycles blocks of 12-byte units inside a WindowBuffer.
 */
class HeapAllocator {
  public static int bitsA = 4;
  public static int bitsB = 4;
  public static int bitsC = 4;
  /**
   * With all three widths at 4 this is (131 - 4 - 8 - 12) / 4 = 26 after integer division, so
   * symbolCount is 4 + 4 + 4 + 26 = 38 size classes.
   */
  public static int bitsDLimit = (131 - 1 * bitsA - 2 * bitsB - 3 * bitsC) / 4;
  public static int recordSize = 12;
  public static int symbolCount = bitsA + bitsB + bitsC + bitsDLimit;

  private int size = 0;
  /**
   * lengths[i] is the unit count of class i; lookup, indexed by a unit count n from 1 to 128 at n
   * - 1, gives the first class whose length reaches n, as its uses below show.
   */
  public short[] lengths = new short[symbolCount];
  public short[] lookup = new short[128];
  public WindowBuffer memory;
  private PpmdModel owner;
  /**
   * Zero after initRegions, so the first fallback triggers a rebuild; a rebuild sets it to 8192
   * and each fallback to the tail region lowers it by one.
   */
  public long pending;
  public Pointer rootRegion;
  public Pointer tailRegion;
  public Pointer headRegion;
  public Pointer endRegion;
  public MemNode[] queues = new MemNode[symbolCount];

  public HeapAllocator(PpmdModel owner) {
    this.owner = owner;
  }

  private void clearMemory() {
    if (this.size > 0) {
      this.size = 0;
      if (memory != null) {
        this.memory = null;
      }
    }
  }

  private long bytesFor(int count) {
    // & binds looser than +, so the mask applies to 12 * count, e.g. 3 units give 36 bytes.
    return 0xFFFFFFFFL & 8 * count + 4 * count;
  }

  private void moveBlock(Pointer source, int index, int index2) {
    // Surplus units after cutting the block down to class index2, e.g. a 12-unit block cut to 4
    // leaves 8 units starting 48 bytes past source.
    int len = this.lengths[index] - this.lengths[index2];
    Pointer dest = source.copy();
    dest.setPosition((int)(source.getPosition() + bytesFor(this.lengths[index2])));
    int j;
    // When no class holds exactly len units, a piece of the next smaller class is filed first and
    // the rest goes to its own class.
    if (this.lengths[(j = this.lookup[(len - 1)])] != len) {
      short s = this.lengths[(--j)];
      queues[j].writeTo(dest, s);
      dest.advance((int)bytesFor(s));
      len -= s;
    }
    this.queues[this.lookup[(len - 1)]].writeTo(dest, len);
  }

  public long computeFreeSize() {
    // Takes from the pool size the uncarved gap between headRegion and endRegion, the space from
    // heapBase up to tailRegion, and 12 bytes per unit held on every free list.
    long free = size - (endRegion.position - headRegion.position) - (tailRegion.position - owner.heapBase.position);
    for (long i = 0L; i < symbolCount; i += 1L)
      free -= recordSize * this.lengths[((int)i)] * this.queues[((int)i)].getValue();
    return free;
  }

  private void rebuildFreeLists() {
    Pointer2 start = this.memory.startPointer();
    if (headRegion.getPosition() != endRegion.getPosition()) {
    	this.headRegion.writeChar('\000');
    }
    Pointer2 tail = new Pointer2(start.buffer, start.position);
    tail.setNext(null);
    // First pass drains every list into one chain starting at the buffer's start pointer, and
    // grows each block over the free blocks that directly follow it; absorbed blocks get count 0
    // and are skipped when reached.
    for (int i = 0; i < symbolCount; i++) {
      while (this.queues[i].isAvailable()) {
    	Pointer2 node = Pointer.toPointer2(this.queues[i].take());
        if (node.getCachedValue() == 0L)
          continue;
        int start2 = node.position;
        // merge directly following blocks that are marked free
        while (true) {
          int next = (int)(start2 + node.getCachedValue() * 12L);
          Pointer2 probe = new Pointer2(node.buffer, next);
          if (!((probe.getValue() & 0xFFFFL) == 65535L))
            break;
          node.setCachedValue(node.getCachedValue() + probe.getCachedValue());
          probe.setCachedValue(0L);
        }
        tail.insertAfter(node);
        tail = new Pointer2(node.buffer, node.position);
      }
    }

    // Second pass refiles each merged block by its unit count, splitting a count that no class
    // matches exactly into two pieces.
    while (start.isAvailable()) {
      Pointer2 node = Pointer.toPointer2(start.take());
      int count = (int)node.getCachedValue();
      if (count == 0)
        continue;
      // Runs over 128 units leave in 128-unit pieces, e.g. a merged run of 300 files two pieces
      // and goes on with 44.
      while (count > 128) {
        this.queues[(symbolCount - 1)].writeTo(Pointer2.toRange(node), 128);
        count -= 128;
        node = new Pointer2(node.buffer, node.advanceBy(128));
      }
      int index;
      if (this.lengths[(index = this.lookup[(count - 1)])] != count) {
        int index2 = count - this.lengths[(--index)];
        Pointer2 copy = new Pointer2(node.buffer, node.position);
        copy.advanceBy(count - index2);
        this.queues[(index2 - 1)].writeTo(MemNode.toPointer(copy), index2);
      }
      this.queues[index].writeTo(MemNode.toPointer(node), this.lengths[index]);
    }
    // The next rebuild waits until 8192 tail fallbacks have brought pending back to zero.
    this.pending = 8192L;
  }

  public void initRegions() {
    for (int i = 0; i < this.queues.length; i++) {
      this.queues[i] = new MemNode();
    }
    this.owner.heapBase = this.rootRegion.copy();
    this.endRegion = new Pointer(this.memory, this.rootRegion.getPosition() + this.size);
    // E.g. allocate(1) gives size 1048576, and 1048576 / 8 / 12 = 10922, times 7 is 76454 units,
    // so tailRegion starts 917448 bytes below endRegion.
    int span = recordSize * (this.size / 8 / recordSize * 7);
    this.tailRegion = new Pointer(this.memory, this.endRegion.getPosition() - span);
    this.headRegion = this.tailRegion.copy();
    this.pending = 0L;
  }

  public boolean allocate(int megabytes) {
    // A call with the current size keeps the buffer and regions; initRegions reads the rootRegion
    // and size set here, and the queues stay null until it runs.
    int bytes = megabytes << 20;
    if (this.size == bytes)
      return true;
    clearMemory();
    this.memory = new WindowBuffer(bytes);
    this.rootRegion = new Pointer(this.memory, WindowBuffer.BASE_OFFSET);
    this.size = bytes;
    return true;
  }

  private Pointer takeFromFreeList(int index) {
    int probe = index;
    // After a rebuild only the exact class is retried; otherwise the search moves up to larger
    // classes.
    if (this.pending == 0L) {
      rebuildFreeLists();
      if (this.queues[probe].isAvailable()) {
        return this.queues[probe].take();
      }
    }
    do {
      probe++; if (probe == symbolCount) {
        break;
      }
    }while (!this.queues[probe].isAvailable());
    // No larger free block: carve downward from tailRegion only while more than the needed bytes
    // remain above heapBase, else return null.
    if (probe == symbolCount) {
      this.pending -= 1L;
      int bytes = (int)bytesFor(this.lengths[index]);
      if (this.tailRegion.getPosition() - this.owner.heapBase.getPosition() > bytes) {
        this.tailRegion.advance(-bytes);
        return this.tailRegion.copy();
      }
      return null;
    }
    Pointer found = this.queues[probe].take();
    // The larger block is returned at its own start and its surplus units are refiled by
    // moveBlock.
    moveBlock(found, probe, index);
    return found;
  }

  public Pointer takeSmallBlock(int length) {
    short s = this.lookup[(length - 1)];
    if (this.queues[s].isAvailable()) {
      return this.queues[s].take();
    }
    Pointer block = this.headRegion.copy();
    this.headRegion.advance((int)bytesFor(this.lengths[s]));
    // Head carving overran endRegion, so the step is undone before falling back to the free lists.
    if (this.headRegion.getPosition() <= this.endRegion.getPosition()) {
      return block;
    }
    this.headRegion.advance((int)(-bytesFor(this.lengths[s])));
    return takeFromFreeList(s);
  }

  public Pointer takeHeadBlock() {
    // Single units come downward from endRegion until it meets headRegion.
    if (this.endRegion.getPosition() != this.headRegion.getPosition()) {
    	this.endRegion.advance(-recordSize);
      return this.endRegion.copy();
    }
    if (this.queues[0].isAvailable()) {
      return this.queues[0].take();
    }
    return takeFromFreeList(0);
  }

  public Pointer extendBlock(Pointer block, int index) {
    short s = this.lookup[(index - 1)];
    // The same class for index and index + 1 units means the block already has room for one more;
    // when no larger block is found, null is returned and the old block stays as it is.
    if (s == this.lookup[(index - 1 + 1)]) {
      return block;
    }
    Pointer extended = takeSmallBlock(index + 1);
    if (extended != null) {
    	copyBlock(extended, block, index);
      this.queues[s].writeTo(block, index);
    }
    return extended;
  }

  public Pointer exchangeBlocks(Pointer block, int index, int index2) {
    short s = this.lookup[(index - 1)];
    short s1 = this.lookup[(index2 - 1)];
    // Shrinking to index2 units: a free block of the smaller class gets a copy and the old block
    // is freed, otherwise moveBlock cuts the surplus off in place.
    if (s == s1) {
      return block;
    }
    if (this.queues[s1].isAvailable()) {
      Pointer other = this.queues[s1].take();
      copyBlock(other, block, index2);
      this.queues[s].writeTo(block, this.lengths[s]);
      return other;
    }
    moveBlock(block, s, s1);
    return block;
  }

  public void releaseBlock(Pointer block, int index) {
    short s = this.lookup[(index - 1)];
    this.queues[s].writeTo(block, this.lengths[s]);
  }

  public void freeRegion(Pointer block) {
    // A unit sitting at tailRegion is marked with 0xFFFFFFFF and handed back to the tail region by
    // moving tailRegion up one unit; any other unit joins the one-unit list.
    if (block.position != this.tailRegion.position) {
      this.queues[0].writeTo(block, 1);
    } else {
      block.buffer.writeInt(block.position, 4294967295L);
      this.tailRegion.advance(recordSize);
    }
  }

  public void compactFreeLists() {
    int[] counts = new int[symbolCount];
    MemNode model;
    // First pass walks up from tailRegion over blocks whose low 16 bits are 0xFFFF, moving
    // tailRegion past them, counting them per class and zeroing them; second pass unlinks that
    // many zero-valued nodes from each list and lowers its count.
    while ((((model = Pointer.toPointer2(this.tailRegion.copy())).getValue() & 0xFFFFL) == 65535L)) {
      Pointer2 node = Pointer.toPointer2(MemNode.toPointer(model));
      Pointer2 copy = new Pointer2(node.buffer, node.position);
      copy.advanceBy((int)copy.getCachedValue());
      this.tailRegion.setPosition(copy.position);
      counts[this.lookup[((int)(node.getCachedValue() - 1L))]] += 1;
      node.setValue(0L);
    }

    for (int i = 0; i < symbolCount; i++) {
      MemNode current = this.queues[i];
      while (counts[i] != 0) {
        while ((current.getNext().getValue() == 0L)) {
          current.removeNext();
          this.queues[i].setValue(this.queues[i].getValue() - 1L);
          if (--counts[i] == 0)
            break;
        }
        current = current.getNext();
      }
    }
  }

  public Pointer shrinkBlock(Pointer block, int index) {
    short s = this.lookup[(index - 1)];
    // The block moves into the first free block of its class only when it lies no more than 16384
    // bytes above tailRegion and at or below that free block.
    if ((block.position <= this.tailRegion.position + 16384) && this.queues[s].isAvailable() && (block.position <= this.queues[s].getNext().position)) {
      Pointer shrunk = this.queues[s].take();
      copyBlock(shrunk, block, index);
      short s1 = this.lengths[s];
      if (block.position != this.tailRegion.position) {
        this.queues[s].writeTo(block, s1);
      } else {
    	  this.tailRegion.advance((int)bytesFor(s1));
      }
      return shrunk;
    }
    return block;
  }

  private void copyBlock(Pointer dest, Pointer source, int count) {
	  WindowBuffer buf = source.buffer;
	  int dstPos = dest.position;
	  int srcPos = source.position;
	  // The do-while copies at least one unit, so count must be 1 or more; e.g. count 2 copies 24
	  // bytes as six ints.
	  do {
		  buf.writeInt(dstPos + 0, buf.readInt(srcPos + 0));
		  buf.writeInt(dstPos + 4, buf.readInt(srcPos + 4));
		  buf.writeInt(dstPos + 8, buf.readInt(srcPos + 8));
		  dstPos += 12;
		  srcPos += 12;
	  } while (--count != 0);
  }
}
