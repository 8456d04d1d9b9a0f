package SelneNor;

/**
 * Base of the encrypting transforms: runs the cipher modes over processBlock(), which encrypts
 * inputBuffer in place, and pads the final block.
 * The mode numbers are 1 CBC, 2 ECB, 3 OFB, 4 CFB, 5 CTS; CipherBase.processBlocks hands mode 1 to
 * ecbBlocks, 2 to cbcBlocks, 3 to cfbBlocks and 4 to ofbBlocks, as BlockCipherMode's decryptors do.
 */
abstract class CipherEngineBase extends CipherBase
{
  protected CipherEngineBase(byte[] iv, int blockSize, int outputSize, int mode, int padding)
  {
    super(iv, blockSize, outputSize, mode, padding);
  }

  /** Encrypts the block in inputBuffer in place. */
  protected abstract void processBlock() throws Exception;

  /** Mode 2: each block on its own. */
  @Override
  protected void cbcBlocks(byte[] input, int inOff, int len, byte[] output, int outOff) throws Exception
  {
    for (; len > 0; len -= blockSize, inOff += blockSize, outOff += blockSize) {
      System.arraycopy(input, inOff, inputBuffer, 0, blockSize);
      processBlock();
      System.arraycopy(inputBuffer, 0, output, outOff, blockSize);
    }
  }

  /** Mode 1: each block XORed with the previous cipher block (the IV first). */
  @Override
  protected void ecbBlocks(byte[] input, int inOff, int len, byte[] output, int outOff) throws Exception
  {
    for (; len > 0; len -= blockSize, inOff += blockSize, outOff += blockSize) {
      for (int i = 0; i < blockSize; i++)
        inputBuffer[i] = (byte) (input[inOff + i] ^ keyBytes[i]);
      processBlock();
      System.arraycopy(inputBuffer, 0, output, outOff, blockSize);
      System.arraycopy(inputBuffer, 0, keyBytes, 0, blockSize);
    }
  }

  /** Mode 3: the data XORed with the chain of encrypted IVs. */
  @Override
  protected void cfbBlocks(byte[] input, int inOff, int len, byte[] output, int outOff) throws Exception
  {
    System.arraycopy(keyBytes, 0, inputBuffer, 0, blockSize);
    while (len > 0) {
      processBlock();
      for (int i = 0; i < blockSize && len > 0; i++, len--)
        output[outOff++] = (byte) (inputBuffer[i] ^ input[inOff++]);
    }
    System.arraycopy(inputBuffer, 0, keyBytes, 0, blockSize);
  }

  /** Mode 4: the data XORed with the encrypted previous cipher block. */
  @Override
  protected void ofbBlocks(byte[] input, int inOff, int len, byte[] output, int outOff) throws Exception
  {
    System.arraycopy(keyBytes, 0, inputBuffer, 0, blockSize);
    while (len > 0) {
      processBlock();
      for (int i = 0; i < blockSize && len > 0; i++, len--) {
        inputBuffer[i] = (byte) (inputBuffer[i] ^ input[inOff++]);
        output[outOff++] = inputBuffer[i];
      }
    }
    System.arraycopy(inputBuffer, 0, keyBytes, 0, blockSize);
  }

  @Override
  protected void processSingle(byte[] input, int inOff, int len, byte[] output, int outOff) throws Exception
  {
    if (inputBuffer.length != len)
      inputBuffer = new byte[len];
    System.arraycopy(input, inOff, inputBuffer, 0, len);
    processBlock();
    System.arraycopy(inputBuffer, 0, output, outOff, len);
  }

  @Override
  public byte[] doFinal(byte[] input, int inOff, int len) throws Exception
  {
    if (inOff + len > input.length)
      throw new Exception("Offset and length combination goes beyond bounds of array.");
    if (singleBlock) {
      byte[] result = new byte[len];
      processSingle(input, inOff, len, result, 0);
      return result;
    }
    if (mode == 5)
      return finishCts(input, inOff, len);
    if (mode == 3 || mode == 4) {
      byte[] result = new byte[len];
      processBlocks(input, inOff, len, result, 0);
      return result;
    }
    int rest = len % blockSize;
    int pad;
    switch (padding) {
      case 2:
      case 4:
      case 5:
        pad = blockSize - rest;
        break;
      case 3:
        pad = rest == 0 ? 0 : blockSize - rest;
        break;
      default:
        if (rest != 0)
          throw new Exception("Length must be a multiple of InputBlockSize.");
        pad = 0;
    }
    byte[] data = new byte[len + pad];
    System.arraycopy(input, inOff, data, 0, len);
    if (padding == 5)
      System.arraycopy(RandomSource.randomBytes(pad), 0, data, len, pad);
    if (padding == 2)
      for (int i = len; i < data.length; i++)
        data[i] = (byte) pad;
    else if (padding == 4 || padding == 5)
      data[data.length - 1] = (byte) pad;
    byte[] result = new byte[data.length];
    processBlocks(data, 0, data.length, result, 0);
    return result;
  }

  /** Ciphertext stealing (CBC-CS3): the last two cipher blocks change places, the last one cut short. */
  private byte[] finishCts(byte[] input, int inOff, int len) throws Exception
  {
    byte[] head = new byte[len + ctsLength];
    int done = processAll(input, inOff, len, head, 0);
    if (ctsLength <= blockSize)
      throw new Exception("CTS require the plain text to be longer than one block.");
    int tail = ctsLength - blockSize;
    byte[] last = new byte[blockSize];
    ecbBlocks(ctsBuffer, 0, blockSize, last, 0);
    byte[] stolen = new byte[blockSize];
    System.arraycopy(ctsBuffer, blockSize, stolen, 0, tail);
    byte[] swapped = new byte[blockSize];
    ecbBlocks(stolen, 0, blockSize, swapped, 0);
    byte[] result = new byte[done + blockSize + tail];
    System.arraycopy(head, 0, result, 0, done);
    System.arraycopy(swapped, 0, result, done, blockSize);
    System.arraycopy(last, 0, result, done + blockSize, tail);
    ctsLength = 0;
    return result;
  }
}
