/*
 * Block cipher with 16-byte blocks that builds one key schedule at construction. In modes 3 and 4
 * it encrypts each buffered block with KeyScheduler; in all other modes it decrypts.
 */
package SelneNor;

class AesBlockCipher extends BlockCipherMode {

  private int[] keySchedule = new int[64];
  private int rounds = 10;

  /**
   * The superclass receives key and the sizes 16 and 16, but the schedule is expanded from iv. The
   * value expandKey returns becomes the round count.
   */
  AesBlockCipher(byte[] iv, byte[] key, int direction, int mode) {
    super(key, 16, 16, direction, mode);

    // modes 3 and 4 use the encryption key schedule
    if (this.mode == 4
        || this.mode == 3)
      rounds = KeyScheduler.expandKey(iv, keySchedule, new int[64]);
    else
      rounds = KeyScheduler.expandKey(iv, new int[64], keySchedule);

    ready = true;
    done = true;
  }

  @Override
  protected void encryptBlock() throws Exception {
    // This must test the same modes as the constructor, because keySchedule holds only the
    // schedule that the constructor chose.
    if (this.mode == 4
        || this.mode == 3)
      KeyScheduler.encrypt(inputBuffer, keySchedule, rounds);
    else
      KeyScheduler.decrypt(inputBuffer, keySchedule, rounds);
  }
}
