package SelneNor;

import java.util.ArrayList;
import java.util.List;

/**
 * One change of a change log: the table it touches, the column values before and after it, and
 * whether the after values are to be inserted when the row is missing (upsert).
 */
public class TableChange {
  public String tableName = "";
  public boolean upsert;
  public List<NameValuePair> beforeValues = new ArrayList<NameValuePair>();
  public List<NameValuePair> afterValues = new ArrayList<NameValuePair>();
}
