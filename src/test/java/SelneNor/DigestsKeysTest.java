package SelneNor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.ECGenParameterSpec;
import java.util.Arrays;
import org.junit.jupiter.api.Test;

/** Digests, HMACs, key derivation, signatures and key decoding (known-answer vectors). */
class DigestsKeysTest {
  private static final byte[] ABC = bytes("abc");

  private static byte[] bytes(String s) {
    return s.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
  }

  private static String hex(byte[] b) {
    StringBuilder s = new StringBuilder();
    for (byte x : b)
      s.append(String.format("%02x", x));
    return s.toString();
  }

  private static byte[] unhex(String h) {
    byte[] b = new byte[h.length() / 2];
    for (int i = 0; i < b.length; i++)
      b[i] = (byte) Integer.parseInt(h.substring(2 * i, 2 * i + 2), 16);
    return b;
  }

  @Test
  void hashAlgorithmsGiveFipsAndRfcValues() throws Exception {
    String[][] vectors = {
      {"sha1", "a9993e364706816aba3e25717850c26c9cd0d89d"},
      {"md5", "900150983cd24fb0d6963f7d28e17f72"},
      {"md4", "a448017aaf21d8525fc10ae87aa6729d"},
      {"sha224", "23097d223405d8228642a477bda255b32aadbce4bda0b3f7e36c9da7"},
      {"sha256", "ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad"},
      {"sha384", "cb00753f45a35e8bb5a03d699ac65007272c32ab0eded1631a8b605a43ff5bed8086072ba1e7cc2358baeca134c825a7"},
      {"sha512", "ddaf35a193617abacc417349ae20413112e6fa4e89a97ea20a9eeee64b55d39a2192992a274fc1a836ba3c23a3feebbd"
          + "454d4423643ce80e2a9ac94fa54ca49f"},
      {"sha512/224", "4634270f707b6a54daae7530460842e20e37ed265ceee9a43e8924aa"},
      {"sha512/256", "53048e2681941ef99b2e29b76b4c7dabe4c2d0c634fc6d46e0e2f13107e7af23"},
      {"ripemd160", "8eb208f7e05d987a9b044a8e98c6b087f15a0bfc"},
      {"sha3-224", "e642824c3f8cf24ad09234ee7d3c766fc9a3a5168d0c94ad73b46fdf"},
      {"sha3_512", "b751850b1a57168a5693cd924b6b096e08f621827444f70d884f5d0240d2712e10e116e9192af3c91a7ec57647e3934057340b4cf408d5a56592f8274eec53f0"},
      {"md5sha1", "900150983cd24fb0d6963f7d28e17f72a9993e364706816aba3e25717850c26c9cd0d89d"}};
    CryptoProvider provider = new DefaultCryptoProvider();
    for (String[] v : vectors) {
      Digest d = provider.getHashAlgorithm(v[0]);
      assertEquals(v[1], hex(d.digest(ABC)), v[0]);
      assertEquals(v[1].length() * 4, d.getBufferedCount(), v[0]);
    }
    byte[] million = new byte[1000000];
    Arrays.fill(million, (byte) 'a');
    assertEquals("34aa973cd4c4daa4f61eeb2bdbad27316534016f", hex(new SHA1Digest().digest(million)));
    assertEquals("9d0e1809716474cb086e834e310a4a1ced149e9c00f248527972cec5704c2a5b07b8b3dc38ecc4ebae97ddd87f3d8985",
        hex(new Sha384Digest().digest(million)));
    assertEquals(hex(new CompositeHash().digest(ABC)), hex(new CombinedDigest().digest(ABC)));
    assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", hex(Digest.getDefault().digest(ABC)));
    assertThrows(OAuthException.class, () -> Digest.create("SHA9"));
    assertThrows(OAuthException.class, () -> provider.getHashAlgorithm("whirlpool"));
  }

