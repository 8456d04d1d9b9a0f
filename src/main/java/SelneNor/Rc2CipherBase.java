/*
 * Abstract RC2 cipher that passes every setting unchanged to CipherBase.
 */
package SelneNor;

abstract class Rc2CipherBase extends CipherBase
{
  protected Rc2CipherBase(byte[] iv, int blockSize, int outputSize, int mode, int padding)
  {
    super(iv, blockSize, outputSize, mode, padding);
  }
}
