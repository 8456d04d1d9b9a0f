/*
 * Parses a DER-encoded DSA private key into prime, subPrime, generator, an optional public value
 * and the private value. These fields are then handed to initKeyPair together with the password.
 */
package SelneNor;

import java.math.BigInteger;

class DsaPrivateKey extends DsaKeyBase {
	DsaPrivateKey(byte[] encodedKey, String password) {
		try {
			ByteWriter seqReader;
			ByteWriter reader = new ByteWriter(encodedKey);
			ByteWriter paramsReader = reader;
			try {
				reader.enterSequence();
				reader.skipElement();
			} catch (Exception ex) {
				throw new EncodingException(280,
						"Error decoding key: password was incorrect.");
			}
			byte[] content = reader.readBytes();
			// A constructed element (tag bit 16) nests the parameters one level deeper. The first
			// element inside the sequence is unwrapped, and its first element becomes the prime.
			if ((reader.readTag() & 16) == 16) {
				seqReader = new ByteWriter(content);
				seqReader.enterSequence();
				paramsReader = new ByteWriter(seqReader.readBytes());
				content = paramsReader.readBytes();
			}
			if ((paramsReader.readTag() & 2) != 2)
				throw new EncodingException(280,
						"Unknown ASN.1 format for DSA key.");
			this.prime = new BigInteger(1, content);
			this.subPrime = new BigInteger(1, paramsReader.readBytes());
			this.generator = new BigInteger(1, paramsReader.readBytes());
			content = reader.readBytes();
			if ((reader.readTag() & 4) == 4) {
				reader = new ByteWriter(content);
				content = reader.readBytes();
			}
			if ((reader.readTag() & 2) != 2)
				throw new EncodingException(280,
						"Unknown ASN.1 format for DSA key.");
			// If another element follows, the integer just read is the public value and the next
			// one is the private value; otherwise it is the private value.
			if (reader.hasRemaining()) {
				this.publicValue = new BigInteger(1, content);
				content = reader.readBytes();
				if ((reader.readTag() & 2) != 2)
					throw new EncodingException(280,
							"Unknown ASN.1 format for DSA key.");
			}
			this.privateValue = new BigInteger(1, content);
		} catch (Exception ex) {
			throw new EncodingException(280,
					"Error decoding key: password was incorrect.");
		}

		initKeyPair(password);
	}
}
