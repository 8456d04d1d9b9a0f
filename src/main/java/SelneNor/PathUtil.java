/*
 * Joins a parent and child path with forward slashes, then turns every slash into the platform
 * separator, and a null or empty side returns the other unchanged.
 */
package SelneNor;

import java.io.File;

class PathUtil
{
  public static String joinPaths(String parent, String child)
  {
    if ((parent == null) || (parent.length() == 0)) {
      return child;
    
    }
    if ((child == null) || (child.length() == 0)) {
      return parent;
    }
    
    // A child starting with either slash is returned exactly as given.
    if ((child.startsWith("\\")) || (child.startsWith("/"))) {
      return child;
    }
    
    parent = parent.replaceAll("\\\\", "/");
    child = child.replaceAll("\\\\", "/");
    
    if (!parent.endsWith("/")) {
      parent = parent + "/";
    }
    
    parent = parent + child;

    // backslashes must be escaped in a replacement string
    parent = parent.replaceAll("/", File.separator.replaceAll("\\\\", "\\\\\\\\"));
    
    return parent;
  }
}
