package SelneNor;

/** SHA3-512 (FIPS 202) on the sponge of SettingsBase: 512 bits, rate 72 bytes. */
public class Sha3_512Digest extends SettingsBase {

  public Sha3_512Digest() {
    digestBits = 512;
    rateBytes = 72;

    try {
      initialize();

    } catch (Exception ignore) {
    }
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    Sha3_512Digest copy = new Sha3_512Digest();
    copyTo(copy);

    return copy;
  }
}
