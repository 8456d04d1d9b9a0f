/*
 * Callbacks a log sink receives beyond RowSink: records, attributes, message details, warnings,
 * file entries and details, indexed sections with begin, entry and end, and named flag arrays.
 * ErrorReporter sends its errors through reportMessageDetail.
 */
package SelneNor;

public interface LogSink extends RowSink {
    void reportRecord(String recordType, int nesting, String nestedText);
    void reportAttribute(String attribute, String name);
    void reportMessageDetail(String messageType, String caption, String text);
    void reportWarning(String kind, String description, String group);
    void reportFileEntry(String path, String relativePath, String kind, String extension, String fileType, long fileSize);
    void reportFileDetail(String path, long fileSize, String kind, String group, String fileType, String permissions, String modifiedTime, String checksum, String groupName);
    void setIndexName(int position, String name);
    void beginIndex(int count);
    void reportIndexEntry(int count, long progress, int total, String name);
    void endIndex(int count);
    void setFlags(String key, boolean[] flags);
}
