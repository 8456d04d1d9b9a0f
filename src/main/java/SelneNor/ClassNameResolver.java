package SelneNor;

import java.io.File;

/**
 * A module: a library (jar) of operations or formatters, by name and path. The module of a class
 * is named by its package.
 */
public class ClassNameResolver {
  private final String name;
  private final String path;

  public ClassNameResolver(String name, String path) {
    this.name = name;
    this.path = path;
  }

  /** A module for a jar file, named by the file without its extension. */
  public ClassNameResolver(File jar) {
    this(ValidationVisitor.getBaseName(jar.getName()), jar.getAbsolutePath());
  }

  public String getName() {
    return name;
  }

  public String getPath() {
    return path;
  }

  /** The name of the module of a class: its package. */
  public static String resolve(String className) {
    int dot = className == null ? -1 : className.lastIndexOf('.');
    return dot < 0 ? "" : className.substring(0, dot);
  }
}
