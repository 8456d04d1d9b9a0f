package SelneNor;

/**
 * Holds the intermediate (temporary) tables a script builds, e.g. "Orders#TEMP": TableRowLoader
 * reads a table's rows from it as input to an operation, and drops the table when done.
 */
public interface IntermediateTableStore {

  /** The rows of the intermediate table of that name. */
  public ParamMap[] readTable(String name) throws Exception;

  /** Drops the intermediate table of that name. */
  public void dropTable(String name) throws Exception;
}
