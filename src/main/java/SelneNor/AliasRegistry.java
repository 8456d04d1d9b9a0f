/*
 * Holds alias entries and finds them by a normalized name that may match either an entry's name or
 * its alias.
 */
package SelneNor;

import java.util.Vector;

public class AliasRegistry  {
  private Vector<AliasEntry> entries = new Vector<AliasEntry>();

  public boolean hasEntry(String name) {    
    return entries.contains(findEntry(name));
  }


  /**
   * Joins the values of every matching entry in insertion order, and returns null rather than an
   * empty array when nothing matches, which getFirstValue relies on.
   */
  private String[] findValues(String name){
    name = NameNormalizer.normalize(name);
    Vector<String> ret = new Vector<String>();
    for(AliasEntry e : entries){
      if(name.equals(e.getName()) || name.equals(e.getAlias())){
        ret.addAll(e.getValues());
      }
    }
    return ret.isEmpty() ? null : ret.toArray(new String[ret.size()]);
  }
  
  public String getFirstValue(String name){
    String[] vs = findValues(name);
    return vs == null ? null : vs[0];
  }

  
  private AliasEntry findEntry(String name) {
    name = NameNormalizer.normalize(name);
    for(AliasEntry e : entries) {
      if(name.equals(e.getName()) || name.equals(e.getAlias())) {
        return e;
      }
    }
    return null;
  }




  void addEntry(AliasEntry e) {
    entries.add(e);
  }

}
