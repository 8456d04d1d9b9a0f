package SelneNor;

import java.util.ArrayList;
import java.util.List;

/**
 * Resolves the "." and ".." segments of a path and folds repeated separators: "a/./b//../c"
 * becomes "a/c". An absolute path keeps its leading "/"; a ".." that would climb above the
 * root of an absolute path is an error.
 */
public class PathResolver {
  private final String path;

  public PathResolver(String path) {
    this.path = path == null ? "" : path;
  }

  public String normalize() {
    boolean absolute = path.startsWith("/") || path.startsWith("\\");
    List<String> segments = new ArrayList<String>();
    for (String part : path.split("[/\\\\]+")) {
      if (part.length() == 0 || part.equals("."))
        continue;
      if (part.equals("..")) {
        if (!segments.isEmpty() && !segments.get(segments.size() - 1).equals("..")) {
          segments.remove(segments.size() - 1);
          continue;
        }
        if (absolute)
          throw new IllegalArgumentException("The path [" + path + "] goes above its root.");
      }
      segments.add(part);
    }
    StringBuilder sb = new StringBuilder(absolute ? "/" : "");
    for (int i = 0; i < segments.size(); i++) {
      if (i > 0)
        sb.append('/');
      sb.append(segments.get(i));
    }
    return sb.toString();
  }

  public String resolve() {
    return normalize();
  }
}
