/*
 * Filename filter that accepts only subdirectories whose names match a wildcard pattern, which
 * defaults to "*".
 */
package SelneNor;

import java.io.File;
import java.io.FilenameFilter;

class WildcardDirectoryFilter implements FilenameFilter {

  private String pattern = "*";

  public WildcardDirectoryFilter() {
  }

  public WildcardDirectoryFilter(String pattern) {
    this.pattern = pattern;
  }

  @Override
  public boolean accept(File folder, String name) {
    // The name is resolved against the folder's absolute path, so the directory check does not
    // depend on the working directory.
    File file = new File(folder.getAbsolutePath(), name);
    return file.isDirectory() && WildcardMatcher.matches(name, pattern);
  }
}
