/*
 * Encodes and decodes a tag-0x30 sequence of a version, a serial number and a subject, written and
 * read in that order.
 */
package SelneNor;

class ExtendedCertificateInfo extends BaseMessage {
  VersionField version = new VersionField();
  SerialNumberField serialNumber = new SerialNumberField();
  SubjectField subject = new SubjectField();

  public ExtendedCertificateInfo() {
    this.tag = 0x30;
  }

  @Override
  public void writeTo(DataStream stream) throws EncodingException {
    // The fields go into a temporary stream first, so the tag is set on the whole body before it
    // is copied into the caller's stream.
    DataStream tmp = new DataStream();
    version.writeTo(tmp);
    serialNumber.writeTo(tmp);
    subject.writeTo(tmp);
    tmp.setTag(tag);
    stream.write(tmp.getBuffer(), tmp.getOffset(), tmp.getLength(),
        tmp.getCount());
  }

  @Override
  public void readFrom(DataStream stream) throws EncodingException {
    DataStream body = stream.readNested();
    readHeader(body);

    version.readFrom(body);
    serialNumber.readFrom(body);
    subject.readFrom(body);

    body.close();
  }
}
