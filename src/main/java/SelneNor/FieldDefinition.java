package SelneNor;

import java.util.Hashtable;
import java.util.Vector;

/**
 * An input, output or data attribute declared in an info block (<code>&lt;input name=... /&gt;</code>).
 */
public class FieldDefinition {
  public String name = "";
  public String description = "";
  public String dataType = "";
  /** The default value; null when none is declared. */
  public String defaultValue = null;
  /** The allowed values; null when any value is allowed. */
  public Vector values = null;
  public String style = "";
  /** The profile entry an input may be read from. */
  public String source = "";
  public String group = "";
  public String properties = "";
  public String other = "";
  public String alias = "";
  public String references = "";
  public String columnSize = "";
  public String scale = "";
  public boolean required = false;
  public boolean key = false;
  public boolean readOnly = false;
  public boolean normalized = false;
  public boolean nullable = true;
  /** -1: as the info says; 1: validate the value; 0: do not. */
  public int validate = -1;
  /** The attributes of the declaration in the <code>other:</code> namespace, by local name. */
  public Hashtable extras = new Hashtable();
}
