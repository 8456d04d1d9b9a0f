/*
 * Parses a statement command: after skipping whitespace and letting ForeignKeyParser consume what
 * it reads, the remaining input becomes the statement text, and empty text raises a syntax error.
 * accept does nothing.
 */
package SelneNor;

class SqlStatementCommand extends ResultSink3
{
    public SqlStatementCommand (ForeignKeyString command, SinkOptions source) throws Exception
    {
        super (source);
        command.skipWhitespace();
        ForeignKeyParser.parse (this, command);

        text = command.readRemaining();
        if (StringUtils2.isNullOrEmpty (text))
        {
            SqlErrors.raise ("sqlSyntaxException", "Syntax error.", new Object[0]);
        }
    }

    /**
     * Used by clone, which fills the copy through copyFrom.
     */
    private SqlStatementCommand ()
    {
        super (null);
    }

    @Override
    public void accept (SqlVisitor target) throws Exception
    { }

    @Override
    public Object clone ()
    {
        SqlStatementCommand s = new SqlStatementCommand();
        s.copyFrom (this);
        return s;
    }

    @Override
    protected void copyFrom (ResultSink3 other)
    {
        super.copyFrom (other);
    }
}
