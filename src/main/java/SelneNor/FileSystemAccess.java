package SelneNor;

import java.io.IOException;

public interface FileSystemAccess extends FileStore {

    void moveFile(String fileName, String otherFile, String filter) throws IOException, ConnectorException;

    void deleteFile(String fileName, String childName) throws IOException, ConnectorException;

    void createDir2(String fileName, String childName) throws IOException, ConnectorException;

    FileEntry[] listDir2(String fileName, String childName, String filter) throws IOException, ConnectorException;

    boolean fileExists(String fileName, String childName) throws IOException, ConnectorException;

    String getFileOrDirName(String fileName, String childName) throws IOException, ConnectorException;

    String getParentDirName2(String dirName) throws IOException, ConnectorException;

    void copyFile(String fileName, String otherFile, String filter) throws IOException, ConnectorException;
}
