/*
 * Named entry that also carries a byte array; name and text are views of the base label and
 * content, so setting one changes the other.
 */
package SelneNor;

public class NamedBinary extends NamedEntry {
    protected byte data[];

    public NamedBinary() {
        this("", "", "");
    }

    public NamedBinary(String name)
    {
        this(name, "", "");
    }

    public NamedBinary(String name, String text, String value) {
        super(name, text, value);
    }

    public String getName() {
        return this.getLabel();
    }

    public void setName(String name) {
        this.setLabel(name);
    }

    public String getText() {
        return this.getContent();
    }

    public void setText(String text) {
        this.setContent(text);
    }


    public byte[] getData() {
        return this.data;
    }

    /**
     * Bytes that isEncoded flags are decoded with mode 8 first; the result, or the unchanged
     * input, is then stored through copyOf.
     */
    public void setData(byte[] bytes) {
        if (StringUtils2.isEncoded(bytes)) {
            bytes = StringUtils2.decode(8, bytes);
        }

        this.data = StringUtils2.copyOf(bytes);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
   }
}
