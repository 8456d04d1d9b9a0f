package SelneNor;

import java.util.Hashtable;

/**
 * The names operations and formatters are shown and called by, made from their class names, and
 * the aliases registered for them.
 */
public class TypeNameFactory {
  private static final Hashtable aliases = new Hashtable();

  /**
   * The display name of a class: an operation's simple name starting in lower case, a formatter's
   * in lower case.
   */
  public static String create(String className, int kind) {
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
