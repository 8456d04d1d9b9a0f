/*
 * Declares a sink for output pieces: plain text, whole lines, values tagged by an integer
 * identity, and binary data with its content type and metadata.
 */
package SelneNor;

public interface ChunkWriter {

	void putText ( String value );
	void putNamed ( int identity, String value );
	void putBinary ( byte[] data, String prefix, String contentType, 
					 String arrivalId, boolean[] notes );
	void putLine ( String line );
	void putTag ( int identity, String data );
}
