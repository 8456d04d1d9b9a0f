package SelneNor;

import java.util.Vector;

/**
 * Walks the tags of a parsed script. Each tag shows itself through {@link ValidationRule#accept};
 * a tag the visitor cannot handle reports its keyword, and {@link #check} then fails. The
 * {@link CodeWriter} subclass writes the script as code.
 */
public abstract class ValidationVisitor {
  private final Vector unsupported = new Vector();
  private ElementNode current;

  /** The name of the visitor, used in its messages. */
  public abstract String getName();

  /** Notes the element being visited. */
  public ValidationVisitor visit(ElementNode element) {
    this.current = element;
    return this;
  }

  public ElementNode getCurrent() {
    return current;
  }

  /** Fails when a tag reported a keyword this visitor does not handle. */
  public void check() throws QbException3 {
    if (unsupported.size() > 0)
      throw new QbException3("rsb:compile", getName() + " does not support " + StringUtils2.join(", ", (String[]) unsupported.toArray(new String[0])) + ".");
  }

  /** Reports a keyword the visitor does not handle. */
  public void unsupported(String keyword) {
    if (!unsupported.contains(keyword))
      unsupported.add(keyword);
  }

  public void fail(String keyword) {
    unsupported(keyword);
  }

  public void report(String keyword) {
    unsupported(keyword);
  }

  public void reject(String keyword) {
    unsupported(keyword);
  }

  public void visitTag(String keyword) {
    unsupported(keyword);
  }

  public void notifyKeyword(String keyword) {
    unsupported(keyword);
  }

  public void reportUnsupportedTag(String keyword) {
    unsupported(keyword);
  }

  /** The keywords reported as not handled. */
  public Vector getUnsupported() {
    return unsupported;
  }

  // ---------------------------------------------------------------- names of scripts

  /** The file name of a path without its folder and extension. */
  public static String getBaseName(String path) {
    String name = fileName(path);
    int dot = name.lastIndexOf('.');
    return dot > 0 ? name.substring(0, dot) : name;
  }

  /** The extension of a path, without the dot; empty when there is none. */
  public static String getExtension(String path) {
    String name = fileName(path);
    int dot = name.lastIndexOf('.');
    return dot > 0 ? name.substring(dot + 1) : "";
  }

  /** The package name of the code made from the script at a path: its folders as identifiers. */
  public static String toPackageName(String path) {
    String p = path == null ? "" : path.replace('\\', '/');
    int slash = p.lastIndexOf('/');
    String folder = slash > 0 ? p.substring(0, slash) : "";
    StringBuilder sb = new StringBuilder("rsbscripts");
    String[] parts = folder.split("/");
    for (int i = 0; i < parts.length; i++)
      if (parts[i].length() > 0 && !parts[i].equals("~") && !parts[i].equals("."))
        sb.append('.').append(identifier(parts[i]));
    return sb.toString();
  }

  /** The class name of the code made from the script at a path: its file name as an identifier. */
  public static String toClassName(String path) {
    String ext = getExtension(path);
    return identifier(getBaseName(path)) + (ext.length() > 0 ? "_" + identifier(ext) : "");
  }

  public static String getPrefix(String operation) {
    return toPackageName(operation);
  }

  public static String getLocalName(String operation) {
    return toClassName(operation);
  }

  private static String fileName(String path) {
    if (path == null)
      return "";
    String p = path.replace('\\', '/');
    return p.substring(p.lastIndexOf('/') + 1);
  }

  private static String identifier(String s) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < s.length(); i++) {
      char ch = s.charAt(i);
      sb.append(Character.isJavaIdentifierPart(ch) ? ch : '_');
    }
    if (sb.length() == 0 || !Character.isJavaIdentifierStart(sb.charAt(0)))
      sb.insert(0, '_');
    return sb.toString();
  }
}
