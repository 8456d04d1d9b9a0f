/*
 * Holds an elliptic-curve public point and an optional private key, and signs or verifies hash
 * values with ECDSA through the standard Java security API. setParameters must run first: it
 * copies the coordinates and key, and sign and verify refuse to work while the coordinates are
 * unset. Each operation picks its curve in curveSpec from the coordinate byte length, then looks
 * it up by object identifier via oidForCurve. Static helpers map among curve indexes 0, 1 and 2,
 * CurveParameters, identifiers and coordinate sizes, with -1 or "" for an unknown curve.
 */
package SelneNor;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.ECPublicKeySpec;

public class EcdsaSigner extends AsymmetricAlgorithm
{
	public static String HASH_ALGORITHM = "HASH";
	public static String HMAC_ALGORITHM = "HMAC";
	public static String TLS_PRF_ALGORITHM = "TLS_PRF";
	public static int CURVE_INDEX_0 = 0;
	public static int CURVE_INDEX_1 = 1;
	public static int CURVE_INDEX_2 = 2;
    
	public static int CURVE_INDEX_3 = 3;
	public static int CURVE_INDEX_4 = 4;
	public static int CURVE_INDEX_5 = 5;

	private static String CURVE_P256 = "ECDSA_P256";
	private static String CURVE_P384 = "ECDSA_P384";
	private static String CURVE_P521 = "ECDSA_P521";

	private static String KEY_STORAGE_PROVIDER = "Microsoft Software Key Storage Provider";

	private static int keyStorageFlags = 2;

	private byte[] privateKey = null;
	private byte[] publicX = null;
	private byte[] publicY = null;
	private int iterations = 0;

	/**
	 * Index 0, 1 or 2 gives P256, P384 or P521; any other index gives null.
	 */
	public static CurveParameters curveParameters(int index)
	{
		CurveParameters domain = null;

		if (index == 0) domain = CurveParameters.P256;
		else if (index == 1) domain = CurveParameters.P384;
		else if (index == 2) domain = CurveParameters.P521;

		return domain;
	}

	/**
	 * Compares the prime, both coefficients, the generator and the order against each known curve
	 * in turn. It returns 0, 1 or 2 for the first full match and -1 otherwise; a single differing
	 * field rules a curve out even when the prime agrees.
	 */
	public static int curveType(CurveParameters params)
	{
		boolean pequ = false;
		if (equalBytes(params.prime, CurveParameters.P256.prime)) pequ = true;
		if ((pequ) && (!equalBytes(params.coefA, CurveParameters.P256.coefA))) pequ = false;
		if ((pequ) && (!equalBytes(params.coefB, CurveParameters.P256.coefB))) pequ = false;
		if ((pequ) && (!equalBytes(params.generatorX, CurveParameters.P256.generatorX))) pequ = false;
		if ((pequ) && (!equalBytes(params.generatorY, CurveParameters.P256.generatorY))) pequ = false;
		if ((pequ) && (!equalBytes(params.order, CurveParameters.P256.order))) pequ = false;

		if (pequ)
		{
			return 0;
		}

		boolean p384 = false;
		if (equalBytes(params.prime, CurveParameters.P384.prime)) p384 = true;
		if ((p384) && (!equalBytes(params.coefA, CurveParameters.P384.coefA))) p384 = false;
		if ((p384) && (!equalBytes(params.coefB, CurveParameters.P384.coefB))) p384 = false;
		if ((p384) && (!equalBytes(params.generatorX, CurveParameters.P384.generatorX))) p384 = false;
		if ((p384) && (!equalBytes(params.generatorY, CurveParameters.P384.generatorY))) p384 = false;
		if ((p384) && (!equalBytes(params.order, CurveParameters.P384.order))) p384 = false;

		if (p384) {
			return 1;
		}

		boolean p521 = false;
		if (equalBytes(params.prime, CurveParameters.P521.prime)) p521 = true;
		if ((p521) && (!equalBytes(params.coefA, CurveParameters.P521.coefA))) p521 = false;
		if ((p521) && (!equalBytes(params.coefB, CurveParameters.P521.coefB))) p521 = false;
		if ((p521) && (!equalBytes(params.generatorX, CurveParameters.P521.generatorX))) p521 = false;
		if ((p521) && (!equalBytes(params.generatorY, CurveParameters.P521.generatorY))) p521 = false;
		if ((p521) && (!equalBytes(params.order, CurveParameters.P521.order))) p521 = false;

		if (p521) {
			return 2;
		}
		return -1;
	}

