/*
 * Encodes and decodes a tag-48 message made of nine fixed elements followed by an optional element
 * tagged 160. writeTo builds the content in a scratch stream and then writes it into buf. readFrom
 * reads the same elements from a nested stream in the same order, so the two sequences must stay
 * aligned.
 */
package SelneNor;

class SyncPayload extends BaseMessage
{
  HeaderElement token = new HeaderElement();
  ValueElement secondValue = new ValueElement();
  ValueElement saltSize = new ValueElement();
  ValueElement fourthValue = new ValueElement();
  ValueElement fifthValue = new ValueElement();
  ValueElement sixthValue = new ValueElement();
  ValueElement seventhValue = new ValueElement();
  ValueElement clientVersion = new ValueElement();
  ValueElement ninthValue = new ValueElement();
  OptionalElement supportRegistry = new OptionalElement();

  public SyncPayload() { tag = 48; }

  @Override
  public void writeTo(DataStream buf) throws EncodingException {
    DataStream tmp = new DataStream();

    this.token.writeTo(tmp);
    this.secondValue.writeTo(tmp);
    this.saltSize.writeTo(tmp);
    this.fourthValue.writeTo(tmp);
    this.fifthValue.writeTo(tmp);
    this.sixthValue.writeTo(tmp);
    this.seventhValue.writeTo(tmp);
    this.clientVersion.writeTo(tmp);
    this.ninthValue.writeTo(tmp);

    // the optional trailing element is written with context tag 160
    if (this.supportRegistry.isPresent()) {
      // The tag is set just before writing so readFrom can detect the element by peeking for 160.
      this.supportRegistry.setTag(160);
      this.supportRegistry.writeTo(tmp);
    }

    // The outer tag goes on after the content is complete.
    tmp.setTag(tag);

    buf.write(tmp.getData(), tmp.getStart(), tmp.getEnd(), tmp.getSize());
  }

  @Override
  public void readFrom(DataStream buf) throws EncodingException
  {
    DataStream tmp = buf.readNested();

    readTag(tmp);

    this.token.readFrom(tmp);
    this.secondValue.readFrom(tmp);
    this.saltSize.readFrom(tmp);
    this.fourthValue.readFrom(tmp);
    this.fifthValue.readFrom(tmp);
    this.sixthValue.readFrom(tmp);
    this.seventhValue.readFrom(tmp);
    this.clientVersion.readFrom(tmp);
    this.ninthValue.readFrom(tmp);

    if (tmp.peekTag() == 160) {
      this.supportRegistry.setPresent(true);
      this.supportRegistry.readFrom(tmp);
    } else {
      // Cleared when absent so a reused instance does not keep an earlier presence flag.
      this.supportRegistry.setPresent(false);
    }

    tmp.close();
  }
}