  @Test
  void keyedHashesGiveRfcValues() throws Exception {
    // RFC 2202, RFC 4231 and RFC 2286, test case 2
    String[][] vectors = {
      {"hmacsha1", "effcdf6ae5eb2fa2d27416d5f184df9c259a7c79"},
      {"hmacmd5", "750c783e6ab0b503eaa86e310a5db738"},
      {"hmacsha224", "a30e01098bc6dbbf45690f3a7e9e6d0f8bbea2a39e6148008fd05e44"},
      {"hmacsha256", "5bdcc146bf60754e6a042426089575c75a003f089d2739839dec58b964ec3843"},
      {"hmacsha384", "af45d2e376484031617f78d2b58a6b1b9c7ef464f5a01b47e42ec3736322445e8e2240ca5e69e2c78b3239ecfab21649"},
      {"hmacsha512", "164b7a7bfcf819e2e395fbe73b56e0a387bd64222e831fd610270cd7ea2505549758bf75c05a994a6d034f65f8f0e6fd"
          + "caeab1a34d4a6b4b636e070a38bce737"},
      {"hmacripemd160", "dda6c0213a485a9e24f4742064a7f033b43c4069"}};
    CryptoProvider provider = new DefaultCryptoProvider();
    for (String[] v : vectors) {
      KeyedHashAlgorithmBase mac = provider.getKeyedHashAlgorithm(v[0]);
      mac.setKey(bytes("Jefe"));
      assertEquals(v[1], hex(mac.digest(bytes("what do ya want for nothing?"))), v[0]);
      assertEquals(v[1], hex(mac.digest(bytes("what do ya want for nothing?"))), v[0] + " again");
    }
    // RFC 4231 case 6: a key longer than the block is hashed first
    byte[] longKey = new byte[131];
    Arrays.fill(longKey, (byte) 0xaa);
    assertEquals("80b24263c7c1a3ebb71493c1dd7be8b49b46d1f41b4aeec1121b013783f8f3526b56d037e05f2598bd0fd2215d6a1e52"
        + "95e64f73f63f0aec8b915a985d786598",
        hex(new Sha512Mac(longKey).digest(bytes("Test Using Larger Than Block-Size Key - Hash Key First"))));
    assertArrayEquals(longKey, new Sha512Mac(longKey).getKey());
    assertThrows(OAuthException.class, () -> provider.getKeyedHashAlgorithm("hmacsha999"));
  }

  @Test
  void keyDerivationsGiveKnownValues() throws Exception {
    // PKCS #12 key material (id 1), SHA-1, one iteration
    KeyDeriver pkcs12 = new KeyDeriver();
    pkcs12.setDigestAlgorithm("SHA1");
    pkcs12.setPassword("smeg");
    pkcs12.setSalt(unhex("0a58cf64530d823f"));
    assertEquals("8aaae6297b6cb04642ab5b077851284eb7128f1a2a7fbca3", hex(pkcs12.deriveKeyFill1(1, 24)));
    // OpenSSL EVP_BytesToKey with MD5 (openssl enc -aes-128-cbc -md md5 -S 0102030405060708 -pass pass:secret -P)
    PasswordKeyDerivation evp = new PasswordKeyDerivation();
    evp.setPassword("secret");
    evp.setSalt(unhex("0102030405060708"));
    byte[] key = new byte[16];
    byte[] iv = new byte[16];
    evp.deriveKeys(key, iv);
    assertEquals("c9e5a1bd216dbe1317e230cef48f38ee", hex(key));
    assertEquals("7f0e17ad64022144bccec4a1aa2879ab", hex(iv));
    // MGF1 with SHA-1
    SeedKeyDerivation mgf1 = new SeedKeyDerivation();
    assertEquals("bc0c655e016bc2931d85a2e675181adcef7f581f76df2739da74faac41627be2f7f415c89e983fd0ce80ced9878641cb4876",
        hex(mgf1.deriveBytes(bytes("bar"), 50)));
    assertThrows(NullArgumentException.class, () -> mgf1.deriveBytes(null, 5));
    assertThrows(IndexOutOfBoundsException.class, () -> mgf1.deriveBytes(ABC, -1));
  }

