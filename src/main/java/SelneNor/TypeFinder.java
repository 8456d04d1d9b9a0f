package SelneNor;

/**
 * Finds classes (operations, formatters, compiled scripts) by name, in jars or on the class path.
 */
public interface TypeFinder {

  /** A finder over the classes of a jar file. */
  public TypeFinder openJar(String jarFile) throws QbException3;

  /** The class of a fully qualified name, of a kind; null when there is none. */
  public ClassHolder loadClass(String className, int kind) throws QbException3;

  public default ClassHolder find(String className, int kind) throws QbException3 {
    return loadClass(className, kind);
  }

  public default ClassHolder getValue(String className, int kind) throws QbException3 {
    return loadClass(className, kind);
  }
}
