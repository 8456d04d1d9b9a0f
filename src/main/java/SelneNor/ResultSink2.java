/*
 * Receives callbacks for eight kinds of events: start, end, error, file, flags, data, binary and
 * record. Each carries strings, ints, byte arrays or boolean arrays, and none returns a value.
 */
package SelneNor;

public interface ResultSink2 {
    void onStart(String string1, int int1, String string2);

    void onEnd(String string1, int int1, String string2);

    void onError(String string1, int int1, String string2);

    void onFile(String string1, byte[] bytes, String string2,
            String string3, String string4, boolean[] booleans1);

    void onFlags(String string, int int1,
            boolean[] booleans);

    void onData(String string, byte[] bytes);

    void onBinary(String string, byte[] bytes);

    void onRecord(int int1, String string,
            int int2, String string2,
            String[] strings, byte[] bytes);
}