  @Test
  void signaturesSignAndVerify() throws Exception {
    for (String name : new String[] {"RSA", "DSA"}) {
      SignatureAlgorithm signer = (SignatureAlgorithm) AsymmetricAlgorithm.getInstance(name);
      byte[] signature = signer.sign(ABC);
      SignatureAlgorithm verifier = (SignatureAlgorithm) new DefaultCryptoProvider().getAsymmetricAlgorithm(name);
      verifier.setKey(signer.getKey(true));
      assertTrue(verifier.verify(ABC, signature), name);
      assertFalse(verifier.verify(bytes("abd"), signature), name);
      assertThrows(OAuthException.class, () -> verifier.sign(ABC), name + " without private key");
    }
    assertThrows(OAuthException.class, () -> SignatureAlgorithm.getInstance("RSA"));
    assertThrows(OAuthException.class, () -> AsymmetricAlgorithm.getInstance("DSA").setKeySize(100));

    KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
    generator.initialize(new ECGenParameterSpec("secp384r1"));
    KeyPair pair = generator.generateKeyPair();
    ECPublicKey pub = (ECPublicKey) pair.getPublic();
    ByteArrayHolder params = new ByteArrayHolder();
    params.publicX = pub.getW().getAffineX().toByteArray();
    params.publicY = pub.getW().getAffineY().toByteArray();
    params.privateKey = ((ECPrivateKey) pair.getPrivate()).getS().toByteArray();
    EcdsaSigner ecdsa = new EcdsaSigner();
    assertThrows(OAuthException.class, () -> ecdsa.sign(new byte[48]));
    ecdsa.setParameters(params);
    byte[] signature = ecdsa.signHash(ABC, "SHA384");
    Signature jdk = Signature.getInstance("SHA384withECDSAinP1363Format");
    jdk.initVerify(pub);
    jdk.update(ABC);
    assertTrue(jdk.verify(signature));
    assertTrue(ecdsa.verify(new DefaultCryptoProvider().getHashAlgorithm("sha384").digest(ABC), signature));
    assertFalse(ecdsa.verify(new byte[48], signature));
  }

