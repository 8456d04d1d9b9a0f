package SelneNor;

import java.util.ArrayList;
import java.util.List;

/**
 * A stored procedure call:
 * <pre>
 *   EXEC[UTE] [catalog.][schema.]name [[@param =] value, ...]
 *   CALL name[(value, ...)]
 *   {[? =] call name[(value, ...)]}
 * </pre>
 * The procedure is the statement's table; the values are kept in order with the names they
 * were given (null for a value given by position).
 */
public class ExecStatement extends ResultSink3 {
    private CloneableList<AbstractCopyableDigest> arguments = new CloneableList<AbstractCopyableDigest>();
    private List<String> argumentNames = new ArrayList<String>();

    private ExecStatement(SinkOptions options) {
        super(options);
    }

    /** Reads the call; its EXEC, EXECUTE or CALL keyword (or the escape's opening brace) comes next. */
    public ExecStatement(ForeignKeyString text, SinkOptions options) throws Exception {
        super(options);
        boolean escaped = text.peekToken().type == TokenType.ESCInitiator;
        if (escaped) {
            text.nextToken();
            if (text.peekToken().type == TokenType.Parameter) {
                text.nextToken();
                text.expect("=");
            }
        }
        text.nextToken(); // EXEC, EXECUTE or CALL
        String[] parts = ForeignKeyParser.parseTableName(text);
        if (StringUtils2.isNullOrEmpty(parts[2]))
            throw text.error(ErrorFactory2.localize("Expected procedure name but statement ended prematurely."));
        this.tableName = parts[2];
        this.table = new TableReference(parts[0], parts[1], parts[2]);
        boolean parenthesised = text.peekToken().type == TokenType.Open;
        if (parenthesised)
            text.nextToken();
        Token next = text.peekToken();
        boolean empty = next.isEmpty() || next.type == TokenType.Close || next.type == TokenType.ESCTerminator
                || next.type == TokenType.Semicolon;
        while (!empty) {
            String name = null;
            int position = text.getPosition();
            Token first = text.nextToken();
            if (first.type == TokenType.Parameter && first.text.startsWith("@") && text.peekToken().isOperator("="))
            {
                text.nextToken();
                name = first.text.substring(1);
            } else {
                text.setPosition(position);
            }
            argumentNames.add(name);
            arguments.add(ForeignKeyParser.parseExpression(text, this));
            if (text.peekToken().type != TokenType.Comma)
                break;
            text.nextToken();
        }
        if (parenthesised)
            text.expect(")");
        if (escaped)
            text.expect("}");
    }

    /** The values of the call, in order. */
    public CloneableList<AbstractCopyableDigest> getArguments() {
        return arguments;
    }

    /** The name given to the value at an index (without its @), null when it was given by position. */
    public String getArgumentName(int index) {
        return argumentNames.get(index);
    }

    /**
     * The parameters of the call: those given, and a parameter for each value of the call whose
     * value is known (a literal, or a placeholder the parameters given bind) under the name it
     * was given (EXEC name @p = 'v'), else, for a value given by position, under the name of the
     * procedure's input parameter at that position (null when the inputs are not known); a name
     * that a parameter given has already is left as given. Parameters set by name (@p) are named
     * as the procedure's inputs (p).
     */
    public List<TypedParameter> getCallParameters(List<TypedParameter> params, ProcedureParameterList declared) throws Exception {
        List<TypedParameter> all = new ArrayList<TypedParameter>();
        // a value set by name (@p) is the procedure's input p
        for (int i = 0; params != null && i < params.size(); i++) {
            TypedParameter p = params.get(i);
            boolean at = p.getName() != null && p.getName().startsWith("@");
            all.add(at ? new TypedParameter(p.getName().substring(1), p.getType(), p.getDirection(), p.getValue()) : p);
        }
        List<String> inputs = new ArrayList<String>();
        for (int i = 0; declared != null && i < declared.size(); i++)
            if (declared.getDirection(i) != 4)
                inputs.add(declared.getParameterName(i));
        for (int i = 0; i < arguments.size(); i++) {
            String name = argumentNames.get(i) != null ? argumentNames.get(i) : (i < inputs.size() ? inputs.get(i) : null);
            if (name == null || QuickBooksUtil.findParameter(all, name) != null)
                continue;
            AbstractCopyableDigest argument = arguments.get(i);
            SqlValue known = argument.createContext();
            Object value = known == null || known.getValueType() == ValueType.NULL ? null : known.getValue();
            if (value == null && argument instanceof NamedValue && ((NamedValue) argument).hasName()) {
                TypedParameter bound = QuickBooksUtil.findParameter(all, ((NamedValue) argument).getName());
                value = bound == null ? null : bound.getValue();
            }
            if (value != null)
                all.add(new TypedParameter(name, String.valueOf(value)));
        }
        return all;
    }

    @Override
    public void accept(SqlVisitor visitor) throws Exception {
        visitor.visit(this);
    }

    @Override
    public Object clone() {
        ExecStatement copy = new ExecStatement(options);
        copy.copyFrom(this);
        return copy;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void copyFrom(ResultSink3 other) {
        super.copyFrom(other);
        ExecStatement o = (ExecStatement) other;
        this.arguments = (CloneableList<AbstractCopyableDigest>) o.arguments.clone();
        this.argumentNames = new ArrayList<String>(o.argumentNames);
    }

    /** The call as SQL. */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("EXEC ").append(table.toSourceString());
        for (int i = 0; i < arguments.size(); i++) {
            sb.append(i > 0 ? ", " : " ");
            if (argumentNames.get(i) != null)
                sb.append('@').append(argumentNames.get(i)).append(" = ");
            sb.append(arguments.get(i));
        }
        return sb.toString();
    }
}
