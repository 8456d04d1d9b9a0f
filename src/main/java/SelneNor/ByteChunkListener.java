/*
 * Callback that receives a section of a byte buffer, given as offset and length.
 */
package SelneNor;

interface ByteChunkListener {
    void onChunk(byte[] buffer, int offset, int length);
}
