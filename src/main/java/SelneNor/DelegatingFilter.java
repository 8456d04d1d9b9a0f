/*
 * Forwards encoding and decoding to an inner RdnSequenceEncoder, and marks itself complete once
 * the delegate reports finished.
 */
package SelneNor;

class DelegatingFilter extends BaseSequenceParser {
  RdnSequenceEncoder delegate = new RdnSequenceEncoder();
  
  @Override
  public void encode(ByteWriter sink) throws EncodingException {
    delegate.encode(sink);
  }

  @Override
  public int decode(byte[] input, int len) throws EncodingException {
    // After completion, decode returns len without calling the delegate.
    if (finished) {
      return len;
    }

    int result = delegate.decode(input, len);
    if (delegate.finished) markComplete();
    return result;
  }
}
