/*
 * Rewrites a SQL tree for one connection: plain tables get the connection name as their database,
 * CONVERT calls shrink to their second argument, and column references are rebuilt to match. A
 * derived table holding a non-simple SELECT is rewritten by a nested instance in global mode,
 * where table-qualified columns lose their qualifier.
 */
package SelneNor;

public class QueryRewriter extends SqlTreeRewriter
{
  private boolean globalColumnNames;
  private String databaseName;

  public QueryRewriter(String connectionName)
  {
    this(connectionName, false);
  }

  private QueryRewriter(String connectionName, boolean columnGlobalRefs)
  {
    databaseName = connectionName;
    globalColumnNames = columnGlobalRefs;
  }

  @Override
  protected ColumnAlias rewriteColumn(ColumnAlias alias)
    throws Exception
  {
    if ((alias instanceof ColumnRef))
    {
      ColumnRef cldname = ((ColumnRef)alias);
      // The source is rewritten first so a CONVERT inside a column expression is reduced before
      // the column is rebuilt.
      AbstractCopyableDigest cliter = rewriteExpression(cldname.getSource());

      if (cldname.getTable() != null)
      {
        // In global mode t.x becomes x with its alias kept; otherwise t becomes a fresh reference
        // carrying databaseName, the original name and the alias.
        if (globalColumnNames) {
          if (cldname.hasAlias())
            return new ColumnRef(null, cldname.getName(), cldname.getAlias(), cliter);
          return new ColumnRef(cldname.getName(), cliter);
        }

        TableReference tref = cldname.getTable();

        tref = new TableReference(null, databaseName, tref.getName(), tref.getAlias());

        if (cldname.hasAlias()) {
          return new ColumnRef(tref, cldname.getName(), cldname.getAlias(), cliter);
        }

        return new ColumnRef(tref, cldname.getName(), cliter);
      }

      // Unqualified columns are rebuilt only when rewriting returned a different object; otherwise
      // the base class handles them.
      if (cliter != cldname.getSource()) {
        if (cldname.hasAlias()) {
          return new ColumnRef(null, cldname.getName(), cldname.getAlias(), cliter);
        }

        return new ColumnRef(cldname.getName(), cliter);
      }
    }
    return super.rewriteColumn(alias);
  }

  @Override
  protected TableReference rewriteTable(TableReference table) throws Exception {
    if (table.getDerivedTable() == null) {
      return new TableReference(null, databaseName, table.getName(), table.getAlias(), table.getJoin(), table.getParent(), null, table.getContext());
    }

    PagedRequestBase derivedTable = table.getDerivedTable();

    // nested selects are rewritten with global column references
    if (((derivedTable instanceof SelectStatement)) && (!QueryInspector.isSimpleSelect((SelectStatement)derivedTable)))
    {
      // The derived SELECT is wrapped in a Query so rewriteQuery can run on it, and the rewritten
      // statement replaces it.
      QueryRewriter selfc = new QueryRewriter(databaseName, true);
      Query query = new Query(null, derivedTable, StatementType.SELECT);
      selfc.rewriteQuery(query);

      return new TableReference(null, databaseName, table.getName(), table.getAlias(), table.getJoin(), table.getParent(), (PagedRequestBase) query.getStatement(), table.getContext());
    }

    return super.rewriteTable(table);
  }

  @Override
  protected AbstractCopyableDigest rewriteExpression(AbstractCopyableDigest item)
    throws Exception
  {
    // CONVERT(type, value) is reduced to its value
    if ((item instanceof ChainedColumn))
    {
      ChainedColumn assot = (ChainedColumn)item;

      // Matching is case-insensitive and needs at least two members, so convert(int, price) yields
      // price while a one-argument CONVERT goes to the base class.
      if ((StringUtils2.equalsIgnoreCase(assot.getName(), "CONVERT")) && (assot.getMembers().size() >= 2)) {
        return assot.getMembers().get(1);
      }
    }
    return super.rewriteExpression(item);
  }
}
