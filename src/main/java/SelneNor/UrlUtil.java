package SelneNor;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Reads script locations: <code>path?name=value&amp;...#label</code>, and the scripts kept in
 * jars, class path resources and the scripts database.
 */
public class UrlUtil {

  public static boolean isEmpty(String s) {
    return s == null || s.length() == 0;
  }

  /**
   * Splits a location into its path (parts[0]) and label after '#' (parts[1]), setting the query
   * parameters as attributes of the item.
   */
  public static void parse(String location, DataItem data, String[] parts) {
    String path = location == null ? "" : location;
    String label = null;
    int hash = path.indexOf('#');
    if (hash >= 0) {
      label = path.substring(hash + 1);
      path = path.substring(0, hash);
    }
    int q = path.indexOf('?');
    if (q >= 0) {
      String query = path.substring(q + 1);
      path = path.substring(0, q);
      String[] pairs = query.split("&");
      for (int i = 0; i < pairs.length; i++) {
        if (pairs[i].length() == 0)
          continue;
        int eq = pairs[i].indexOf('=');
        String name = decode(eq < 0 ? pairs[i] : pairs[i].substring(0, eq));
        String value = eq < 0 ? "" : decode(pairs[i].substring(eq + 1));
        if (data != null)
          data.add(name, value);
      }
    }
    if (parts != null) {
      if (parts.length > 0)
        parts[0] = path;
      if (parts.length > 1)
        parts[1] = label;
    }
  }

  private static String decode(String s) {
    try {
      return URLDecoder.decode(s, "UTF-8");
    } catch (Exception e) {
      return s;
    }
  }

  /** The path of a script as a jar entry: forward slashes, no leading slash. */
  public static String toJarPath(String path) {
    String p = StringUtils2.stripJarPrefix(path).replace('\\', '/');
    while (p.startsWith("/"))
      p = p.substring(1);
    return p;
  }

  /** The text of a script kept as a jar entry. */
  public static String getJarLookup(String path) throws QbException3 {
    try {
      return read(PathJoiner.openJarEntry(path));
    } catch (IOException e) {
      throw new QbException3("rsb:script", "Could not read the script " + path + ": " + e.getMessage());
    }
  }

  /** The text of a script kept as a resource of the system class path. */
  public static String getResourceLookup(String path) throws QbException3 {
    InputStream in = ClassLoader.getSystemResourceAsStream(toJarPath(path));
    if (in == null)
      in = UrlUtil.class.getClassLoader().getResourceAsStream(toJarPath(path));
    if (in == null)
      throw new QbException3("rsb:script", "The resource " + path + " was not found.");
    try {
      return read(in);
    } catch (IOException e) {
      throw new QbException3("rsb:script", "Could not read the resource " + path + ": " + e.getMessage());
    }
  }

  /** The text of a script kept in the scripts database (table APP_SCRIPTS, by name). */
  public static String getDatabaseLookup(String name) throws QbException3 {
    Connection conn = PathJoiner.connect();
    if (conn == null)
      throw new QbException3("databaseconn", "Unable to load the specified driver.");
    try {
      PreparedStatement ps = conn.prepareStatement("SELECT script FROM APP_SCRIPTS WHERE name=?");
      ps.setString(1, name);
      ResultSet rs = ps.executeQuery();
      try {
        if (!rs.next())
          throw new QbException3("databaseconn", "The script " + name + " was not found.");
        return rs.getString(1);
      } finally {
        rs.close();
        ps.close();
      }
    } catch (java.sql.SQLException e) {
      throw new QbException3("databaseconn", e.getMessage());
    } finally {
      try {
        conn.close();
      } catch (java.sql.SQLException e) {
        // closing after the read
      }
    }
  }

  private static String read(InputStream in) throws IOException {
    try {
      return FileOperation.read(in, "UTF-8");
    } finally {
      in.close();
    }
  }
}
