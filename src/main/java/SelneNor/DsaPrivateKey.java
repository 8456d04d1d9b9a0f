package SelneNor;

import java.math.BigInteger;

class DsaPrivateKey extends KeyAgreementBase {
	DsaPrivateKey(byte[] encodedKey, String password) {
		try {
			ByteWriter seqReader;
			ByteWriter reader = new ByteWriter(encodedKey);
			ByteWriter paramsReader = reader;
			try {
				reader.readPrefix();
				reader.readEnd();
			} catch (Exception ex) {
				throw new EncodingException(280,
						"Error decoding key: password was incorrect.");
			}
			byte[] content = reader.readBytes();
			if ((reader.readTag() & 16) == 16) {
				seqReader = new ByteWriter(content);
				seqReader.enterSequence();
				paramsReader = new ByteWriter(seqReader.readBytes());
				content = paramsReader.readBytes();
			}
			if ((paramsReader.readTag() & 2) != 2)
				throw new EncodingException(280,
						"Unknown ASN.1 format for DSA key.");
			this.p = new BigInteger(1, content);
			this.q = new BigInteger(1, paramsReader.readBytes());
			this.g = new BigInteger(1, paramsReader.readBytes());
			content = reader.readBytes();
			if ((reader.readTag() & 4) == 4) {
				reader = new ByteWriter(content);
				content = reader.readBytes();
			}
			if ((reader.readTag() & 2) != 2)
				throw new EncodingException(280,
						"Unknown ASN.1 format for DSA key.");
			if (reader.hasRemaining()) {
				this.m_cofactor = new BigInteger(1, content);
				content = reader.readBytes();
				if ((reader.readTag() & 2) != 2)
					throw new EncodingException(280,
							"Unknown ASN.1 format for DSA key.");
			}
			this.m_x = new BigInteger(1, content);
		} catch (Exception ex) {
			throw new EncodingException(280,
					"Error decoding key: password was incorrect.");
		}

		init(password);
	}
}
