/*
 * A parser dialect that uses the default quoter and checks for custom compare operators listed in
 * the current Config. Its type and value hooks do nothing, returning null or an empty string.
 */
package SelneNor;

/**
 * SQL dialect that recognizes the configured custom compare operators.
 */
public class SqlCompareOperator implements ParserDialect
{
    @Override
    public SqlQuoter getDialect()
        {
        return SqlQuoter.DEFAULT;
        }

    @Override
    public String getCustomCompareOp( ForeignKeyString value ) throws Exception
        {
        String foundOp = null;
        String[] customOps = Config.current.getValues( ConnectionProperty.SQLDialectCustomCompareOp );
        if ( customOps != null )
            {
            // A token is read only when custom operators are configured. The first configured
            // operator equal to that token is returned, and null is returned if none matches.
            Token tknRead = value.readToken();
            for ( String op:customOps )
            {
                if ( tknRead.equals( op ) )
                    {
                    foundOp = op;
                    break;
                    }
            }
            }
        return foundOp;
        }

    @Override
    public AbstractCopyableDigest readType( ForeignKeyString value ) throws Exception
        {
        return null;
        }

    @Override
    public String formatType( AbstractCopyableDigest value ) throws Exception
        {
        return "";
        }

    @Override
    public ResultSink3 readValue( ForeignKeyString value ) throws Exception
        {
        return null;
        }

    @Override
    public String formatValue( ResultSink3 value ) throws Exception
        {
        return "";
        }
}
