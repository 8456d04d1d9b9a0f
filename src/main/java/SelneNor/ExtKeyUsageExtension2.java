/*
 * Encodes and decodes a list of string-field purposes as one tagged sequence: writeTo serializes
 * each purpose into a scratch stream and emits it under the sequence tag, while readFrom replaces
 * the list with every field found in the nested stream.
 */
package SelneNor;

import java.util.Vector;

class ExtKeyUsageExtension2 extends BaseMessage {
  Vector purposes = new Vector();

  // Constructor
  public ExtKeyUsageExtension2() {
    super();
    // DER SEQUENCE tag
    tag = 48;
  }

  // Purpose collection functions
  public void addPurpose(StringField purpose) {
    purposes.add(purpose);
  }

  // Encoding/decoding
  @Override
  public void writeTo(DataStream dataStream) throws EncodingException {
    DataStream eseq = new DataStream();

    for (int i=0; i<purposes.size(); i++) {
      // The raw vector can hold any object, so each element is checked before encoding, and any
      // other type aborts with error 222.
      if (!(purposes.get(i) instanceof StringField))
        throw new EncodingException(222, "Type validation error in ExtKeyUsage.");

      ((StringField)purposes.get(i)).writeTo(eseq);
    }

    // Write our data
    eseq.setTag(tag);
    dataStream.write(eseq.getBuffer(), eseq.getOffset(),
                            eseq.getLength(), eseq.getTag());
  }

  @Override
  public void readFrom(DataStream dataStream) throws EncodingException {
    DataStream fseq = dataStream.readNested();

    // Decode our sequence tag
    readTag(fseq);

    purposes = new Vector();

    while (true) {
      if (fseq.atEnd())
        break;

      StringField sf = new StringField();
      sf.readFrom(fseq);
      purposes.add(sf);
    }

    fseq.close();
  }
}
