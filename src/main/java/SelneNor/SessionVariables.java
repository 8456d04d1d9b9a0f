package SelneNor;

import java.util.Hashtable;

/**
 * The variables of the server that statements read (@@SPID, @@VERSION, @@SERVERNAME, ...), by
 * name without regard to case.
 */
public class SessionVariables {
  private final Hashtable<String, Object> values = new Hashtable<String, Object>();

  public void set(String name, Object value) throws DatabaseException {
    if (StringUtils2.isNullOrEmpty(name) || name.charAt(0) != '@')
      throw new DatabaseException(20, ErrorMessages.variableNameEmpty);
    if (value == null)
      values.remove(name.toUpperCase());
    else
      values.put(name.toUpperCase(), value);
  }

  public Object get(String name) throws DatabaseException {
    if (StringUtils2.isNullOrEmpty(name))
      throw new DatabaseException(20, ErrorMessages.variableNameEmpty);
    return values.get(name.toUpperCase());
  }

  public boolean contains(String name) {
    return name != null && values.containsKey(name.toUpperCase());
  }
}
