/*
 * Holds elliptic-curve key material as a public point, a private scalar and curve parameters, and
 * turns it into Java security keys. Subclasses fill the protected fields, which decodePoint and
 * specFromCurveName can supply, and then call buildKeys, which needs the curve and at least one of
 * the two values. Static helpers convert between uncompressed point bytes, three NIST prime-curve
 * names and their OIDs, and map a parameter spec back to a curve id.
 */
package SelneNor;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.spec.ECFieldFp;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.EllipticCurve;

@SuppressWarnings({ "rawtypes", "static-access" })
abstract class EcKeyData extends KeyBase {
  protected ECPoint publicPoint = null;
  protected BigInteger privateValue = null;
  protected ECParameterSpec curveSpec = null;

  protected EcKeyData() {
    this.keyType = 3;
  }

  protected void buildKeys(String provider) throws EncodingException {
    if (this.curveSpec == null) {
      throw new EncodingException(280, "EC key data contained no EC parameter.");
    }
    if ((this.publicPoint == null) && (this.privateValue == null)) {
      throw new EncodingException(280, "EC key data contained no public or private values.");
    }
    try {
      // Each key is built only when its value is present. Any failure is reported as
      // EncodingException 280 with a fixed message.
      KeyFactory keyFactory = getKeyFactory("EC", provider);
      if (this.publicPoint != null) {
        this.publicKey = keyFactory.generatePublic(new ECPublicKeySpec(this.publicPoint, this.curveSpec));
      }
      if (this.privateValue != null) {
        this.privateKey = keyFactory.generatePrivate(new ECPrivateKeySpec(this.privateValue, this.curveSpec));
      }
    }
    catch (Exception e) {
      throw new EncodingException(280, "Could not validate EC key data.");
    }
  }

  @Override
  public int getKeySize() {
    // Returns the bit length of the private scalar, else of the public X coordinate, else 0.
    // Leading zero bits are not counted, so a key can report fewer bits than its curve size.
    if (this.privateValue != null) {
      return this.privateValue.bitLength();
    }
    if (this.publicPoint != null) {
      return this.publicPoint.getAffineX().bitLength();
    }
    return 0;
  }

  public static byte[] encodePoint(byte[] x, byte[] y, int curveId) {
    // Uncompressed form: one 0x04 byte, then X and Y, each fitted to the curve's coordinate size n
    // by trimToLength, for 2n + 1 bytes in all.
    Accumulator accumulator = new Accumulator();
    accumulator.appendByte((byte) 4);
    accumulator.appendBytes(EcdsaSigner.trimToLength(x, EcdsaSigner.coordinateSize(curveId)));
    accumulator.appendBytes(EcdsaSigner.trimToLength(y, EcdsaSigner.coordinateSize(curveId)));
    return accumulator.toByteArray();
  }

  protected static ECPoint decodePoint(byte[] encoded, String curveName) {
    if (encoded == null) {
      return null;
    }
    // The input goes through RandomSource.decode before any check, and the curve is looked up
    // using the given string as its OID.
    encoded = RandomSource.decode(encoded);
    int i = -1;
    int size = EcdsaSigner.coordinateSize(EcdsaSigner.curveIndexFromOid(curveName));
    if (size < 0) {
      throw new EncodingException(280, "Error decoding key: unknown curve information.");
    }
    // uncompressed point: 0x04 || X || Y
    if ((encoded[0] != 4) || (encoded.length != 2 * size + 1)) {
      throw new EncodingException(280, "Error decoding key: invalid EC public key.");
    }
    // With n = 32 the input must be 65 bytes long: X comes from bytes 1 to 32 and Y from bytes 33
    // to 64, both read as unsigned values.
    return new ECPoint(new BigInteger(1, StringUtils2.copyRange(encoded, 1, size)), new BigInteger(1, StringUtils2.copyRange(encoded,
        size + 1, size)));
  }

  @SuppressWarnings("deprecation")
  protected static ECParameterSpec specFromCurveName(String curveName) {
    Object params = null;
    CurveParameters curve = EcdsaSigner.curveParameters(EcdsaSigner.curveIndexFromOid(curveName));
    if (curve == null) {
      throw new EncodingException(280, "Error decoding key: unsupported EC curve.");
    }
    // Builds a prime-field curve from the table's values, each read as unsigned. The returned spec
    // always has cofactor 1.
    EllipticCurve ellipticCurve = new EllipticCurve(new ECFieldFp(new BigInteger(1, curve.prime)),
        new BigInteger(1, curve.coefA), new BigInteger(1, curve.coefB), curve.seed);
    return new ECParameterSpec(ellipticCurve, new ECPoint(new BigInteger(1, curve.generatorX), new BigInteger(1,
        curve.generatorY)), new BigInteger(1, curve.order), 1);
  }

  protected static String curveNameToOid(String name) {
    if (name == null) {
      return null;
    }
    String str = null;
    // Names are matched case-insensitively and any other name gives null; the reverse lookup below
    // likewise returns null for an unknown OID.
    if (name.equalsIgnoreCase("nistp256")) {
      str = "1.2.840.10045.3.1.7";
    } else if (name.equalsIgnoreCase("nistp384")) {
      str = "1.3.132.0.34";
    } else if (name.equalsIgnoreCase("nistp521")) {
      str = "1.3.132.0.35";
    }
    return str;
  }

  protected static String oidToCurveName(String oid) {
    if (oid == null) {
      return null;
    }
    String str = null;
    if (oid.equalsIgnoreCase("1.2.840.10045.3.1.7")) {
      str = "nistp256";
    } else if (oid.equalsIgnoreCase("1.3.132.0.34")) {
      str = "nistp384";
    } else if (oid.equalsIgnoreCase("1.3.132.0.35")) {
      str = "nistp521";
    }
    return str;
  }

  public static int curveId(ECParameterSpec spec) {
    if (spec == null) {
      return -1;
    }
    // The cast requires a prime-field curve. The spec is rebuilt as CurveParameters with an empty
    // name and passed to EcdsaSigner.curveType to get the id.
    ECFieldFp field = (ECFieldFp) spec.getCurve().getField();
    return EcdsaSigner.curveType(new CurveParameters(toUnsignedBytes(field.getP()), toUnsignedBytes(spec.getCurve().getA()),
        toUnsignedBytes(spec.getCurve().getB()), toUnsignedBytes(spec.getGenerator()
            .getAffineX()), toUnsignedBytes(spec.getGenerator().getAffineY()),
        toUnsignedBytes(spec.getOrder()), spec.getCurve().getSeed(), ""));
  }

  protected static byte[] toUnsignedBytes(BigInteger value) {
    if (value == null) {
      return null;
    }
    // BigInteger.toByteArray gives big-endian two's-complement bytes, with an extra leading zero
    // byte when the value's top bit is set.
    return value.toByteArray();
  }
}
