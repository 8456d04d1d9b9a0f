/*
 * Builds a type-2 packet header whose 12-byte payload holds the 64-bit sequence, then the low 32
 * bits of count.
 */
package SelneNor;

public class SequenceHeader extends PacketHeader {
   public SequenceHeader(long sequence, long count) throws Exception {
      this.payload = new byte[12];
      PacketWriter2.writeLong(this.payload, 0, sequence);
      PacketWriter2.writeInt(this.payload, 8, (int)(4294967295L & count));
      this.type = 2;
      this.length = 18L;
   }
}
