package SelneNor;

import java.math.BigInteger;

class SrpParameters extends KeyPairData
{

  public SrpParameters(ByteCompressor _N, ByteCompressor _g, String password)
  {
    try
    {
      exponent = new BigInteger(1, _N.readBytes());
      modulus = new BigInteger(1, _N.readBytes());

      privateExponent = new BigInteger(1, _g.readBytes());
      primeP = new BigInteger(1, _g.readBytes());
      primeQ = new BigInteger(1, _g.readBytes());
      coefficient = new BigInteger(1, _g.readBytes());
    }
    catch (Exception ex)
    {
      // if there's a problem, converting the strings into the byte arrays,
      // its most likely due to an incorrect password
      throw new EncodingException(280, "Error decoding key: password was incorrect.");
    }

    init(password);
  }

}