	/**
	 * The same reference, including two nulls, counts as equal, and exactly one null as unequal.
	 * Otherwise leading zero bytes are ignored, so {0, 5} equals {5}.
	 */
	private static boolean equalBytes(byte[] a, byte[] b)
	{
		if (a == b) return true;

		if ((a == null) || (b == null)) return false;

		byte[] a0 = RandomSource.trimLeadingZeros(a);
		byte[] b0 = RandomSource.trimLeadingZeros(b);

		return Accumulator.equal(a0, b0);
	}

	/**
	 * Inverse of oidForCurve: the three identifiers map to indexes 0, 1 and 2, and anything else
	 * maps to -1.
	 */
	public static int curveIndexFromOid(String oid)
	{
		if (StringUtils2.matches(oid, "1.2.840.10045.3.1.7"))
		{
			return 0;
		}
		if (StringUtils2.matches(oid, "1.3.132.0.34"))
		{
			return 1;
		}
		if (StringUtils2.matches(oid, "1.3.132.0.35"))
		{
			return 2;
		}
		return -1;
	}

	public static String oidForCurve(int curve)
	{
		if (curve == 0)
		{
			return "1.2.840.10045.3.1.7";
		}
		if (curve == 1)
		{
			return "1.3.132.0.34";
		}
		if (curve == 2)
		{
			return "1.3.132.0.35";
		}
		return "";
	}

	/**
	 * Bytes per coordinate for curve indexes 0, 1 and 2. curveSpec uses the same 32 and 48 limits
	 * to pick a curve.
	 */
	public static int coordinateSize(int curve)
	{
		if (curve == 0)
		{
			return 32;
		}
		if (curve == 1)
		{
			return 48;
		}
		if (curve == 2)
		{
			return 66;
		}
		return -1;
	}

	public void setParameters(ByteArrayHolder params)
		throws OAuthException
	{
		// A null coordinate, or one whose intValue is zero (its low 32 bits all zero), is rejected
		// before any field changes.
		if ((params.publicX == null) || (new BigInteger(1, params.publicX).intValue() == 0) ||
				(params.publicY == null) || (new BigInteger(1, params.publicY).intValue() == 0))
		{

			throw new OAuthException("Specified ECC parameters are invalid.");
		}

		// The arrays are copied, so later changes to the caller's holder do not alter the stored
		// key. If no private key is given, any earlier one is kept.
		this.publicX = new byte[params.publicX.length];
		System.arraycopy(params.publicX, 0, this.publicX, 0, this.publicX.length);

		this.publicY = new byte[params.publicY.length];
		System.arraycopy(params.publicY, 0, this.publicY, 0, this.publicY.length);

		if (params.privateKey != null)
		{
			this.privateKey = new byte[params.privateKey.length];
			System.arraycopy(params.privateKey, 0, this.privateKey, 0, this.privateKey.length);
		}

		this.iterations = params.iterationCount;
	}

	/**
	 * Digests the input with the digest chosen by toHashAlgorithm, then passes that digest to
	 * sign.
	 */
	public byte[] signHash(byte[] rgbHash, Object halg)
		throws OAuthException
	{
		return sign(toHashAlgorithm(halg).digest(rgbHash));
	}

	/**
	 * Checks run in this order: null hash, then unset coordinates, then a missing private key.
	 */
	public byte[] sign(byte[] rgbHash)
		throws OAuthException
	{
		if (rgbHash == null)
		{
			throw new NullArgumentException("rgbHash");
		}

		if ((this.publicX == null) || (this.publicY == null))
		{
			throw new OAuthException("ECC parameters not set.");
		}

		if (this.privateKey == null) {
			throw new OAuthException("Cannot sign without a private key.");
		}

		return signHashValue(rgbHash);
	}

	public boolean verify(byte[] rgbHash, byte[] rgbSignature)
		throws OAuthException
	{
		if (rgbHash == null)
		{
			throw new NullArgumentException("rgbHash");
		}

		if (rgbSignature == null)
		{
			throw new NullArgumentException("rgbSignature");
		}

		if ((this.publicX == null) || (this.publicY == null))
		{
			throw new OAuthException("ECC parameters not set.");
		}

		return verifyHashValue(rgbHash, rgbSignature);
	}

