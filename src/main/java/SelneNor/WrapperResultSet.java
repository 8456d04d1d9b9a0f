/*
 * Presents a ResultCursor through the column list of a ResultSink3 statement. Each statement
 * column is read straight from a matching cursor column, or else computed from its binding's
 * formula or constant. The constructor runs buildColumnMap once, matching statement columns by
 * lowercased, optionally table-qualified names against the cursor metadata and storing each
 * position, or -1, in columnMappings. Navigation forwards to the cursor and keeps a separate
 * currentRow counter, which readValue checks first, so next or absolute must succeed before any
 * read.
 */
package SelneNor;

import java.sql.Types;
import java.util.HashMap;

class WrapperResultSet
    extends AbstractResultSet
{
  /**
   * Every navigation call and mapped read goes to this cursor.
   */
  protected ResultCursor resultSet;

  /**
   * Starts at -1 before the first row and moves only when the cursor's own move succeeds.
   */
  protected int currentRow = -1;
  /**
   * Runs parallel to the statement's columns: each entry holds a cursor column position, or -1.
   */
  private ColumnMapping[] columnMappings;
  /**
   * Makes ColumnRef columns match on their qualified name.
   */
  private boolean useQualifiedNames;
  /** The statement whose columns the wrapped result is read as (it hides the task the base keeps). */
  protected ResultSink3 statement;

  public WrapperResultSet(ResultCursor rSet,
      ResultSink3 statement, BaseConnection dbThread)
      throws Exception
  {
    this(rSet, statement, dbThread, false);
  }

  public WrapperResultSet(ResultCursor rSet,
      ResultSink3 statement, BaseConnection dbThread, boolean useQualifiedNames)
      throws Exception
  {
    super(statement, dbThread, null);
    this.statement = statement;
    this.useQualifiedNames = useQualifiedNames;
    resultSet = rSet;

    // Runs last because it reads the statement and cursor assigned just above.
    buildColumnMap();

  }

  @Override
  public void setConnection(Connection2 connection)
  {
    resultSet.setConnection(connection);
  }

  @Override
  public Object getObject(int idx) throws Exception
  {
    return readValue(idx, -1);
  }

  @Override
  public Object getScaledObject(int index, int scale) throws Exception
  {
    // readValue treats this second argument as a target type code, where -1 means the column's
    // declared type.
    return readValue(index, scale);
  }

  @Override
  public boolean previous() throws Exception
  {
    try
    {
      // A failed move at either end leaves currentRow on the last row reached.
      boolean rc = resultSet.previous();
      if (rc)
        currentRow--;
      return rc;
    }
    catch (Exception ex)
    {
      throw new QbException3("WrapperResultSet",
        EncodingException.getMessage(ex));
    }
  }

  @Override
  public boolean next() throws Exception
  {
    try
    {
      boolean rc = resultSet.next();
      if (rc)
        currentRow++;
      return rc;
    }
    catch (Exception ex)
    {
      throw new QbException3("WrapperResultSet",
        EncodingException.getMessage(ex));
    }
  }

  @Override
  public boolean absolute(int row) throws Exception
  {
    try
    {
      boolean rc = resultSet.absolute(row);
      if (rc)
        this.currentRow = row;
      return rc;
    }
    catch (Exception ex)
    {
      throw new QbException3("WrapperResultSet",      EncodingException.getMessage(ex));
    }
  }

  @Override
  public void beforeFirst() throws Exception
  {
    try
    {
      resultSet.beforeFirst();
      // With the counter back at -1, readValue refuses reads until a move succeeds.
      currentRow = -1;
    }
    catch (Exception ex)
    {
      throw new QbException3("WrapperResultSet",EncodingException.getMessage(ex));
    }
  }

  @Override
  public int getRow() throws Exception
  {
    // Answers from the local counter, not from the cursor.
    return currentRow;
  }

  @Override
  public int getRowCount()
  {
    if (resultSet != null)
      return resultSet.getRowCount();
    return -1;
  }

  /** A result over the same wrapped result, at the same row. */
  @Override
  public AbstractResultSet copy() throws Exception
  {
    // The cursor object is shared, so moving either wrapper moves both, while only the mover's
    // counter changes.
    WrapperResultSet copy = new WrapperResultSet(resultSet, statement, connection, useQualifiedNames);
    copy.currentRow = currentRow;
    return copy;
  }

  /** The value of a column of the current row as a SQL type (-1: the column's own type). */
  @Override
  protected Object convertValue(int column, int sqlType, int length) throws Exception
  {
    return readValue(column, sqlType);
  }

  /**
   * Reads statement column idx at the current row in one of three ways. A mapped column comes from
   * the cursor; a bound constant is converted from its string; an active formula is evaluated
   * against the cursor and converted through its string form when the target type differs from the
   * function's return type. An unbound column, or one with neither formula nor constant, gives
   * null.
   */
  private Object readValue(int idx, int scale) throws Exception
  {

    if (currentRow == -1)
      throw new QbException3("CBaseResultSet",
        ErrorFactory2.translate(
          "You must iterate through the result set and check for the next row before reading from it."));

    Object ret = null;
    ExpressionHolder binding = this.statement
      .getColumns().get(idx).getBinding();
    if (binding == null || resultSet == null || currentRow == -1)
      return null;
    ResultCursor rset = resultSet;
    // The stored position indexes the cursor's metadata, not the statement's columns.
    int seqID = columnMappings[idx].getIndex();

    //mapped columns are read straight from the wrapped result set
    if (seqID > -1)
    {
      try {
        if (scale == -1)
        {
          ColumnInfo md = binding.getColumn();
          // Without metadata the cursor chooses the Java type.
          if (md != null)
            ret = rset.getObject(seqID, md.getDataType());
          else
            ret = rset.getObject(seqID);
        }
        else
          ret = rset.getObject(seqID, scale);
        }
        catch (Exception ex)
        {
          throw new QbException3("WrapperResultSet",
              EncodingException.getMessage(ex));
        }
      }
      else
      {
      // Check if there is a function associated
      if (binding.formula == null || !binding.useFormula)
      {
        // If not, check if there is an overridden value
        if (binding.constant != null && binding.hasConstant)
        {
          Object override = binding.constant.asString((String) null);
          //get the column's target type
          ColumnInfo md = binding.getColumn();
          // With neither metadata nor a requested type, the constant's string is returned as is.
          if (md == null && scale == -1)
            ret = override;
          else
          {
            if (scale == -1)
              scale = md.getDataType();
            ret = DbUtilities.convert((String) override, scale,
                md.getPrecision());
          }
        }
      }
      else
      {
        if (scale == -1)
        {
          ColumnInfo md = binding.getColumn();
          if (md != null)
          {
            scale = md.getDataType();
          }
        }

        int functionScale;
        FunctionDefinition def = binding.formula.getFunction();
        // The declared return type decides whether conversion is needed; without a definition the
        // result counts as VARCHAR.
        if (def != null )
          functionScale = def.getReturnType();
        else
          //without a definition the function value is read as a string
          functionScale = Types.VARCHAR;

        // Execute the function
        try
        {
          ret = binding.formula.evaluate(resultSet);
        }
        catch (Exception ex)
        {
          throw new QbException3("WrapperResultSet",
              EncodingException.getMessage(ex));
        }

        try
        {
          //convert the function result to the requested type
          ColumnInfo md = binding.getColumn();
          //if the source and target are the same, don't bother to convert
          if (scale == -1 || scale == functionScale)
            ;
          //read in the result's string form and convert to
          //the type of object the user asked for...
          else
          {
            // Example: a function declared INTEGER that returns 42, read as VARCHAR, is converted
            // from the string '42' at the column's precision.
            String val = DbUtilities.toStringValue(ret);

            int precision = md.getPrecision();
            ret = DbUtilities.convert( val,
              scale, precision);
          }
        }
        catch (Exception ex)
        {
          //no mapping was found
          if (canIgnoreConversion(scale))
          {
            // If canIgnoreConversion accepts the type, the failure becomes a warning and the value
            // becomes null.
            if (listener != null)
              listener.addWarning(EncodingException.getMessage(ex), 0);
            return null;
          }
          else
            throw ex;
        }
      }
    }

    return ret;
  }

  @Override
  public int getFetchSize()
  {
    // Only a QueryResultSet has a fetch size or paging state; for other cursors getFetchSize gives
    // -1, getCursor gives null and setCursor does nothing.
    if (resultSet instanceof QueryResultSet)
      return ( (QueryResultSet) resultSet).getFetchSize();
    return -1;
  }

  @Override
  PagingState getCursor()
  {
    if (resultSet instanceof QueryResultSet)
      return ( (QueryResultSet) resultSet).getCursor();
    else
      return null;
  }

  @Override
  void setCursor(PagingState cursor)
  {
    if (resultSet instanceof QueryResultSet)
      ((QueryResultSet) resultSet).setCursor(cursor);
  }

  @Override
  public AbstractResultSet getNextResultSet() throws Exception
  {
    // The wrapper covers a single result.
    return null;
  }

  /**
   * Works in two passes. First, lowercased cursor column names are mapped to their metadata
   * positions, prefixed with a table name when the statement uses table names; then each statement
   * column builds a key the same way and looks it up. Example: cursor column ID of table Orders is
   * stored as 'orders.id' → 0, and a ColumnRef named Id with alias Orders finds 0; no match, or no
   * metadata, leaves -1.
   */
  protected void buildColumnMap() throws QbException3
  {
    HashMap nameMap = null;
    boolean useTableName = this.statement.useTableNames();

    // Build column name map
    if (resultSet != null)
    {
      try
      {
        ColumnInfo[] metadata = resultSet.getColumnMetadata();
        if (metadata != null && metadata.length > 0)
        {
          nameMap = new HashMap();
          int i = 0;
          for (ColumnInfo column : metadata)
          {
            String mapName = column.getColumnName().toLowerCase();
            if (useTableName)
            {
              // The prefix comes from the InternalTableName property, then the column's table
              // name, then the statement's table alias; with none, the plain name stays.
              String tableName = column.getProperty("InternalTableName");
              if (StringUtils2.isNullOrEmpty(tableName))
              {
                tableName = column.getTableName();
                if (StringUtils2.isNullOrEmpty(tableName))
                {
                  TableReference r = this.statement.getTableReference();
                  tableName = r != null ? r.getAlias() : null;
                }
              }
              if (StringUtils2.isNullOrEmpty(tableName))
                mapName = mapName;
              else
                mapName = tableName.toLowerCase()
                    + "." + mapName;

              // Only the first column with a given key is kept, so a later duplicate is never
              // matched by name.
              if (!nameMap.containsKey(mapName))
                nameMap.put(mapName, i);
            }
            else
              // Just map based on column name, only map first occurrence
              if (!nameMap.containsKey(mapName))
                nameMap.put(mapName, i);

            // Counts every metadata column, so i stays the cursor position.
            i++;
          }
        }
      }
      catch (Exception ex)
      {
        throw new QbException3("WrapperResultSet",
            EncodingException.getMessage(ex));
      }
    }
    // Get table reference
    TableReference r = this.statement.getTableReference();

    // Build column mappings
    this.columnMappings = new ColumnMapping[this.statement
        .getColumns().size()];
    for (int i = 0; i < this.statement.getColumns().size(); i++)
    {
      Integer index = null;
      ColumnAlias column = this.statement
        .getColumns().get(i);

      ExpressionHolder cb = column.getBinding();
      String internalTableName = null;
      if (cb != null && cb.getColumn() != null)
        internalTableName = cb.getColumn().getProperty("InternalTableName");

      String columnName = column.getName();
      // Map on names
      if (nameMap != null)
      {
        if (column instanceof ColumnRef)
        {
          // A ColumnRef with an active formula stays unmapped, so readValue evaluates the formula.
          if (cb != null && cb.useFormula && cb.formula != null)
            index = null;
          else
          {
            String mapName = null;
            if (useQualifiedNames)
              mapName = column.getQualifiedName();
            else
              mapName = column.getName();
            if (useTableName)
            {
              // Add in table reference alias
              if (StringUtils2.isNullOrEmpty(internalTableName))
              {
                // Check for an internal reference
                TableReference internalRef = column.getTableReference();
                // The column's own table reference wins over the statement's.
                if (internalRef == null)
                  internalRef = r;
                if (internalRef != null)
                {
                  String name = internalRef.getAlias();
                  if (!StringUtils2.isNullOrEmpty(name))
                    mapName = name.toLowerCase() + "." + mapName;
                }
              }
              else
                mapName = internalTableName.toLowerCase()
                    + "." + mapName;

            }
            // Lowercasing the key as the first pass did makes matching ignore case.
            if (mapName != null)
              index = (Integer) nameMap.get(mapName
                .toLowerCase());
          }
        }

        else
          if (column instanceof NamedReference)
          {
            String mapName = null;
            // Named references match on their qualified name with no table prefix.
            mapName = column.getQualifiedName();
            if (mapName != null)
              index = (Integer) nameMap.get(mapName
                .toLowerCase());
          }
        else
          if (column instanceof ChainedColumn)
        {
          // Matched by name unless its function does not read the column; only the statement's
          // alias, not the column's, serves as the prefix.
          if (cb == null || cb.formula == null || cb.formula.getFunction() == null ||
              cb.formula.getFunction().readsColumn())
          {

            String mapName = column.getQualifiedName();
            if (useTableName)
            {
              // Add in table reference alias
              if (StringUtils2.isNullOrEmpty(internalTableName))
              {
                if (r != null)
                {
                  String name = r.getAlias();
                  if (!StringUtils2.isNullOrEmpty(name))
                    mapName = name.toLowerCase() + "." + mapName;
                }

              }
              else
                mapName = internalTableName.toLowerCase()
                    + "." + mapName;

            }
            index = (Integer) nameMap.get(mapName
              .toLowerCase());
          }
        }
        else
          if (column instanceof ChainedColumn)
        {
          String mapName = column.getQualifiedName();
          index = (Integer) nameMap.get(mapName
            .toLowerCase());
        }

      }
      // A null index, when no key was built or none matched, becomes -1.
      int realIndex = -1;
      if (index != null)
        realIndex = index;
      this.columnMappings[i] = new ColumnMapping(realIndex, columnName);

    }
  }

  // Inner classes --------------------------------------------------------------------
  class ColumnMapping
  {
    /**
     * Holds the cursor metadata position, or -1 when unmatched.
     */
    private final int index;
    private final String name;

    public ColumnMapping(int index, String name)
    {
      this.index = index;
      this.name = name;
    }

    public int getIndex()
    {
      return index;
    }

    public String getName()
    {
      return name;
    }
  }
}
