/*
 * Holds object identifiers as public static final dotted-decimal strings and has no methods. Each
 * value is a series of non-negative integer arcs joined by dots, with no spaces, so the exact text
 * matters wherever a value is compared. Constants with descriptive names stand for the algorithm
 * or content type their name gives. The rest are named after their own value, so changing such a
 * value also means renaming the constant to keep the two in step.
 */
package SelneNor;

/**
 * Contains known object identifiers (OIDs).
 */
class ObjectIdentifiers
{
	/**
	 * The two DSA identifiers share the 1.2.840.10040.4 prefix; per their names, the final arc
	 * separates the key algorithm (1) from the SHA-1 signature (3).
	 */
	public static final String DSA_KEY_ALGORITHM        		= "1.2.840.10040.4.1";
	public static final String DSA_WITH_SHA1            		= "1.2.840.10040.4.3";
	/**
	 * These RSA identifiers share the 1.2.840.113549.1.1 prefix, and per the names the final arc
	 * alone selects the digest, for example 5 for SHA-1 and 11 for SHA-256. Arcs 11 to 14 do not
	 * follow digest size: 14 is SHA-224.
	 */
	public static final String RSA_ENCRYPTION        			= "1.2.840.113549.1.1.1";
	public static final String MD2_WITH_RSA             		= "1.2.840.113549.1.1.2";
	public static final String MD5_WITH_RSA             		= "1.2.840.113549.1.1.4";
	public static final String SHA1_WITH_RSA            		= "1.2.840.113549.1.1.5";
	public static final String SHA256_WITH_RSA            		= "1.2.840.113549.1.1.11";
	public static final String SHA384_WITH_RSA            		= "1.2.840.113549.1.1.12";
	public static final String SHA512_WITH_RSA            		= "1.2.840.113549.1.1.13";
	public static final String SHA224_WITH_RSA            		= "1.2.840.113549.1.1.14";
	/**
	 * Content-type identifiers share the 1.2.840.113549.1.7 prefix; SIGNED_DATA (arc 2) is
	 * declared after ENVELOPED_DATA (arc 3), and declaration order has no effect.
	 */
	public static final String DATA_CONTENT 					= "1.2.840.113549.1.7.1";
	public static final String ENVELOPED_DATA 					= "1.2.840.113549.1.7.3";
	public static final String SIGNED_DATA 						= "1.2.840.113549.1.7.2";
	public static final String ENCRYPTED_DATA 					= "1.2.840.113549.1.7.6";
	/**
	 * From here on, each constant is named by its value with dots replaced by underscores; for
	 * example, 1.2.840.113549.1.9.2 becomes OID_1_2_840_113549_1_9_2.
	 */
	public static final String OID_1_2_840_113549_1_9_2			= "1.2.840.113549.1.9.2";
	public static final String OID_1_2_840_113549_1_9_3 		= "1.2.840.113549.1.9.3";
	public static final String OID_1_2_840_113549_1_9_4 		= "1.2.840.113549.1.9.4";
	public static final String OID_1_2_840_113549_1_9_5			= "1.2.840.113549.1.9.5";
	public static final String OID_1_2_840_113549_1_9_8 		= "1.2.840.113549.1.9.8";
	public static final String OID_1_2_840_113549_1_9_16_1_9 	= "1.2.840.113549.1.9.16.1.9";
	public static final String OID_1_2_840_113549_1_9_16_3_8 	= "1.2.840.113549.1.9.16.3.8";
	public static final String OID_1_2_840_113549_1_9_20 		= "1.2.840.113549.1.9.20";
	public static final String OID_1_2_840_113549_1_9_21 		= "1.2.840.113549.1.9.21";
	public static final String OID_1_2_840_113549_1_9_22_1 		= "1.2.840.113549.1.9.22.1";
	/**
	 * Six constants under 1.2.840.113549.1.12.1 that differ only in the final arc, 1 through 6.
	 */
	public static final String OID_1_2_840_113549_1_12_1_1 		= "1.2.840.113549.1.12.1.1";
	public static final String OID_1_2_840_113549_1_12_1_2 		= "1.2.840.113549.1.12.1.2";
	public static final String OID_1_2_840_113549_1_12_1_3 		= "1.2.840.113549.1.12.1.3";
	public static final String OID_1_2_840_113549_1_12_1_4 		= "1.2.840.113549.1.12.1.4";
	public static final String OID_1_2_840_113549_1_12_1_5 		= "1.2.840.113549.1.12.1.5";
	public static final String OID_1_2_840_113549_1_12_1_6 		= "1.2.840.113549.1.12.1.6";
	public static final String OID_1_2_840_113549_1_12_10_1_1 	= "1.2.840.113549.1.12.10.1.1";
	public static final String OID_1_2_840_113549_1_12_10_1_2 	= "1.2.840.113549.1.12.10.1.2";
	public static final String OID_1_2_840_113549_1_12_10_1_3 	= "1.2.840.113549.1.12.10.1.3";
	public static final String OID_1_2_840_113549_2_5 			= "1.2.840.113549.2.5";
	public static final String OID_1_2_840_113549_3_2 			= "1.2.840.113549.3.2";
	public static final String OID_1_2_840_113549_3_4 			= "1.2.840.113549.3.4";
	public static final String OID_1_2_840_113549_3_7			= "1.2.840.113549.3.7";
	/**
	 * A single constant under 1.3.6.1.4.1.311, followed by three under 1.3.14.3.2 with final arcs
	 * 7, 26 and 29.
	 */
	public static final String OID_1_3_6_1_4_1_311_17_1			= "1.3.6.1.4.1.311.17.1";
	public static final String OID_1_3_14_3_2_7 				= "1.3.14.3.2.7";
	public static final String OID_1_3_14_3_2_26 				= "1.3.14.3.2.26";
	public static final String OID_1_3_14_3_2_29 				= "1.3.14.3.2.29";
	/**
	 * 2.16.840.1.101.3.4.1 is a constant in its own right and also the prefix of the next three,
	 * which add arcs 2, 22 and 42.
	 */
	public static final String OID_2_16_840_1_101_3_4_1 		= "2.16.840.1.101.3.4.1";
	public static final String OID_2_16_840_1_101_3_4_1_2 		= "2.16.840.1.101.3.4.1.2";
	public static final String OID_2_16_840_1_101_3_4_1_22		= "2.16.840.1.101.3.4.1.22";
	public static final String OID_2_16_840_1_101_3_4_1_42		= "2.16.840.1.101.3.4.1.42";
	/**
	 * Ten constants under 2.5.4, with final arcs running from 3 to 17 and gaps between them.
	 */
	public static final String OID_2_5_4_3  					= "2.5.4.3";
	public static final String OID_2_5_4_5  					= "2.5.4.5";
	public static final String OID_2_5_4_6  					= "2.5.4.6";
	public static final String OID_2_5_4_7  					= "2.5.4.7";
	public static final String OID_2_5_4_8  					= "2.5.4.8";
	public static final String OID_2_5_4_9  					= "2.5.4.9";
	public static final String OID_2_5_4_10  					= "2.5.4.10";
	public static final String OID_2_5_4_11  					= "2.5.4.11";
	public static final String OID_2_5_4_12  					= "2.5.4.12";
	public static final String OID_2_5_4_17  					= "2.5.4.17";
	/**
	 * Two constants under 0.9.2342.19200300.100.1 with final arcs 1 and 3; a third, ending in
	 * 2.25, is declared a few lines further down.
	 */
	public static final String OID_0_9_2342_19200300_100_1_1	= "0.9.2342.19200300.100.1.1";
	public static final String OID_0_9_2342_19200300_100_1_3 	= "0.9.2342.19200300.100.1.3";
	/**
	 * This 1.2.840.113549.1.9 constant sits apart from the others with that prefix; access is by
	 * name, so its position makes no difference.
	 */
	public static final String OID_1_2_840_113549_1_9_1 		= "1.2.840.113549.1.9.1";
	public static final String OID_0_9_2342_19200300_100_1_2_25 = "0.9.2342.19200300.100.1.2.25";
	/**
	 * Five constants under 2.5.29, with final arcs 15, 17, 19, 35 and 37.
	 */
	public static final String OID_2_5_29_15 					= "2.5.29.15";
	public static final String OID_2_5_29_17 					= "2.5.29.17";
	public static final String OID_2_5_29_19 					= "2.5.29.19";
	public static final String OID_2_5_29_35 					= "2.5.29.35";
	public static final String OID_2_5_29_37 					= "2.5.29.37";
}
