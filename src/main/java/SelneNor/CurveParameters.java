package SelneNor;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.spec.ECFieldFp;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;

/**
 * The domain parameters of an elliptic curve over a prime field, as unsigned big-endian bytes:
 * the prime, the coefficients a and b, the generator point, its order and the seed. The NIST
 * curves P-256, P-384 and P-521 are taken from the platform's named curves.
 */
class CurveParameters
{
  public static final CurveParameters P256 = named("secp256r1", "nistp256");
  public static final CurveParameters P384 = named("secp384r1", "nistp384");
  public static final CurveParameters P521 = named("secp521r1", "nistp521");

  public final byte[] prime;
  public final byte[] coefA;
  public final byte[] coefB;
  public final byte[] generatorX;
  public final byte[] generatorY;
  public final byte[] order;
  public final byte[] seed;
  public final String name;

  public CurveParameters(byte[] prime, byte[] coefA, byte[] coefB, byte[] generatorX, byte[] generatorY,
      byte[] order, byte[] seed, String name)
  {
    this.prime = prime;
    this.coefA = coefA;
    this.coefB = coefB;
    this.generatorX = generatorX;
    this.generatorY = generatorY;
    this.order = order;
    this.seed = seed;
    this.name = name;
  }

  private static CurveParameters named(String stdName, String name)
  {
    try {
      AlgorithmParameters params = AlgorithmParameters.getInstance("EC");
      params.init(new ECGenParameterSpec(stdName));
      ECParameterSpec spec = params.getParameterSpec(ECParameterSpec.class);
      return new CurveParameters(bytes(((ECFieldFp) spec.getCurve().getField()).getP()), bytes(spec.getCurve().getA()),
          bytes(spec.getCurve().getB()), bytes(spec.getGenerator().getAffineX()), bytes(spec.getGenerator().getAffineY()),
          bytes(spec.getOrder()), spec.getCurve().getSeed(), name);
    } catch (Exception e) {
      throw new IllegalStateException("Elliptic curve " + stdName + " is not available: " + e.getMessage(), e);
    }
  }

  private static byte[] bytes(BigInteger value)
  {
    byte[] b = value.toByteArray();
    if (b.length > 1 && b[0] == 0) {
      byte[] t = new byte[b.length - 1];
      System.arraycopy(b, 1, t, 0, t.length);
      return t;
    }
    return b;
  }
}
