package SelneNor;

import java.util.Hashtable;

/**
 * The names operations and formatters are shown and called by, made from their class names, and
 * the aliases registered for them.
 */
public class TypeNameFactory {
  private static final Hashtable aliases = new Hashtable();

  /** The resource naming the attribute formatters the scripts call and their classes (name=Class a line). */
  public static final String FORMATTERS_RESOURCE = "formatters.txt";
  /** The formatter classes by the names the scripts call them by (lower case). */
  private static final Hashtable formatters = new Hashtable();
  /** The names of the formatters by their class names. */
  private static final Hashtable formatterNames = new Hashtable();

  static {
    registerFormatters();
  }

  /**
   * Reads the attribute formatters of the resource: each line name=Class, the class in this
   * package; # begins a comment. A formatter whose class the build leaves out stays unknown.
   */
  static void registerFormatters() {
    java.io.InputStream in = TypeNameFactory.class.getResourceAsStream(FORMATTERS_RESOURCE);
    if (in == null)
      return;
    try {
      java.io.BufferedReader reader = new java.io.BufferedReader(new java.io.InputStreamReader(in, "UTF-8"));
      try {
        String line;
        while ((line = reader.readLine()) != null) {
          line = line.trim();
          int eq = line.indexOf('=');
          if (line.startsWith("#") || eq <= 0)
            continue;
          String name = line.substring(0, eq).trim().toLowerCase();
          try {
            Class type = Class.forName(TypeNameFactory.class.getPackage().getName() + "." + line.substring(eq + 1).trim());
            formatters.put(name, type);
            formatterNames.put(type.getName(), name);
          } catch (ClassNotFoundException e) {
            // not in this build: calling the formatter reports it is not known
          }
        }
      } finally {
        reader.close();
      }
    } catch (java.io.IOException e) {
      throw new IllegalStateException("The list of formatters could not be read: " + e.getMessage(), e);
    }
  }

  /** The class of the attribute formatter the scripts call by a name; null when there is none. */
  public static Class findFormatter(String name) {
    return name == null ? null : (Class) formatters.get(name.toLowerCase());
  }

  /** The name the scripts call a formatter class by; null when the class is no registered formatter. */
  public static String formatterName(Class type) {
    return type == null ? null : (String) formatterNames.get(type.getName());
  }

  /**
   * The display name of a class: an operation's simple name starting in lower case, a formatter's
   * registered name, else its simple name in lower case.
   */
  public static String create(String className, int kind) {
    if (kind != QbObjectInfo.TYPE_OPERATION && formatterNames.containsKey(className))
      return (String) formatterNames.get(className);
    String simple = className.substring(className.lastIndexOf('.') + 1);
    simple = simple.substring(simple.lastIndexOf('$') + 1);
    if (kind == QbObjectInfo.TYPE_OPERATION)
      return simple.length() == 0 ? simple : Character.toLowerCase(simple.charAt(0)) + simple.substring(1);
    return simple.toLowerCase();
  }

  /** Registers another name for an operation. */
  public static void registerAlias(String alias, String name) {
    aliases.put(alias.toLowerCase(), name);
  }

  /** The name an alias stands for; null when it is no alias. */
  public static String resolveAlias(String alias) {
    return alias == null ? null : (String) aliases.get(alias.toLowerCase());
  }
}
