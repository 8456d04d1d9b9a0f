package SelneNor;

class ExtendedCertificatesSequence extends BaseSequence
{
    public ExtendedCertificatesSequence()
    {
    		// constructed SET tag
    		tag = 49;
    }

    /**
     * Encodes the items as an ASN.1 set into the given sink.
     *
	 * @exception EncodingException	if an item has an invalid type.
     */
    @Override
    public void encode(ByteWriter s) throws EncodingException {
    		// Items are encoded into a scratch writer first, so the wrapped length covers all of
    		// them.
    		ByteWriter v = new ByteWriter();
    		for (int i = 0; i < items.size(); i ++) {
    			if (!(items.get(i) instanceof BaseSequenceParser)) {
    				throw new EncodingException(222, "Type validation error in ExtendedCertificatesAndCertificates.");
    			}
    			((CertificateHolder)items.get(i)).encode(v);
    		}
    	
    		// Wrapped with the SET tag only after every item is written.
    		v.wrap(this.tag);

    		s.write(v.toByteArray());
    }
    
    /**
     * Creates a new item for decoding.
     */
    @Override
    protected BaseSequenceParser createElement() {
    		// Decoded items are always created as CertificateHolder.
    		return new CertificateHolder();
    }
}
