package SelneNor;

/**
 * Brings a command-line option name to the form the AliasRegistry keeps: without its leading
 * option marks ("-", "--" or "/"), trimmed and in lower case; "-Hostname" becomes "hostname".
 */
public class NameNormalizer {
  public static String normalize(String name) {
    if (name == null)
      return "";
    String s = name.trim();
    int i = 0;
    while (i < s.length() && (s.charAt(i) == '-' || s.charAt(i) == '/'))
      i++;
    return s.substring(i).trim().toLowerCase();
  }
}
