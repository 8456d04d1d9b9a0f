/*
 * Holds elliptic curve key material as a parameter spec, a public point and a private scalar.
 * Subclasses fill these fields and then call generateKeys to build the Java keys through an EC
 * KeyFactory. Static helpers convert between curve names, OIDs and parameter specs, and look up a
 * curve index from a spec. They also encode and decode points in uncompressed form: a byte of 4
 * followed by the X and Y coordinates at a fixed width.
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

abstract class EcKeyBase extends KeyBase
{
	protected ECPoint publicPoint = null;
	protected BigInteger privateValue = null;
	protected ECParameterSpec paramSpec = null;

	protected EcKeyBase()
	{
		keyType = 3;
	}

	/**
	 * Requires paramSpec plus at least one of publicPoint and privateValue. Only the keys whose
	 * values are present are built, and any failure in the factory is reported as a single
	 * EncodingException.
	 */
	protected void generateKeys(String provider)
	throws EncodingException
	{
		if (paramSpec == null)
		{
			throw new EncodingException(280, "EC key data contained no EC parameter.");
		}
		else if (publicPoint == null && privateValue == null)
		{
			throw new EncodingException(280, "EC key data contained no public or private values.");
		}

		try
		{
			KeyFactory keyf = getKeyFactory("EC", provider);

			if (publicPoint != null)
			{
				publicKey = keyf.generatePublic(new ECPublicKeySpec(publicPoint, paramSpec));
			}

			if (privateValue != null)
			{
				privateKey = keyf.generatePrivate(new ECPrivateKeySpec(privateValue, paramSpec));
			}
		}
		catch (Exception ex)
		{
			throw new EncodingException(280, "Could not validate EC key data.");
		}
	}

	/**
	 * Returns the bit length of the private scalar, else of the public X coordinate, else 0.
	 * Leading zero bits are not counted, so for example a scalar below 2^255 reports 255 even on a
	 * 256-bit curve.
	 */
	@Override
	public int getKeySize()
	{
		if (privateValue != null)
		{
			return privateValue.bitLength();
		}
		else if (publicPoint != null)
		{
			return publicPoint.getAffineX().bitLength();
		}
		else
		{
			return 0;
		}
	}

	public static byte[] encodeCoordinates(byte[] x, byte[] y, int curveId)
	{
		ByteWriter sw = new ByteWriter();

		sw.writeByte((byte)4);
		sw.write(EcdsaSigner.trimToLength(x, EcdsaSigner.coordinateSize(curveId)));
		sw.write(EcdsaSigner.trimToLength(y, EcdsaSigner.coordinateSize(curveId)));

		return sw.toByteArray();
	}

	protected static ECPoint decodePoint(byte[] data, String oid)
	{
		if (data == null)
		{
			return null;
		}

		byte[] point = RandomSource.normalize(data);

		int id = EcdsaSigner.curveIndexFromOid(oid);
		int coordSize = EcdsaSigner.coordinateSize(id);

		// A negative size means the OID matched no known curve.
		if (coordSize < 0)
		{
			throw new EncodingException(280, "Error decoding key: unknown curve information.");
		}

		// verify uncompressed format
		if (point[0] != 4 || point.length != 1 + (coordSize * 2))
		{
			throw new EncodingException(280, "Error decoding key: invalid EC public key.");
		}

		// With a coordinate size of 32, the input must be 65 bytes long. X is read from bytes 1 to
		// 32 and Y from bytes 33 to 64, both as unsigned values.
		return new ECPoint(
				new BigInteger(1, StringUtils2.copyRange(point, 1, coordSize)),
				new BigInteger(1, StringUtils2.copyRange(point, coordSize + 1, coordSize)));
	}

	protected static ECParameterSpec curveSpec(String oid)
	{
		CurveParameters curve = null;

		curve = EcdsaSigner.curveParameters(EcdsaSigner.curveIndexFromOid(oid));

		if (curve == null)
		{
			throw new EncodingException(280, "Error decoding key: unsupported EC curve.");
		}

		EllipticCurve ec = new EllipticCurve(
				new ECFieldFp(new BigInteger(1, curve.prime)),
				new BigInteger(1, curve.coefA),
				new BigInteger(1, curve.coefB),
				curve.seed);

		// The cofactor is fixed at 1, and all curve numbers are read as unsigned big-endian
		// values.
		return new ECParameterSpec(ec,
				new ECPoint(
						new BigInteger(1, curve.generatorX),
						new BigInteger(1, curve.generatorY)),
						new BigInteger(1, curve.order),
						1);
	}

	/**
	 * Maps the three NIST curve names, ignoring case, to their OIDs. Any other name, or null,
	 * gives null.
	 */
	protected static String curveOid(String name)
	{
		if (name == null)
		{
			return null;
		}

		String oid = null;

		if (name.equalsIgnoreCase("nistp256"))
		{
			oid = "1.2.840.10045.3.1.7";
		}
		else if (name.equalsIgnoreCase("nistp384"))
		{
			oid = "1.3.132.0.34";
		}
		else if (name.equalsIgnoreCase("nistp521"))
		{
			oid = "1.3.132.0.35";
		}

		return oid;
	}

	public static int curveId(ECParameterSpec curve)
	{
		int result = -1;

		if (curve == null)
		{
			return -1;
		}

		// The cast requires a curve over a prime field.
		ECFieldFp fp = (ECFieldFp)curve.getCurve().getField();

		result = EcdsaSigner.curveType(new CurveParameters(toBytes(fp.getP()), toBytes(curve.getCurve().getA()),
				toBytes(curve.getCurve().getB()), toBytes(curve.getGenerator().getAffineX()),
				toBytes(curve.getGenerator().getAffineY()), toBytes(curve.getOrder()), curve.getCurve().getSeed(), ""));

		return result;
	}

	protected static byte[] toBytes(BigInteger i)
	{
		if (i == null)
		{
			return null;
		}

		return i.toByteArray();
	}
}
