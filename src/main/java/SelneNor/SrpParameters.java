package SelneNor;

import java.math.BigInteger;

class SrpParameters extends RsaKeyBase
{

  public SrpParameters(ByteCompressor _N, ByteCompressor _g, String password)
  {
    try
    {
      // Values are read in a fixed order, two from _N and then four from _g. Changing the order
      // would put values in the wrong fields.
      publicExponent = new BigInteger(1, _N.readBytes());
      modulus = new BigInteger(1, _N.readBytes());

      privateExponent = new BigInteger(1, _g.readBytes());
      prime1 = new BigInteger(1, _g.readBytes());
      prime2 = new BigInteger(1, _g.readBytes());
      coefficient = new BigInteger(1, _g.readBytes());
    }
    catch (Exception ex)
    {
      // if there's a problem, converting the strings into the byte arrays,
      // its most likely due to an incorrect password
      throw new EncodingException(280, "Error decoding key: password was incorrect.");
    }

    // Keys are loaded only after all six numbers have decoded.
    loadKeys(password);
  }

}
