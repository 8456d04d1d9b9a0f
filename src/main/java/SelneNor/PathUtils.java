package SelneNor;

import java.io.File;

/**
 * Paths of files named in scripts.
 */
public class PathUtils {

  /** Replaces a leading '~' by the engine's location. */
  public static String expandTilde(RequestContext context, String path) {
    return path.startsWith("~") ? context.resolvePath(path) : path;
  }

  /** A path relative to a base folder, unless it is rooted. */
  public static String combine(RequestContext context, String base, String path) {
    return combine(base, path);
  }

  public static String combine(String base, String path) {
    if (base == null || base.length() == 0 || new File(path).isAbsolute() || StringUtils2.isJarPath(path))
      return path;
    return StringUtils2.combinePath(base, path);
  }

  public static ResolvedPath resolve(RequestContext context, String path) {
    String p = context.resolvePath(path);
    return new ResolvedPath(p, StringUtils2.isJarPath(p));
  }
}
