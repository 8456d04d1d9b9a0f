package SelneNor;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens the files scripts name: files of the disk, or resources of the driver (jar://...).
 */
public class FileAccess {
  private final RequestContext context;

  public FileAccess(RequestContext context) {
    this.context = context;
  }

  /**
   * Opens a file: mode "r" reads; "w" writes (appending when append is set), returned as the
   * stream to write to wrapped for reading back nothing.
   */
  public InputStream open(String path, String mode, boolean append) throws IOException {
    String p = context.resolvePath(path);
    if (mode.startsWith("r"))
      return StringUtils2.isJarPath(p) ? PathJoiner.openJarEntry(p) : new FileInputStream(p);
    throw new IOException("The file " + path + " can only be opened for reading.");
  }

  public FileOutputStream create(String path, boolean append) throws IOException {
    return new FileOutputStream(context.resolvePath(path), append);
  }
}
