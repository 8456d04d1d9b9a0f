/*
 * Decodes PPMd-compressed data into the window as a state machine advanced by decodeStep. State 0
 * reads a 16-bit property word and builds the model, state 1 decodes symbols, state 14 flushes the
 * model and decodes once, and state 7 is the end.
 */
package SelneNor;

class PpmdDecoder extends AbstractDecoder
{
  protected static final int STATE_INIT = 0;
  protected static final int STATE_MODEL = 1;
  protected static final int STATE_HEADER = 2;
  protected static final int MAX_ORDER = 16;
  protected static final int MIN_ORDER = 1;
  protected static final int MAX_ALLOC_SIZE = 256;
  protected static final int STATE_FLUSH = 14;
  private long memorySize = 0L;
  private PpmdModel model;
  
  public PpmdDecoder(long length)
  {
    this.memorySize = length;
  }
  
  @Override
  protected boolean decodeStep()
  {
    try
    {
      switch (this.state) {
      case 0: 
        int properties = this.input.readBits(16);
        

        // Properties 0x0235 give order 5+1 = 6, size 0x23+1 = 36 and remaining high bits of 0. A
        // low nibble of 0 gives order 1, which the check below rejects.
        int order = (properties & 0xF) + 1;
        int size = (properties >> 4 & 0xFF) + 1;
        
        if ((order < 2) || (order > 16)) {
          throw new EncodingException(101, "Bad model order.");
        }
        if ((size < 1) || (size > 256)) {
          throw new EncodingException(101, "Bad allocation size.");
        }
        this.model = new PpmdModel(order, size, properties >>> 12);
        if (!this.model.allocate(this.memorySize - 2L)) {
          throw new EncodingException(153, "Memory allocation for PPMd failed!");
        }
        this.state = 1;
        // falls through: decode right after the model is set up
      
      case 1: 
        // A result of 1 ends decoding and returns true, while any other result returns false and
        // stays in state 1.
        switch (this.model.decodeSymbol(this.input, this.window)) {
        case 0: 
          return false;
        case 1: 
          this.state = 7;
          return true;
        }
        return false;
      case 14: 
        this.model.flush(0);
        this.model.decodeSymbol(this.input, this.window);
        this.state = 7;
        return true;
        

      case 7: 
        return false;
      default: 
        throw new EncodingException(199, "End of case statement!");
      }
      





    }
    catch (EncodingException e)
    {

      // Code 130 ends the step quietly. Other decoding errors pass through, and any other
      // exception becomes code 101.
      if (e.getCode() == 130) {
        return false;
      }
      
      throw e;

    }
    catch (Exception e2)
    {
      throw new EncodingException(101, "Error decoding compressed data.");
    }
  }
  

  @Override
  public void startDecoding()
  {
    this.state = 14;
  }
}
