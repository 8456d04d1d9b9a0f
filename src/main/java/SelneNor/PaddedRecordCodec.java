package SelneNor;

/**
 * Codec which serializes or parses a complete record containing a sequence of
 * values, with optional padding after the final value.
 */
class PaddedRecordCodec extends BaseSequenceParser
{
  PrefixCodec prefixCodec;
  BodyCodec bodyCodec;
  SuffixCodec suffixCodec;
  PaddingCodec paddingCodec;
  private boolean paddingChecked = false;

  /**
   * Constructor
   */
  public PaddedRecordCodec()
  {
    prefixCodec = new PrefixCodec();
    bodyCodec = new BodyCodec();
    suffixCodec = new SuffixCodec();
    paddingCodec = new PaddingCodec();

    recordType = '0';
    // Padding starts disabled. Decoding turns it on only when detectPadding sees the pad tag.
    paddingCodec.setPresent(false);
    paddingCodec.padByte = 160;
  }

  @Override
  public void encode(ByteWriter sink)
    throws EncodingException
  {
    // Parts go to a scratch writer first so the record wrapper can enclose the complete content
    // before anything reaches sink.
    ByteWriter scratch = new ByteWriter();
    prefixCodec.encode(scratch);
    bodyCodec.encode(scratch);
    suffixCodec.encode(scratch);
    if (paddingCodec.isPresent())
    {
      // generate the constant length padding
      paddingCodec.setLength(160);
      paddingCodec.encode(scratch);
    }
    scratch.wrap(recordType);
    sink.write(scratch.toByteArray());
  }

  @Override
  protected int decodeContent(byte[] source, int offset)
  {
    // endPos is where a record of recordLength ends. Reaching it exactly means no padding follows.
    int endPos = offset + this.recordLength;

    int pos = offset;

    pos = prefixCodec.parse(source, pos);
    // Each part must match before the next one is tried. Otherwise the position reached so far is
    // returned.
    if (prefixCodec.matched == false)
      // the parse has already failed, or needs more data.
      return pos;

    // body is not optional
    pos = bodyCodec.parse(source, pos);
    if (bodyCodec.matched == false)
      return pos;

    // suffix is not optional
    pos = suffixCodec.parse(source, pos);
    if (suffixCodec.matched == false)
      return pos;

    // if we have exactly enough data to complete the parse,
    // no padding needs to be checked.
    if (pos == endPos)
    {
      // we're done
      return finishDecode(source, pos);
    }

    // Padding is probed only once. The flag is not cleared here, so later decodes reuse the first
    // decision.
    if (paddingChecked == false)
    {
      // Peeking past the end would read data that has not arrived, so decoding waits for more
      // input.
      if (pos >= source.length)
      {
        // there is no more data available to detect the padding. The
        // parse needs more data.
        return pos;
      }

      detectPadding(source, pos);
    }
    if (paddingCodec.isPresent())
    {
      pos = paddingCodec.parse(source, pos);
    }

    // otherwise, return the final result.
    return finishDecode(source, pos);
  }


  /**
   * Checks whether padding follows the record and enables the padding codec if so.
   *
   * @param source Byte array containing the data
   * @param pos Current offset
   */
  private void detectPadding(byte[] source, int pos)
  {
    int octet = 0;

    octet = peekTag(source, pos);
    if (octet == 160)
    {
      // padding present
      paddingCodec.setPresent(true);
    }
    paddingChecked = true;
  }
}
