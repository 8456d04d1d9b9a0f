/*
 * Holds PkcsAttribute items under tag 49. createElement supplies the item type when parsing, and
 * encode writes every item, then wraps them all in the tag.
 */
package SelneNor;

class PkcsAttributeSet extends BaseSequence {

    public PkcsAttributeSet() {
        tag = 49;
    }

    @Override
    protected BaseSequenceParser createElement() {
        return new PkcsAttribute();
    }

    @Override
    public void encode(ByteWriter dest) throws EncodingException {

        ByteWriter container = new ByteWriter();

        for (int i = 0; i < items.size(); i++) {
            // A wrong item type aborts before dest receives anything.
            if (!(items.get(i) instanceof PkcsAttribute))
                throw new EncodingException(222, "Type validation error in PKCS12AttrSet.");

            ((PkcsAttribute) items.get(i)).encode(container);
        }

        container.wrap(tag);

        dest.write(container.toByteArray());
    }

}
