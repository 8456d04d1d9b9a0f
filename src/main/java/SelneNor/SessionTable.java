/*
 * Exposes the attributes of the current request's HTTP session as a data item. Values are read and
 * written under lowercased keys, listKeys filters names by both the caller's pattern and
 * nameFilter, and createEntry returns a new table narrowed to the given pattern.
 */
package SelneNor;

import java.util.Vector;

class SessionTable extends SessionSource
{
  public static final String SESSION_PREFIX = "_session";
  public String nameFilter = "*";
  
  private RecordSource context = null;
  
  public SessionTable() {
    // The request is captured at construction, binding the table to the request current at that
    // moment.
    this.context = RequestContext2.get();
    this.name = "_session";
  }
  

  @Override
  public DataItem createEntry(String key, boolean readOnly)
  {
    SessionTable subset = new SessionTable();
    subset.nameFilter = key;
    return subset;
  }
  
  @Override
  public String getValue(String key, boolean readOnly) throws QbException3
  {
    String value = null;
    
    if ((this.context != null) && (this.context.getSession() != null)) {
      // Lowercasing the key matches how setValue stores it, and a missing session throws rather
      // than returning null.
      value = this.context.getSession().getAttribute(key.toLowerCase());
    } else {
      throw new QbException3("rsb:session", "An http session is not associated with the current request.");
    }
    
    return value;
  }
  
  @Override
  public Vector listKeys(String filter, boolean readOnly)
  {
    if (filter == null) {
      filter = "*";
    }
    Vector result = new Vector();
    
    // Without a session the list is simply empty, unlike getValue and setValue, which throw.
    if ((this.context != null) && (this.context.getSession() != null)) {
      String[] names = this.context.getSession().getAttributeNames();
      
      for (int i = 0; i < names.length; i++) {
        if ((WildcardMatcher.matches(names[i], filter)) && (WildcardMatcher.matches(names[i], this.nameFilter)))
        {
          result.add(names[i]);
        }
      }
    }
    return result;
  }
  

  @Override
  public void setValue(String key, String value)
    throws QbException3
  {
    if ((this.context != null) && (this.context.getSession() != null)) {
      this.context.getSession().setAttribute(key.toLowerCase(), value);
    } else {
      throw new QbException3("rsb:session", "An http session is not associated with the current request.");
    }
  }
}
