package SelneNor;

import java.util.List;
import java.util.Vector;

/**
 * This class returns the standard set of cryptography instances that ship with
 * the product.
 */
class DefaultCryptoProvider extends CryptoProvider
{
    /**
     * The getters return these lists themselves, so a caller changing a list changes what this
     * provider advertises.
     */
    private List asymmetricNames = new Vector();
    private List hashNames = new Vector();
    private List keyedHashNames = new Vector();
    private List randomNames = new Vector();
    private List symmetricNames = new Vector();

    /**
     * Default constructor.
     */
    public DefaultCryptoProvider()
        {
        // asymmetric algorithms.
        asymmetricNames.add( "rsa" );
        asymmetricNames.add( "dsa" );
        asymmetricNames.add( "elgamal" );

        // hash algorithms.
        hashNames.add( "sha1" );
        hashNames.add( "sha256" );
        hashNames.add( "sha-256" );
        hashNames.add( "sha384" );
        hashNames.add( "sha-384" );
        hashNames.add( "sha512" );
        hashNames.add( "sha-512" );
        hashNames.add( "sha224" );
        hashNames.add( "sha-224" );
        hashNames.add( "md2" );
        hashNames.add( "md4" );
        hashNames.add( "md5" );
        hashNames.add( "md5sha1" );

        // keyed hash algorithms.
        keyedHashNames.add( "hmacsha1" );
        keyedHashNames.add( "hmacsha256" );
        keyedHashNames.add( "hmacmd5" );
        keyedHashNames.add( "hmacsha224" );
        keyedHashNames.add( "hmacsha384" );
        keyedHashNames.add( "hmacsha512" );
        keyedHashNames.add( "hmacripemd160" );

        // random number generators.
        randomNames.add( "rng" );
        // "rc4" is in both the random and the symmetric lists; each factory method resolves it
        // separately.
        randomNames.add( "rc4" );

        // symmetric algorithms.
        symmetricNames.add( "aes" );
        symmetricNames.add( "3des" );
        symmetricNames.add( "tripledes" );
        symmetricNames.add( "des" );
        symmetricNames.add( "cast5" );
        symmetricNames.add( "cast128" );
        symmetricNames.add( "blowfish" );
        symmetricNames.add( "arcfour" );
        }

    /**
     * Returns the name of the provider.
     *
     * @return The provider's name.
     */
    @Override
    public String getName()
        {
        return "Acme Default Crypto Provider";
        }

    @Override
    public List getAsymmetricAlgorithms()
        {
        return asymmetricNames;
        }

    @Override
    public List getHashAlgorithms()
        {
        return hashNames;
        }

    @Override
    public List getKeyedHashAlgorithms()
        {
        return keyedHashNames;
        }

    @Override
    public List getRandomNumberGenerators()
        {
        return randomNames;
        }

    @Override
    public List getSymmetricAlgorithms()
        {
        return symmetricNames;
        }

    /**
     * Creates an instance of an asymmetric algorithm with the specified name,
     * if supported.
     *
     * @param requestedName The name of the algorithm.
     *
     * @return The instance.
     *
     * @throws OAuthException If the algorithm is not supported.
     */
    @Override
    public AsymmetricAlgorithm getAsymmetricAlgorithm( String requestedName )
        throws OAuthException
        {
        // A null requestedName throws NullPointerException from toLowerCase.
        AsymmetricAlgorithm asym = null;

        // lower case name.
        String algName = requestedName.toLowerCase();

        if ( algName.equals( "rsa" ) )
            {
            asym = new RsaAlgorithm();
            }
        else if ( algName.equals( "dsa" ) )
            {
            asym = new DsaAlgorithm();
            }
        else if ( algName.equals( "elgamal" ) )
            {
            asym = new ElGamalAlgorithm();
            }
        else if ( algName.equals( "ecc" ) )
            {
            asym = new EcdsaSigner();
            }
        else
            {
            // The message quotes the name as passed in, before lower-casing.
            throw new OAuthException( "Could not create asymmetric algorithm: \"" + requestedName + "\" not supported." );
            }

        return asym;
        }

