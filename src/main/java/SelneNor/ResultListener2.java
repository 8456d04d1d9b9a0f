package SelneNor;

/**
 * Callback interface extending RowSink with notifications for messages, fields, notices,
 * properties, flags, entries, begin and end counts, progress, logging and key-value pairs; an
 * implementer supplies all eleven methods declared here.
 */
public interface ResultListener2
extends RowSink {
    void onMessage(int code, String text);

    void onField(String name, int index, String value);

    void onNotice(int code, String text);

    void onProperty(String name, String value);

    void onFlags(String name, boolean[] flags);

    void onEntry(String name, String type, String value, String source, String target, boolean enabled);

    void onBegin(int count);

    void onProgress(int id, long position, int length);

    void onEnd(int count);

    void onLog(int level, String text);

    void onPair(int index, String key, String value);
}