  @Test
  void keyDecodersBuildPlatformKeys() throws Exception {
    KeyPairGenerator rsaGen = KeyPairGenerator.getInstance("RSA");
    rsaGen.initialize(1024);
    KeyPair rsa = rsaGen.generateKeyPair();
    RSAPrivateCrtKey crt = (RSAPrivateCrtKey) rsa.getPrivate();
    KeyParams numbers = new KeyParams();
    numbers.modulus = crt.getModulus().toByteArray();
    numbers.publicExponent = crt.getPublicExponent().toByteArray();
    numbers.privateExponent = crt.getPrivateExponent().toByteArray();
    numbers.prime1 = crt.getPrimeP().toByteArray();
    numbers.prime2 = crt.getPrimeQ().toByteArray();
    PkcsKeyLoader rsaKey = new PkcsKeyLoader(numbers, null);
    assertEquals(rsa.getPublic(), rsaKey.getPublicKey());
    assertEquals(crt, rsaKey.getPrivateKey());
    assertEquals(1024, rsaKey.getKeySize());
    assertThrows(EncodingException.class, () -> new PkcsKeyLoader(new KeyParams(), null));
    // an SSH RSA key: e and n, then d, p, q and the CRT coefficient
    ByteCompressor sshRsa = new ByteCompressor();
    for (java.math.BigInteger v : new java.math.BigInteger[] { crt.getPublicExponent(), crt.getModulus(), crt.getPrivateExponent(), crt.getPrimeP(), crt.getPrimeQ(), crt.getCrtCoefficient() })
      sshRsa.writeBytes(v.toByteArray());
    RsaKeyReader sshRsaKey = new RsaKeyReader(new ByteCompressor(sshRsa.toByteArray()), null);
    assertEquals(rsa.getPublic(), sshRsaKey.getPublicKey());
    assertEquals(crt, sshRsaKey.getPrivateKey());

    KeyPairGenerator dsaGen = KeyPairGenerator.getInstance("DSA");
    dsaGen.initialize(1024);
    KeyPair dsa = dsaGen.generateKeyPair();
    DSAPrivateKey x = (DSAPrivateKey) dsa.getPrivate();
    ByteCompressor blob = new ByteCompressor();
    blob.writeInt(0);
    blob.writeInt(0);
    blob.writeBytes(x.getParams().getP().toByteArray());
    blob.writeBytes(x.getParams().getG().toByteArray());
    blob.writeBytes(x.getParams().getQ().toByteArray());
    blob.writeBytes(((DSAPublicKey) dsa.getPublic()).getY().toByteArray());
    blob.writeBytes(x.getX().toByteArray());
    EncryptedPrivateKey dsaKey = new EncryptedPrivateKey(blob.toByteArray(), null);
    assertEquals(dsa.getPublic(), dsaKey.getPublicKey());
    assertEquals(x, dsaKey.getPrivateKey());

    KeyPairGenerator ecGen = KeyPairGenerator.getInstance("EC");
    ecGen.initialize(new ECGenParameterSpec("secp256r1"));
    ECPublicKey ec = (ECPublicKey) ecGen.generateKeyPair().getPublic();
    ByteCompressor ssh = new ByteCompressor();
    EcdsaKeyCodec.writePublicKey(ec, ssh);
    ByteCompressor reader = new ByteCompressor(ssh.toByteArray());
    assertEquals("ecdsa-sha2-nistp256", reader.readString());
    EcdsaKeyCodec ecKey = new EcdsaKeyCodec(reader, null);
    assertEquals(ec, ecKey.getPublicKey());
  }

  @Test
  void providerSymmetricAlgorithmsEncryptAndDecrypt() throws Exception {
    CryptoProvider provider = new DefaultCryptoProvider();
    QbSessionBase twofish = provider.getSymmetricAlgorithm("twofish");
    twofish.setMode(2);
    twofish.setPadding(1);
    byte[] key = unhex("0123456789abcdeffedcba987654321000112233445566778899aabbccddeeff");
    assertEquals("37527be0052334b89f0cfccae87cfa20", hex(twofish.createEncryptor(key, new byte[16]).doFinal(new byte[16], 0, 16)));
    QbSessionBase des = provider.getSymmetricAlgorithm("des");
    des.setMode(2);
    des.setPadding(1);
    assertEquals("85e813540f0ab405",
        hex(des.createEncryptor(unhex("133457799bbcdff1"), new byte[8]).doFinal(unhex("0123456789abcdef"), 0, 8)));
    QbSessionBase blowfish = provider.getSymmetricAlgorithm("blowfish");
    blowfish.setMode(2);
    blowfish.setPadding(1);
    assertEquals("0000000000000000",
        hex(blowfish.createDecryptor(new byte[8], new byte[8]).doFinal(unhex("4ef997456198dd78"), 0, 8)));

    byte[] text = bytes("The quick brown fox jumps over the lazy dog");
    for (String name : new String[] {"twofish", "des", "blowfish", "cast5"}) {
      QbSessionBase cipher = provider.getSymmetricAlgorithm(name);
      byte[] k = cipher.getKey();
      byte[] iv = cipher.getIv();
      byte[] sealed = cipher.createEncryptor(k, iv).doFinal(text, 0, text.length);
      assertArrayEquals(text, cipher.createDecryptor(k, iv).doFinal(sealed, 0, sealed.length), name);
    }
  }
}
