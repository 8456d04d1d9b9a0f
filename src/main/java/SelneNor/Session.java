package SelneNor;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The schema scripts that ship with the driver for a schema (the embedded copies of the
 * table, view and procedure scripts, used when Location holds no copy of its own). They are
 * resources of the class path under schemas/&lt;schema&gt;/, listed one file name a line in
 * schemas/&lt;schema&gt;/files.txt. Names are found without regard to case.
 */
public class Session {
  /** The folder of the class path the schemas are under. */
  public static final String RESOURCE_ROOT = "schemas/";
  /** The list of a schema's files. */
  public static final String INDEX_FILE = "files.txt";

  private static final Hashtable<String, Session> schemas = new Hashtable<String, Session>();

  private final String schema;
  private final String[] files;

  private Session(String schema, String[] files) {
    this.schema = schema;
    this.files = files;
  }

  /** The embedded scripts of a schema (none when the driver ships none for it). */
  public static Session forSchema(String schema) throws QbException3 {
    String name = StringUtils2.isNullOrEmpty(schema) ? "QuickBooks" : schema;
    synchronized (schemas) {
      Session s = schemas.get(name.toLowerCase());
      if (s == null) {
        s = new Session(name, readIndex(name));
        if (s.files.length > 0)
          schemas.put(name.toLowerCase(), s);
      }
      return s;
    }
  }

  private static String[] readIndex(String schema) throws QbException3 {
    List<String> names = new ArrayList<String>();
    InputStream in = Session.class.getClassLoader().getResourceAsStream(RESOURCE_ROOT + schema + "/" + INDEX_FILE);
    if (in != null) {
      try {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        try {
          String line;
          while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.length() > 0 && !line.startsWith("#"))
              names.add(line);
          }
        } finally {
          reader.close();
        }
      } catch (java.io.IOException e) {
        throw ErrorFactory2.create("ConnectionException", "The list of the embedded scripts of schema [{0}] could not be read: {1}", schema, e.getMessage());
      }
    }
    return names.toArray(new String[names.size()]);
  }

  public String getSchema() {
    return schema;
  }

  /** The names of the embedded scripts (e.g. Customers.rsd). */
  public String[] getEmbeddedFiles() {
    return files.clone();
  }

  /**
   * The location of an embedded script (jar://schemas/&lt;schema&gt;/&lt;file&gt;, which
   * PathJoiner.openJarEntry opens), null when the schema has none of that name.
   */
  public String resolve(String fileName) {
    if (StringUtils2.isNullOrEmpty(fileName))
      return null;
    String wanted = fileName.replace('\\', '/');
    int slash = wanted.lastIndexOf('/');
    if (slash >= 0)
      wanted = wanted.substring(slash + 1);
    for (String f : files)
      if (f.equalsIgnoreCase(wanted))
        return "jar://" + RESOURCE_ROOT + schema + "/" + f;
    return null;
  }

  /** Whether the schema has an embedded script of that name. */
  public boolean hasResource(String fileName) {
    return resolve(fileName) != null;
  }

  // ---------------------------------------------------------------- other names

  public boolean containsTable(String fileName) {
    return hasResource(fileName);
  }

  public boolean hasEmbeddedFile(String fileName) {
    return hasResource(fileName);
  }
}
