/*
 * Encodes its elements under tag 49 as a set of PKCS attributes, and creates PkcsAttribute
 * children when parsing.
 */
package SelneNor;

class Pkcs12AttributeSet extends BaseSequence
{
  public Pkcs12AttributeSet()
  {
    tag = 49;
  }

  public void encode(ByteWriter d) throws EncodingException
  {
    ByteWriter out = new ByteWriter();

    for (int i = 0; i < elements.size(); i++)
    {
      // Any element that is not a PkcsAttribute aborts with error 222. Nothing reaches d in that
      // case, because output is buffered in out until the end.
      if (!(elements.get(i) instanceof PkcsAttribute)) {
        throw new EncodingException(222, "Type validation error in PKCS12AttrSet.");
      }
      ((PkcsAttribute)elements.get(i)).encode(out);
    }

    out.wrap(tag);
    d.write(out.toByteArray());
  }

  protected BaseSequenceParser createElement()
  {
    return new PkcsAttribute();
  }
}
