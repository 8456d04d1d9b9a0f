/*
 * Decodes and encodes a value that is one of two ASN.1 forms, picked from the first tag byte.
 * Decoding may arrive over several calls. The first call that sees a byte fixes the choice and
 * keeps it. Each call after that hands the bytes to the chosen object and copies its tag, length
 * and finished state.
 */
package SelneNor;

class CertificateHolder extends DefaultJsonFunction {

	/**
	 * Default ASN.1 Constructor for the CertificateHolder object.
	 */
	public CertificateHolder() {

}

	/**
	 * This indicates that the Certificate object is sequence type.
	 */
	DataWrapper sequenceChoice = null;

	/**
	 * This indicates that the Certificate object is explicitly tagged.
	 */
	ExtendedCertificate taggedChoice = null;
	
	// set once the choice has been determined from the tag
	private boolean choiceMade = false;
	
	/**
	 * When both choices are set, the sequence form wins. When neither is set, encoding fails.
	 */
	@Override
	public void encode(ByteWriter _es) throws EncodingException {
		if ((sequenceChoice == null) && (taggedChoice == null)) {
			throw new EncodingException(226, "None of the choices were specified in ExtendedCertificateOrCertificate.");
		} else if (sequenceChoice != null) {
			sequenceChoice.encode(_es);
		} else if (taggedChoice != null) {
			taggedChoice.encode(_es);
		}
		
	}

	@Override
	public int decode(byte[] b, int index) {
                if (finished)
                    return index;

		if (!choiceMade) {
			sequenceChoice = null;
			taggedChoice = null;

			// With no byte to peek yet, no choice is fixed, so a later call with more data can
			// still make it.
			if (index >= b.length) {
				return index;
			}
			
            // 0xa0 is the context-specific constructed tag [0]. 0x30 is the universal SEQUENCE
            // tag. Any other first byte is rejected.
            if (peekTag(b, index) == 0xa0) {
                taggedChoice = new ExtendedCertificate();

                choiceMade = true;
                
            } else if (peekTag(b, index) == 0x30) {
               sequenceChoice = new DataWrapper();
               choiceMade = true;
            } else {
                throw new EncodingException(222, "Unrecognized ASN type found in ExtendedCertificateOrCertificate.");
            }
        }

        // Copying finished from the chosen object is what lets the early return above skip the
        // work once decoding is complete.
        if (taggedChoice != null) {
            index = taggedChoice.decode(b, index);
            this.tag = taggedChoice.tag;
            this.length = taggedChoice.length;
            this.finished = taggedChoice.finished;            
        } else if (sequenceChoice != null) {
            index = sequenceChoice.decode(b,index);                    
            this.tag = sequenceChoice.tag;
            this.length = sequenceChoice.length;
            this.finished = sequenceChoice.finished;            
        }
        
        return index;
	}

}
