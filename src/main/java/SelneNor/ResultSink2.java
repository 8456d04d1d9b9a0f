package SelneNor;

public interface ResultSink2 {
    void onInfo(String string1, int int1, String string2);

    void onWarning(String string1, int int1, String string2);

    void onError(String string1, int int1, String string2);

    void onCertificate(String string1, byte[] bytes, String string2,
            String string3, String string4, boolean[] booleans1);

    void onConfirm(String string, int int1,
            boolean[] booleans);

    void onDataIn(String string, byte[] bytes);

    void onDataOut(String string, byte[] bytes);

    void onMessage(int int1, String string,
            int int2, String string2,
            String[] strings, byte[] bytes);
}