	// pads with leading zeros, or strips leading zeros, to reach the requested length
	public static byte[] trimToLength(byte[] val, int len)
	{
		byte[] value = val;
		// A null input, or one already of length len, returns the argument itself rather than a
		// copy.
		if ((value == null) || (value.length == len)) return val;

		// Shorter input is left-padded with zero bytes, so {1, 2} with len 4 gives {0, 0, 1, 2}.
		if (value.length < len)
		{
			Accumulator b = new Accumulator();
			while (b.length() + value.length < len)
			{
				b.appendByte((byte)0);
			}
			b.append(value);
			return b.toArray();
		}

		// Longer input only loses leading zeros, while the first byte is zero and the array is
		// still longer than len. A longer value whose first byte is nonzero comes back at its full
		// length.
		while ((value.length > 0) && (value[0] == 0) && (value.length > len))
		{
			value = RandomSource.trimLeadingZeros(value);
		}
		return value;
	}

	/**
	 * A String is resolved through RandomSource.hashByName and a Digest is used as is. null throws
	 * NullArgumentException; any other type throws IllegalArgumentException.
	 */
	private static Digest toHashAlgorithm(Object halg)
		throws OAuthException
	{
		if (halg == null) {
			throw new NullArgumentException("halg");
		}
		Digest halgObj;
		if ((halg instanceof String))
		{
			halgObj = RandomSource.hashByName((String)halg);
		} else {
			if ((halg instanceof Digest))
				halgObj = (Digest)halg;
			else
				throw new IllegalArgumentException("EC requires a hash.");
		}
		return halgObj;
	}

	@Override
	public String getAlgorithm()
	{
		return "ECDSA";
	}

	@Override
	public String getEncoding()
	{
		return "ECDH";
	}

	/** The NIST curve whose coordinate size fits the public point. */
	private ECParameterSpec curveSpec()
	{
		// Leading zeros are stripped before measuring, and the longer coordinate decides. At most
		// 32 bytes picks index 0, at most 48 picks 1, and anything larger picks 2, so a 66-byte
		// coordinate selects index 2.
		int size = Math.max(RandomSource.trimLeadingZeros(this.publicX).length, RandomSource.trimLeadingZeros(this.publicY).length);
		return EcKeyBase.curveSpec(oidForCurve(size <= 32 ? 0 : size <= 48 ? 1 : 2));
	}

	/** Signs a hash value with the private key; the signature is r || s, each of the curve's size. */
	private byte[] signHashValue(byte[] hash)
		throws OAuthException
	{
		try
		{
			// With NONE as the digest, the provider signs the bytes as given without hashing them,
			// so hashing must happen beforehand. The private scalar is read as an unsigned
			// big-endian number.
			Signature signer = Signature.getInstance("NONEwithECDSAinP1363Format");
			signer.initSign(KeyFactory.getInstance("EC").generatePrivate(
					new ECPrivateKeySpec(new BigInteger(1, this.privateKey), curveSpec())));
			signer.update(hash);
			return signer.sign();
		}
		catch (GeneralSecurityException e)
		{
			throw new OAuthException("ECDSA signing failed: " + e.getMessage());
		}
	}

	/** Verifies an r || s signature of a hash value against the public point. */
	private boolean verifyHashValue(byte[] hash, byte[] signature)
		throws OAuthException
	{
		try
		{
			Signature verifier = Signature.getInstance("NONEwithECDSAinP1363Format");
			verifier.initVerify(KeyFactory.getInstance("EC").generatePublic(new ECPublicKeySpec(
					new ECPoint(new BigInteger(1, this.publicX), new BigInteger(1, this.publicY)), curveSpec())));
			verifier.update(hash);
			return verifier.verify(signature);
		}
		catch (SignatureException e)
		{
			// A signature that cannot be processed counts as a failed check. Other security
			// errors, such as those from key creation, become OAuthException.
			return false;
		}
		catch (GeneralSecurityException e)
		{
			throw new OAuthException("ECDSA verification failed: " + e.getMessage());
		}
	}
}