    /**
     * Creates an instance of a hash algorithm with the specified name, if
     * supported.
     *
     * @param requestedName The name of the algorithm.
     *
     * @return The instance.
     *
     * @throws OAuthException If the algorithm is not supported.
     */
    @Override
    public Digest getHashAlgorithm( String requestedName )
        throws OAuthException
        {
        Digest dig = null;

        // lower case name.
        String algName = requestedName.toLowerCase();

        // Each hyphenated and unhyphenated spelling maps to the same class.
        if ( algName.equals( "sha1" ) || algName.equals( "sha-1" ) )
            {
            dig = new Sha1Digest();
            }
        else if ( algName.equals( "md2" ) )
            {
            dig = new Md2Digest();
            }
        else if ( algName.equals( "md4" ) )
            {
            dig = new Md5Digest3();
            }
        else if ( algName.equals( "md5" ) )
            {
            dig = new Md5Digest2();
            }
        else if ( algName.equals( "md5sha1" ) )
            {
            dig = new CompositeHash();
            }
        else if ( algName.equals( "sha224" ) || algName.equals( "sha-224" ) )
            {
            dig = new Sha224Digest();
            }
        else if ( algName.equals( "sha256" ) || algName.equals( "sha-256" ) )
            {
            dig = new Sha256Digest();
            }
        else if ( algName.equals( "sha384" ) || algName.equals( "sha-384" ) )
            {
            dig = new Sha384Digest();
            }
        else if ( algName.equals( "sha512" ) || algName.equals( "sha-512" ) )
            {
            dig = new Sha512Digest();
            }
		else if(algName.equals("sha512/224") || algName.equals("sha-512/224"))
			{
			dig = new Sha512TDigest();
			} 
		else if(algName.equals("sha512/256") || algName.equals("sha-512/256"))
			{
			dig = new Sha512State();
			} 
        else if ( algName.equals( "ripemd160" ) || algName.equals( "ripemd-160" ) || algName.equals( "md160" ) )
            {
            dig = new Ripemd160Digest();
            }
        else if ( algName.equals( "sha3_224" ) || algName.equals( "sha3-224" ) )
            {
            dig = new DefaultSettings();
            }
        else if ( algName.equals( "sha3_256" ) || algName.equals( "sha3-256" ) )
            {
            dig = new TableConfig();
            }
        else if ( algName.equals( "sha3_384" ) || algName.equals( "sha3-384" ) )
            {
            dig = new DefaultConfig();
            }
        else if ( algName.equals( "sha3_512" ) || algName.equals( "sha3-512" ) )
            {
            dig = new Sha3_512Digest();
            }
        else
            {
            throw new OAuthException( "Could not create hash algorithm: \"" + requestedName + "\" not supported." );
            }

        return dig;
        }

    /**
     * Creates an instance of a hash algorithm with the specified name, if
     * supported.
     *
     * @param algName The name of the algorithm.
     *
     * @return The instance.
     *
     * @throws OAuthException If the algorithm is not supported.
     */
    @Override
    public Digest createHash( String algName )
        throws OAuthException
        {
        // Accepts exactly the same names as getHashAlgorithm.
        return getHashAlgorithm( algName );
        }

