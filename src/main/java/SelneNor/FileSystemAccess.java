/*
 * Extends FileStore with file operations that each take a name plus a second name or a filter, and
 * may fail with IOException or QbException3. HttpFileAccess implements these either by delegating
 * to its single-argument methods or by throwing IOException.
 */
package SelneNor;

import java.io.IOException;

public interface FileSystemAccess extends FileStore {

    void moveFile(String fileName, String otherFile, String filter) throws IOException, QbException3;

    void deleteFile(String fileName, String childName) throws IOException, QbException3;

    void createDir2(String fileName, String childName) throws IOException, QbException3;

    FileEntry[] listDir2(String fileName, String childName, String filter) throws IOException, QbException3;

    boolean fileExists(String fileName, String childName) throws IOException, QbException3;

    String getFileOrDirName(String fileName, String childName) throws IOException, QbException3;

    String getParentDirName2(String dirName) throws IOException, QbException3;

    void copyFile(String fileName, String otherFile, String filter) throws IOException, QbException3;
}
