/*
 * Declares a set of void write callbacks that an implementer receives to emit output of differing
 * shapes, from plain strings and numbers to multi-field records, binary data with flag arrays and
 * numbered blocks. Every method returns void and declares no checked exception, so any result or
 * failure must be kept or signalled by the implementer itself.
 */
package SelneNor;

public interface ResponseHandler {

   public abstract void writeText(int length,String value);

   public abstract void writeNamedText(int hint,String value);

   public abstract void writeCount(int count);

   public abstract void writeValue(String value);

   public abstract void writeRecord(String row,String numeric,String text,String bigint);

   public abstract void writeKeyedText(int index,String value);

   public abstract void writeAttribute(String name,String value);

   public abstract void writeQualifiedText(int length,String prefix,String value);

   public abstract void writeFlag(String main,String value,boolean flag);

   public abstract void writeDetail(String grid,String hierarchy,String source,String id,String moreinfo,boolean bool);

   public abstract void writeBinary(byte[] data,String mois,String eois,String sois,boolean[] flags);

   public abstract void writeName(String field);

   public abstract void writeNumber(int number);

   public abstract void writeIndexed(String index,int value,String prefix);

   public abstract void writeBlock(int number,long page,int length,byte[] data);
}
