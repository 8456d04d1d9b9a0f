/*
 * Stores a cloned copy of each byte array passed to setData.
 */
package SelneNor;

abstract class BinaryPayload extends KeyedHashAlgorithmBase {
	protected byte[] data = new byte[0];
	
	public void setData(byte value[]) throws OAuthException {
		Object temp = value.clone();
		data = (byte[]) temp;
	}
}
