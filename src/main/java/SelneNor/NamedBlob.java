/*
 * Pairs a name with a byte array. The constructor keeps the caller's array as passed, while
 * setData stores whatever StringUtils2.copyOf returns.
 */
package SelneNor;

public class NamedBlob extends Cloneable_Base {

    private String name = "";
    private byte[] data = new byte[0];


    public NamedBlob(String name, byte[] data) {
        this.name = name;
        this.data = data;
    }


    public String getName() {
        return name;
    }


    public byte[] getData() {
        return data;
    }


    public void setData(byte[] data) {
        this.data = StringUtils2.copyOf(data);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

} // end NamedBlob
