package SelneNor;

/**
 * Encodes header, body, trailer and an optional run element, all wrapped under tag 48.
 */
class EncodingFilter extends BaseSequenceParser
{
	EmptyBase headerCodec = new EmptyBase();
	ValueCodec bodyCodec = new ValueCodec();
	TrailerCodec trailerCodec = new TrailerCodec();
	RunCodec runCodec = new RunCodec();
	private boolean runSeen = false;

	/**
	 * The run starts absent. Decoding or a caller must mark it present.
	 */
	public EncodingFilter()
	{
		tag = 48;
		runCodec.setPresent(false);
		runCodec.tag = 160;
	}

	public void encode( ByteWriter buffer ) throws EncodingException
	{
		ByteWriter sb = new ByteWriter();
		headerCodec.writeTo( sb );
		bodyCodec.writeTo( sb );
		trailerCodec.writeTo( sb );

		// see if we need to encode the run
		if( runCodec.isPresent() )
		{
			// set flags for run codec...
			runCodec.setContextTag( 160 );
			// The run goes after the trailer, the same order decodeContent reads it.
			runCodec.writeTo( sb );
		}

		// finally encode the tag
		sb.wrap( tag );

		// return the data
		buffer.write( sb.toByteArray() );
	}

	protected int decodeContent( byte[] buffer, int i )
	{
		// position where this element ends
		int lastGoodPos = i + contentLength;

		// read the header of the tag...
		int headerPos = headerCodec.decode( buffer, i );
		// Decoding stops at the first invalid part and returns the position that part reached.
		if( !headerCodec.valid )
			return headerPos;

		// read the body of tag...
		int bodyPos = bodyCodec.decode( buffer, headerPos );
		if( !bodyCodec.valid )
			return bodyPos;

		// read the trailer of the tag...
		int trailerPos = trailerCodec.decode( buffer, bodyPos );
		if( !trailerCodec.valid )
			return trailerPos;

		// after retrieving all elements, check to see if we are the end
		if( trailerPos == lastGoodPos )
			return finishDecode( buffer, trailerPos );

		// test for 0xa0
		if ( !runSeen ) {
			// The run is probed only once per instance. Past the buffer end it returns without
			// calling finishDecode.
			if ( trailerPos < buffer.length )
				this.scanRun(buffer,  trailerPos);
			else
				return trailerPos;
		}

		// see if we have a run here, if so go for it...
		if( runCodec.isPresent() )
			trailerPos = runCodec.decode( buffer, trailerPos );

		// that covers all the bases, notify the next filter...
		return finishDecode( buffer, trailerPos );
	}

	private void scanRun ( byte[] buffer, int startPos )
	{
		// see if we have a run...
		if ( peekTag ( buffer, startPos ) == ( 128 | 32 ) )
			runCodec.setPresent ( true );
		runSeen = true;
	}
}
