/*
 * A select-list column that reports itself as simple and renders its SQL as a one-item column list
 * built by the shared SqlBuilder. createChild copies it through the protected constructor, so
 * derived columns stay SimpleSelectItem.
 */
package SelneNor;

public class SimpleSelectItem extends ColumnReference implements Key 
{
    public SimpleSelectItem(ChainedColumn actualExpr, Column aliasExpr, TableReference baseRelation)
    {
        super(actualExpr, aliasExpr, baseRelation);
    }
    
    protected SimpleSelectItem(int baseLevel, SelectResolver.ColumnIndex.ColumnEntry columnSource, SimpleSelectItem clone) 
      throws Exception 
    {
        super(baseLevel, columnSource, clone);
    }

    @Override
    protected ColumnNode createChild(int baseLevel, SelectResolver.ColumnIndex.ColumnEntry columnSource) throws Exception 
    {
        return new SimpleSelectItem(baseLevel, columnSource, this);
    }

    @Override
    public String toSql() throws Exception 
    {
        SqlBuilder builder=SqlBuilder.getInstance();
        CloneableList expressions=new CloneableList();
        expressions.add((ChainedColumn) getActualExpression());
        return builder.buildColumnList(expressions);
    }

    @Override
    public boolean isSimple()
    {
        // Being a simple Key lets it pass the shallow check in SqlClauseBuilder.matchesRow, which
        // is used for ORDER BY.
        return true;
    }
    
}