    /**
     * Creates an instance of a keyed hash algorithm with the specified name, if
     * supported.
     *
     * @param requestedName The name of the algorithm.
     *
     * @return The instance.
     *
     * @throws OAuthException If the algorithm is not supported.
     */
    @Override
    public BinaryPayload getKeyedHashAlgorithm( String requestedName )
        throws OAuthException
        {
        BinaryPayload kcod = null;

        // lower case name.
        String algName = requestedName.toLowerCase();

        if ( algName.equals( "hmacsha1" ) )
            {
            kcod = new Sha1Digest();
            }
        else if ( algName.equals( "hmacmd5" ) )
            {
            kcod = new Md5Digest2();
            }
        else if ( algName.equals( "hmacsha256" ) )
            {
            kcod = new Sha256Hash();
            }
        else if ( algName.equals( "hmacsha224" ) )
            {
            kcod = new Sha224Digest();
            }
        else if ( algName.equals( "hmacsha384" ) )
            {
            kcod = new Sha384Mac();
            }
        else if ( algName.equals( "hmacsha512" ) )
            {
            kcod = new Sha512Digest();
            }
        else if ( algName.equals( "hmacripemd160" ) )
        {
            kcod = new Ripemd160Hmac();
        }
        else
            {
            throw new OAuthException( "Could not create keyed hash algorithm: \"" + requestedName + "\" not supported." );
            }

        return kcod;
        }

    /**
     * Creates an instance of a random number generator with the specified name,
     * if supported.
     *
     * @param requestedName The name of the algorithm.
     *
     * @return The instance.
     *
     * @throws OAuthException If the algorithm is not supported.
     */
    @Override
    public RandomNumberGenerator getRandomNumberGenerator( String requestedName )
        throws OAuthException
        {
        RandomNumberGenerator rnd = null;

        // lower case name.
        String algName = requestedName.toLowerCase();

        // Unknown names throw OAuthException, never return null.
        if ( algName.equals( "rng" ) )
            {
            rnd = new SecureBytes();
            }
        else if ( algName.equals( "rc4" ) )
            {
            rnd = new KeySchedule2();
            }
        else
            {
            throw new OAuthException( "Could not create random number generator: \"" + requestedName + "\" not supported." );
            }

        return rnd;
        }

    /**
     * Creates an instance of an symmetric algorithm with the specified name, if
     * supported.
     *
     * @param requestedName The name of the algorithm.
     *
     * @return The instance.
     *
     * @throws OAuthException If the algorithm is not supported.
     */
    @Override
    public QbSessionBase getSymmetricAlgorithm( String requestedName )
        throws OAuthException
        {
        QbSessionBase sym = null;

        // lower case name.
        String algName = requestedName.toLowerCase();

        // Several names share a branch, e.g. "3des" and "tripledes", so both return the same type.
        if ( algName.equals( "aes" ) )
            {
            sym = new CipherSpec();
            }
        else if ( algName.equals( "3des" ) || algName.equals( "tripledes" ) )
            {
            sym = new AesCipherSpec();
            }
        else if ( algName.equals( "des" ) )
            {
            sym = new DesAlgorithm();
            }
        else if ( algName.equals( "rc2" ) )
            {
            sym = new AesCipherFactory();
            }
        else if ( algName.equals( "cast5" ) || algName.equals( "cast128" ) )
            {
            sym = new KeySchedule();
            }
        else if ( algName.equals( "blowfish" ) )
            {
            sym = new BlowfishCipher();
            }
        else if ( algName.equals( "twofish" ) )
        {
            sym = new TwofishCipher();
        }
        else if ( algName.equals( "idea" ) )
        {
            sym = new IdeaCipher();
        }
        else if ( algName.equals( "rc4" ) || algName.equals( "arcfour" ) )
            {
            sym = new StreamXorUtil();
            }
        else if ( algName.equals( "tea" ) )
        {
            sym = new BlockCipherConfig();
        }
        else if ( algName.equals( "xtea" ) || algName.equals( "blocktea" ) )
        {
            sym = new AesCipherSuite();
        }
        else if ( algName.equals( "xxtea" ) || algName.equals( "correctedblocktea" ) )
        {
            sym = new XteaCipher();
        }
        else
            {
            throw new OAuthException( "Could not create symmetric algorithm: \"" + requestedName + "\" not supported." );
            }

        return sym;
        }
    }
