package SelneNor;

/**
 * This step writes to the response stream, serializing each DataItem to Xml before writing.
 */
public class ResponseWriter3 implements ProcessingStep {

    private static final String CONTENT_TYPE = "application/xml";

    private QueryTextBuilder handler = null;
    /**
     * Text stays here only between append and flush. A successful flush replaces the buffer.
     */
    private StringBuffer buffer = new StringBuffer();
  
	/**
	 * Create a result-streaming handler.
	 * @param concrete The actual serialization handler responsible for result segments
	 */
    public ResponseWriter3(QueryTextBuilder concrete) {
        handler = concrete;
	}

	///////////////////////////////////////////////////////////////////////////////////////////////
//	Interface ProcessingStep
	///////////////////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Stream each chunk of XML data to the client, without waiting for the termination segment.
	 * @param object The task context passed by the caller
	 * @param result The next object to serialize and stream
	 */
	@Override
	public void visit(RequestContext object, DataItem result) throws QbException3 {
	    HtcResult tmp = new HtcResult(result);
	    // Marked non-final so each item is serialized as an intermediate chunk, not the closing
	    // segment.
	    tmp.setFinal(false);
		String output = this.handler.buildText(tmp);
		// Empty output is skipped, so no zero-length writes or flushes reach the stream.
		if( output!=null && !output.equals("") )
		{
		  this.buffer.append(output);
		  this.flushBuffer(object);
		}
	}
	
	/**
	 * Stream the opening segment before submitting the actual query.
	 * @param object The task context passed by the caller
	 */
	@Override
	public void beforeProcess(RequestContext object) throws QbException3 {
	  String output = this.handler.describe();
	  if( output!=null && !output.equals("") )
	  {
	    this.buffer.append(output);
	    this.flushBuffer(object);
	  }
	}
	
	//flush the buffer
	private void flushBuffer(RequestContext object) throws QbException3
	{
	  try
	  {
	    // With no output stream the bytes are dropped, but the buffer is still cleared.
	    byte[] data = StringUtils2.toBytes(this.buffer.toString());
	    if (object.outputStream != null) {
          object.outputStream.write(data);
          // Flushing after every chunk streams results to the client without waiting for the end.
          object.outputStream.flush();
	    }
	    // Reset only after a successful write. If the write fails, the text stays buffered and the
	    // next flush sends it again.
	    this.buffer = new StringBuffer();
	  }
	  catch(Exception e)
	  {
	    throw new QbException3("rsb:repsonse", "Unable to write to the response." +
	      "The write failed because of the following error." + EncodingException.getMessage(e));
	  }
	}
	
	/**
	 * Rethrows the error that has occurred.
	 * @param object The task context passed by the caller
	 * @param e The problem that has occurred
	 */
	@Override
	public void onError(RequestContext object, QbException3 e) throws QbException3 {
	  // Errors are not written to the stream; they go back to the caller unchanged.
	  throw e;
	}
	
	/**
	 * Stream the closing segment at the end of a query.
	 * @param object The task context passed by the caller
	 */
	@Override
	public void afterProcess(RequestContext object) throws QbException3 {
	  // The closing segment is built from the context's current item, with null params.
	  String output = this.handler.buildWithParams(new HtcResult(object.getDataItem()), null);
	  if( output!=null && !output.equals("") )
	  {
	    this.buffer.append(output);
	    this.flushBuffer(object);
	  }
	}
	
}
