package SelneNor;

class DelegatingFilter extends BaseSequenceParser {
  EncodingFilter delegate = new EncodingFilter();
  
  @Override
  public void configure(EncodingSink sink) throws QbException2 {
    delegate.configure(sink);
  }

  @Override
  public int process(byte[] input, int len) throws QbException2 {
    if (finished) {
      return len;
    }

    int result = delegate.process(input, len);
    finished = delegate.finished;
    return result;
  }
}
