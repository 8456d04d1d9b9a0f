package SelneNor;

/**
 * Encoding version for three segments.
 */
class ThreeStageEncoder extends BaseSequenceParser 
{

  HeaderSegment firstStage;
  BodySegment secondStage;
  TrailerSegment thirdStage;
  
  /**
   * Constructor
   */
  public ThreeStageEncoder() {
    
    // Intialize
    firstStage = new HeaderSegment();
    secondStage = new BodySegment();
    thirdStage = new TrailerSegment();
    
    // Setup
    tag = 48;
  }

  /**
   * Encodes information in the specified encoding.
   *
   * @param encoding The encoding to populate.
   */
  @Override
  public void encode(ByteWriter encoding)
    throws EncodingException {
    ByteWriter result;
    
    // Write segments
    result = new ByteWriter();
    // The header, body, trailer order must match the parse order in decodeContent.
    firstStage.encode(result);
    secondStage.encode(result);
    thirdStage.encode(result);

    // Wrap with the tag
    result.wrap(tag);
    // The three stages are wrapped under one tag before being appended to the caller's writer.
    encoding.write(result.toByteArray());
  }
  
  @Override
  protected int decodeContent(byte[] source, int startFrom) {
    int currentPosition;

    // Parse each segment
    currentPosition = firstStage.parse(source, startFrom);
    // Stops at the first stage that fails and returns its position. finishDecode runs only after
    // all three have parsed.
    if (!firstStage.parsed)
      return(currentPosition);
    currentPosition = secondStage.parse(source, currentPosition);
    if (!secondStage.parsed)
      return(currentPosition);
    currentPosition = thirdStage.parse(source, currentPosition);
    if (!thirdStage.parsed)
      return(currentPosition);
    
    currentPosition = finishDecode(source, currentPosition);
    
    return(currentPosition);
  }
  
}
