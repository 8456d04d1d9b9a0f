package SelneNor;

/**
 * A path resolved against the engine's location.
 */
public class ResolvedPath {
  public final String path;
  /** True when the path names a resource of the driver (jar://...). */
  public final boolean inJar;

  public ResolvedPath(String path, boolean inJar) {
    this.path = path;
    this.inJar = inJar;
  }
}
