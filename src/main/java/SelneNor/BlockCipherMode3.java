package SelneNor;

/**
 * Base class that sends process() calls to the method for the current integer mode. Subclasses
 * supply the actual transform for each mode.
 */
abstract class BlockCipherMode3 implements CipherStream {

  /** Flag indicating whether all internal data has been initialized */
  protected boolean initialized = false;

  /** Flag indicating whether the engine has finished processing all the data */
  protected boolean finished    = false;

  /** Block size in bytes */
  protected int blockSize  = 0;

  /** Key size in bytes */
  protected int keySize    = 0;

  /** Block buffer */
  protected byte[] block  = null;

  /** Key bytes */
  protected byte[] key    = null;

  /** Mode of operation of the block cipher */
  protected int mode         = 2;

  /** Feedback size */
  protected int feedbackSize = 1;

  /** Flag indicating whether the engine is processing in streaming mode */
  protected boolean streaming  = false;

  /** Pending processing buffer */
  protected byte[] pending      = null;

  /** Pending data size */
  protected int pendingLength   = 0;

  /** Feedback size in bits */
  protected int feedbackBits    = 0;

  /**
   * Constructor for BlockCipherMode3
   *
   * @param key Secret key bytes (may be null)
   * @param blockSize Size of encryption block size (in bytes)
   * @param keySize Size of encryption key (in bytes)
   * @param mode Block cipher mode
   * @param feedbackSize Feedback size
   */
  protected BlockCipherMode3(byte[] key,int blockSize,int keySize,int mode,int feedbackSize) {
    super();

    this.blockSize = blockSize;
    this.keySize  = keySize;
    this.mode = mode;
    this.feedbackSize = feedbackSize;

    // The key array is cloned, so later changes to the caller's array do not reach this instance.
    // A null key stays null.
    this.key    = (key != null) ? key.clone() : null;
    this.block  = new byte[this.blockSize];

    // The pending buffer holds two blocks, because processPending never leaves more than
    // 2*blockSize bytes waiting.
    this.pending      = new byte[this.blockSize*2];
    this.pendingLength  = 0;
    this.feedbackBits  = 0;
  }

  /**
   * Process information from a buffer.
   *
   * Processes a combined number of (blocks * BlockCipher blockSize) bytes from the
   * input buffer, and stores them in the output buffer, starting at the
   * position defined by offset.
   *
   * @param input The input buffer
   * @param inOffset The position within the input buffer to begin processing
   * @param inLength The length of the data in the input buffer
   * @param output The output buffer
   * @param outOffset The position within the output buffer to begin storing the data.
   * @return The number of bytes processed
   * @throws Exception If the offsets are out of bounds or errors are encountered in processing the block
   */
  public int process(byte[] input,int inOffset,int inLength,byte[] output,int outOffset) throws Exception {
    // Both checks use inLength, because output receives as many bytes as input supplies.
    if(inOffset + inLength > input.length) {
      throw new Exception("Input offset and length combination goes beyond bounds of array.");
    }

    if(outOffset + inLength > output.length) {
      throw new Exception("Output offset and length combination goes beyond bounds of array.");
    }

    // Streaming hands the full length to processCts and reports all of it as processed, with no
    // trimming to whole blocks.
    if(this.streaming) {
      this.processCts(input,inOffset,inLength,output,outOffset);
      return inLength;
    }
    else if(this.mode != 4 && this.mode != 3) {
      // Every mode except 3 and 4 is cut down to whole blocks. With blockSize 16, inLength 37
      // becomes 32. The trailing 5 bytes are left unprocessed, and the smaller return value shows
      // this.
      inLength = (inLength/this.blockSize)*this.blockSize;
    }

    return this.dispatch(input,inOffset,inLength,output,outOffset);
  }

  /**
   * Dispatches the data to the processing method of the current mode.
   */
  public int dispatch(byte[] input,int inOffset,int inLength,byte[] output,int outOffset) throws Exception {
    if(this.mode == 2) {
      this.processCbc(input,inOffset,inLength,output,outOffset);
    }
    else if(this.mode == 1) {
      this.processEcb(input,inOffset,inLength,output,outOffset);
    }
    else if(this.mode == 3) {
      // Mode 3 picks its method by feedbackBits: 0 or a full block width goes to processCfb, 8
      // goes to processOfb, and any other width throws.
      if(this.feedbackBits == 0 || this.feedbackBits == this.blockSize*8) {
        this.processCfb(input,inOffset,inLength,output,outOffset);
      }
      else if(this.feedbackBits == 8) {
        this.processOfb(input,inOffset,inLength,output,outOffset);
      }
      else {
        throw new Exception(this.feedbackBits+"-bit OFB is not supported.");
      }
    }
    else if(this.mode == 4) {
      this.processCtr(input,inOffset,inLength,output,outOffset);
    }
    else if(this.mode == 5) {
      // Mode 5 returns the bytes actually written, which can be smaller or larger than what came
      // in.
      inLength = this.processPending(input,inOffset,inLength,output,outOffset);
    }

    // A mode value not matched above writes nothing but still returns inLength.
    return inLength;
  }

  /**
   * Writes whole blocks only while more than two blocks would otherwise be buffered, and keeps the
   * rest pending. With blockSize 16, 10 pending and 40 new bytes (50 in all), amount grows 16 then
   * 32. The first 32 bytes are written and 18 stay pending. Returns the number of bytes written.
   */
  protected int processPending(byte[] input,int inOffset,int inLength,byte[] output,int outOffset) throws Exception {
    int amount = 0;

    while(this.pendingLength+inLength-amount > 2*this.blockSize) {
      amount += this.blockSize;
    }
    if(amount > 0) {
      byte[] temp = new byte[this.pendingLength+inLength];

      System.arraycopy(this.pending,0,temp,0,this.pendingLength);
      System.arraycopy(input,inOffset,temp,this.pendingLength,inLength);

      this.processEcb(temp,0,amount,output,outOffset);

      // The bytes left over are at most 2*blockSize, so they always fit in pending.
      this.pendingLength = temp.length - amount;
      System.arraycopy(temp,amount,this.pending,0,this.pendingLength);
    }
    else {
      System.arraycopy(input,inOffset,this.pending,this.pendingLength,inLength);
      this.pendingLength += inLength;
    }

    return amount;
  }

  /**
   * Methods for processing the data in each of the various modes.
   */
  protected abstract void processCbc(byte[] input,int inOffset,int inLength,byte[] output,int outOffset) throws Exception;
  protected abstract void processEcb(byte[] input,int inOffset,int inLength,byte[] output,int outOffset) throws Exception;
  protected abstract void processCfb(byte[] input,int inOffset,int inLength,byte[] output,int outOffset) throws Exception;
  protected abstract void processOfb(byte[] input,int inOffset,int inLength,byte[] output,int outOffset) throws Exception;
  protected abstract void processCtr(byte[] input,int inOffset,int inLength,byte[] output,int outOffset) throws Exception;
  protected abstract void processCts(byte[] input,int inOffset,int inLength,byte[] output,int outOffset) throws Exception;
}
