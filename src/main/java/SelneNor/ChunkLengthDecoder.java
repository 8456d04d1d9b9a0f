/*
 * Defines a tagged structure made of an EmptyBase segment followed by a ValueSegment. encode
 * writes both segments into a scratch writer, wraps them with the tag and appends the bytes to the
 * caller's writer. decodeContent parses the two segments in the same order, each one starting
 * where the previous one stopped.
 */
package SelneNor;

/**
 * Encodes and parses a tagged structure made of two segments.
 */
class ChunkLengthDecoder extends BaseSequenceParser 
{

    EmptyBase firstSegment;
    ValueSegment secondSegment;
    
    public ChunkLengthDecoder() {
      
      // Intialize
      firstSegment = new EmptyBase();
      secondSegment = new ValueSegment();
      
      // Set-up
      tag = 48;
    }
  
    @Override
    public void encode(ByteWriter encoding)
      throws EncodingException {
      ByteWriter result;
      
      // Write segments
      result = new ByteWriter();
      firstSegment.encode(result);
      secondSegment.encode(result);
  
      // Wrap with the tag
      result.wrap(tag);
      encoding.write(result.toByteArray());
    }
    
    @Override
    protected int decodeContent(byte[] source, int startFrom) {
      int currentPosition;
  
      // Parse each segment
      currentPosition = firstSegment.parse(source, startFrom);
      // If a segment fails, decoding ends at that segment's own position, so finishDecode runs
      // only after both segments succeed.
      if (!firstSegment.parsed)
        return(currentPosition);
      currentPosition = secondSegment.parse(source, currentPosition);
      if (!secondSegment.parsed)
        return(currentPosition);
      
      currentPosition = finishDecode(source, currentPosition);
      
      return(currentPosition);
    }
  
 }
