package SelneNor;

class DelegatingFilter extends BaseSequenceParser {
  RdnSequenceEncoder delegate = new RdnSequenceEncoder();
  
  @Override
  public void encode(ByteWriter sink) throws EncodingException {
    delegate.configure(sink);
  }

  @Override
  public int decode(byte[] input, int len) throws EncodingException {
    if (finished) {
      return len;
    }

    int result = delegate.process(input, len);
    if (delegate.finished) markComplete();
    return result;
  }
}
