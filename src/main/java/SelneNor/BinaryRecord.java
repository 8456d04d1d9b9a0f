/*
 * Bundles a code, timestamp, label and byte payload in final fields and passes a fixed type code
 * to the parent constructor.
 */
package SelneNor;

public class BinaryRecord extends TypeCodeHolder {
    public final byte code;
    public final long timestamp;
    public final String label;
    public final byte[] payload;

    public BinaryRecord(byte code, long timestamp, String label, byte[] payload) {
        super((byte) -83);
        this.code = code;
        this.timestamp = timestamp;
        this.label = label;
        this.payload = payload;
    }
}
