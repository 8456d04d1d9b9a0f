/*
 * Declares a sink for primitive values, byte arrays and charset-encoded strings, where any write
 * can fail with IOException. Only some methods state byte order with an LE or BE suffix, so for
 * writeInt, writeLong, writeFloat and writeDouble the order is left to each implementation.
 */
package SelneNor;

import java.io.IOException;
import java.nio.charset.Charset;

public interface DataWriter {

    void writeByte(int it) throws IOException;

    void writeShort(int it) throws IOException;

    void writeChar(int it) throws IOException;

    void writeBoolean(int value) throws IOException;

    void writeLongBE(long value) throws IOException;

    void writeFloat(float value) throws IOException;

    void writeDouble(double it) throws IOException;

    void writeInt(int value) throws IOException;

    void writeIntLE(int value) throws IOException;

    void writeIntBE(int value) throws IOException;

    void writeLong(long value) throws IOException;

    void writeFloatBE(float it) throws IOException;

    void writeDoubleBE(double it) throws IOException;

    void writeBytes(byte[] data) throws IOException;

    void writeString(String text, Charset charset) throws IOException;

}
