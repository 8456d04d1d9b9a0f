package SelneNor;

public class BlockCipherSpec extends CipherSpecBase {
  public BlockCipherSpec() {
    super();
    encryptBlockSpecs = new BlockSpec[] {
        new BlockSpec(128, 128, 0)};
    decryptBlockSpecs = new BlockSpec[] {
        new BlockSpec(64, 64, 0)};
    blockBits = 64;
    ivBits = 64;
    keyBits = 128;

    modeOne = 1;
    modeTwo = 1;
  }

  @Override
  public CipherTransform createEncryptor(byte[] key, byte[] iv) throws
      DigestException2 {
    return new BlockEncryptor(key, iv, modeOne, modeTwo);
  }

  @Override
  public CipherTransform createDecryptor(byte[] key, byte[] iv) throws
      DigestException2 {
    return new BlockDecryptor(key, iv, modeOne, modeTwo);
  }

  @Override
  public void generateKey() throws DigestException2 {
    setKey(DigestUtil.randomBytes(keyBits / 8));
  }

  @Override
  public void generateIv() throws DigestException2 {
    setIv(DigestUtil.randomBytes(ivBits / 8));
  }

  @Override
  public void setKey(byte[] key) throws DigestException2 {
    super.setKey(key);
  }
}
