/*
 * Runs an 8-byte block transform through the base engine. The constructor expands the key once
 * into an 18-entry subkey array and four 256-entry tables. Each processBlock call then applies
 * them to the base's input buffer.
 */
package SelneNor;

class BlockTransformStream extends CipherEngineBase
{
  // An 18-entry subkey array and four 256-entry substitution tables.
  private int[] keyState = new int[18];
  private int[] tableOne = new int[256];
  private int[] tableTwo = new int[256];
  private int[] tableThree = new int[256];
  private int[] tableFour = new int[256];

  BlockTransformStream(byte[] key, byte[] iv, int mode, int padding)
  {
    super(iv, 8, 8, mode, padding);
    CipherTables.expandKey(key, this.keyState, this.tableOne, this.tableTwo, this.tableThree, this.tableFour);
    this.ready = true;
    this.done = true;
  }

  @Override
  protected void processBlock()
    throws Exception
  {
    CipherTables.processBlock(this.inputBuffer, this.keyState, 
      this.tableOne, this.tableTwo, this.tableThree, this.tableFour);
  }
}
