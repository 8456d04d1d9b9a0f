package SelneNor;

/**
 * Block tagged 0x30. Its fields are written and read in a fixed order, and the two optional
 * extensions are each announced by their own tag.
 */
class RecordBlock extends BaseMessage {

    FileHeader fileHeader = new FileHeader();

    DataHeader dataHeader = new DataHeader();

    ReservedAsnChoice dataRows = new ReservedAsnChoice();

    ExtensionOne extensionOne = new ExtensionOne(); // ID = 0x000000A0

    Trailer trailer = new Trailer();

    DefaultWsa reserved = new DefaultWsa();

    ExtensionTwo extensionTwo = new ExtensionTwo(); // ID = 0x000000A1

    public RecordBlock() {
        blockId = 0x00000030;

        // The two extension portions are absent by default
        extensionOne.setPresent(false);
        extensionTwo.setPresent(false);

        // the IDs of the extension portions
        extensionOne.blockId = 0x000000A0;
        extensionTwo.blockId = 0x000000A1;
    }

    @Override
    public void writeTo(DataStream buff) throws EncodingException {
        // The body is built in its own stream so it can be tagged and copied into buff as one
        // nested unit.
        DataStream msgBuff = new DataStream();

        fileHeader.writeTo(msgBuff);
        dataHeader.writeTo(msgBuff);
        dataRows.writeTo(msgBuff);

        // Write the extension portion one and append the ID only when they
        // are present.
        if (extensionOne.isPresent()) {
            // Extension one sits between dataRows and trailer, and extension two follows reserved.
            // readFrom relies on this exact order.
            extensionOne.writeId(0x000000A0);
            extensionOne.writeTo(msgBuff);
        }

        trailer.writeTo(msgBuff);
        reserved.writeTo(msgBuff);

        // Write the extension portion two and append the ID only when they
        // are present.
        if (extensionTwo.isPresent()) {
            extensionTwo.writeId(0x000000A1);
            extensionTwo.writeTo(msgBuff);
        }

        msgBuff.setTag(blockId);

        buff.write(msgBuff.getData(), msgBuff.getStart(), msgBuff
                .getEnd(), msgBuff.getPosition());
    }

    @Override
    public void readFrom(DataStream buff) throws EncodingException {
        DataStream msgBuff = buff.readNested();

        readHeader(msgBuff);

        fileHeader.readFrom(msgBuff);
        dataHeader.readFrom(msgBuff);
        dataRows.readFrom(msgBuff);

        // If the next tag is 0x000000A0, then the extension portion one is
        // presented
        if (msgBuff.peekTag() == 0x000000A0) {
            extensionOne.setPresent(true);
            extensionOne.readFrom(msgBuff);
        } else
            extensionOne.setPresent(false);

        trailer.readFrom(msgBuff);
        reserved.readFrom(msgBuff);

        // If the next tag is 0x000000A1, then the extension portion two is
        // presented
        if (msgBuff.peekTag() == 0x000000A1) {
            extensionTwo.setPresent(true);
            extensionTwo.readFrom(msgBuff);
        } else
            extensionTwo.setPresent(false);

        msgBuff.close();
    }

}
