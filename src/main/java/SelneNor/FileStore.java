/*
 * Declares file-system operations on paths: opening named streams for reading or writing, moving,
 * deleting, creating directories and querying an entity tag and a size. Every method may throw
 * IOException or QbException3, so callers must handle both.
 */
package SelneNor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract interface FileStore
{
  public abstract InputStream openInput(String path, String name, boolean flag)
    throws IOException, QbException3;

  public abstract OutputStream openOutput(String path, String name, boolean flag)
    throws IOException, QbException3;

  public abstract void move(String source, String target)
    throws IOException, QbException3;

  public abstract void removeFile(String path)
    throws IOException, QbException3;

  public abstract void createDirectory(String path)
    throws IOException, QbException3;

  public abstract String getEtag(String path)
    throws IOException, QbException3;

  public abstract long getSize(String path)
    throws IOException, QbException3;
}
