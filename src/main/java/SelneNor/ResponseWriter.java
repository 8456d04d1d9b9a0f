/*
 * Declares write calls with parameter lists like those of ResponseBuilder, plus writeIntBytes,
 * writeText and flush. The parameters are unnamed, so only implementations fix their roles.
 */
package SelneNor;

public interface ResponseWriter {
	void writeIntString(int arg0, String arg1);

	void writeStringIntString(String arg0, int arg1, String arg2);

	void writeIntBytes(int arg0, byte[] arg1, boolean arg2);

	void writeIntText(int arg0, String arg1);

	void writeIntName(int arg0, String arg1);

	void writeNamedText(String arg0, String arg1);

	void flush();

	void writeFlags(String arg0, boolean[] arg1);

	void writeFields(String arg0, String arg1, String arg2, String arg3,
			String arg4, boolean arg5);

	void writeBlock(byte[] arg0, String arg1, String arg2, String arg3,
			boolean[] arg4);

	void writeText(String arg0);
}
