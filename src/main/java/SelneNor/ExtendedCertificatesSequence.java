package SelneNor;

class ExtendedCertificatesSequence extends CodecList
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
    public void encodeTo(ByteSink s) throws EncodingException {
    		ByteSink v = new ByteSink();
    		for (int i = 0; i < items.size(); i ++) {
    			if (!(items.get(i) instanceof BaseCodec)) {
    				throw new EncodingException(222, "Type validation error in ExtendedCertificatesAndCertificates.");
    			}
    			((CertificateItem)items.get(i)).encodeTo(v);
    		}
    	
    		v.wrap(this.tag);

    		s.append(v.toByteArray());
    }
    
    /**
     * Creates a new item for decoding.
     */
    @Override
    protected BaseCodec createItem() {
    		return new CertificateItem();
    }
}
