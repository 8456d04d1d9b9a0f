package SelneNor;

/**
 * The ElGamal algorithm: key sizes from 384 to 16384 bits in steps of 8, 1024 by default.
 */
public class ElGamalAlgorithm extends AsymmetricAlgorithm
{
  public ElGamalAlgorithm()
  {
    parameters = new KeySizeRange[] {new KeySizeRange(384, 16384, 8)};
    keySize = 1024;
  }

  @Override
  public String getAlgorithm()
  {
    return "ElGamal";
  }

  @Override
  public String getEncoding()
  {
    return "ElGamal";
  }
}
