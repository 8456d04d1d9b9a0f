package SelneNor;

import java.util.Hashtable;

/**
 * What the sessions of a server share: the statements prepared with sp_prepare / sp_prepexec,
 * kept under the handle the client got, with the parameter declarations they were prepared with.
 */
public class SharedRegistry {
  private final Hashtable<Integer, String[]> statements = new Hashtable<Integer, String[]>();
  private int nextHandle = 1;

  /** Keeps a statement and returns its handle. */
  public synchronized int register(String sql, String parameterDefinitions) {
    int handle = nextHandle++;
    if (nextHandle == Integer.MAX_VALUE)
      nextHandle = 1;
    statements.put(Integer.valueOf(handle), new String[] { sql, parameterDefinitions });
    return handle;
  }

  /** The statement and its parameter declarations, or null for an unknown handle. */
  public String[] lookup(int handle) {
    return statements.get(Integer.valueOf(handle));
  }

  public boolean remove(int handle) {
    return statements.remove(Integer.valueOf(handle)) != null;
  }
}
