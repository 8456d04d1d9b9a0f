package SelneNor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads the parts statements are made of from a {@link ForeignKeyString}: qualified names,
 * expressions (columns, literals, parameters, function calls, arithmetic), conditions
 * (comparisons, IS [NOT] NULL, [NOT] LIKE, [NOT] IN, BETWEEN, NOT, AND, OR), WHERE clauses,
 * column lists, hints and the end of a statement; and writes names back as SQL.
 */
public class ForeignKeyParser {
    private static final Set<String> RESERVED = new HashSet<String>(Arrays.asList(
            "ALL", "AND", "AS", "ASC", "BETWEEN", "BY", "CASE", "CAST", "CREATE", "CROSS", "DELETE", "DESC", "DISTINCT",
            "DROP", "ELSE", "END", "EXISTS", "FROM", "FULL", "GROUP", "HAVING", "IN", "INNER", "INSERT", "INTO", "IS",
            "JOIN", "LEFT", "LIKE", "LIMIT", "NATURAL", "NOT", "NULL", "OFFSET", "ON", "OR", "ORDER", "OUTER", "RIGHT",
            "SELECT", "SET", "TABLE", "THEN", "TOP", "UNION", "UPDATE", "VALUES", "WHEN", "WHERE"));

    // ---- names ----

    /** Whether a name can be written without quotes: a plain identifier that is not a keyword. */
    public static boolean isPlainName(String name) {
        if (name == null || name.length() == 0 || !(Character.isLetter(name.charAt(0)) || name.charAt(0) == '_'))
            return false;
        for (int i = 1; i < name.length(); i++) {
            char c = name.charAt(i);
            if (!Character.isLetterOrDigit(c) && c != '_')
                return false;
        }
        return !RESERVED.contains(name.toUpperCase());
    }

    /** Writes a name as SQL: as it is when plain, else in brackets with ] doubled. */
    public static String quoteName(String name) {
        if (name == null)
            return "";
        return isPlainName(name) ? name : "[" + name.replace("]", "]]") + "]";
    }

    /** Whether a table name is a real name rather than the stand-in of a nested query or join. */
    public static boolean isValidName(String name) {
        return !StringUtils2.isNullOrEmpty(name) && !"NESTED_QUERY".equals(name) && !"NESTED_JOIN".equals(name);
    }

    /** Whether a part of a statement is there and usable. */
    public static boolean isValid(Object part) {
        if (part == null)
            return false;
        if (part instanceof TableReference)
            return isValidName(((TableReference) part).getEffectiveName()) || ((TableReference) part).hasSubquery();
        if (part instanceof AbstractCopyableDigest)
            return ((AbstractCopyableDigest) part).isValid();
        if (part instanceof java.util.Collection)
            return !((java.util.Collection<?>) part).isEmpty();
        return true;
    }

    /** Reads a dotted name (a.b.c) and returns all its parts. */
    public static String[] split(ForeignKeyString text) throws Exception {
        List<String> parts = new ArrayList<String>();
        while (true) {
            Token token = text.nextToken();
            if (token.isEmpty() || (token.type != TokenType.Identifier && token.type != TokenType.Null && token.type != TokenType.Bool))
                throw text.error(ErrorFactory2.format("Expected a name but found [{0}].", token.isEmpty() ? "end of statement" : token.text));
            parts.add(token.text);
            if (text.peekToken().type != TokenType.Dot)
                break;
            text.nextToken();
        }
        return parts.toArray(new String[parts.size()]);
    }

    /** Reads a table name that may be qualified: {catalog, schema, table}, the missing parts null. */
    public static String[] parseParts(ForeignKeyString text) throws Exception {
        String[] parts = split(text);
        if (parts.length > 3)
            throw text.error(ErrorFactory2.format("The name [{0}] has too many parts.", StringUtils2.join(".", parts)));
        String[] result = new String[3];
        System.arraycopy(parts, 0, result, 3 - parts.length, parts.length);
        return result;
    }

    public static String[] parseTableName(ForeignKeyString text) throws Exception {
        return parseParts(text);
    }

    // ---- statement pieces ----

    /** Reads the hints written where the statement's body starts: a comment there. */
    public static void parse(ResultSink3 statement, ForeignKeyString text) throws Exception {
        String comment = text.readComment();
        if (comment != null)
            statement.setHints(comment);
    }

    /** Reads the end of a statement: an optional semicolon, then nothing more. */
    public static void parseEnd(ResultSink3 statement, ForeignKeyString text) throws Exception {
        Token token = text.nextToken();
        if (token.type == TokenType.Semicolon)
            token = text.nextToken();
        if (!token.isEmpty())
            throw text.error(ErrorFactory2.format("Unexpected token encountered: [{0}].", token.text));
    }

    /** Reads WHERE and its condition if they come next; else returns null. */
    public static SourceNode parseWhere(ForeignKeyString text, ResultSink3 statement) throws Exception {
        Token token = text.peekToken();
        if (!token.isKeyword("WHERE"))
            return null;
        text.nextToken();
        return parseCondition(text, statement);
    }

    /** Reads a list of column names separated by commas. */
    public static CloneableList<ColumnAlias> parseColumnList(ForeignKeyString text, ResultSink3 statement) throws Exception {
        CloneableList<ColumnAlias> columns = new CloneableList<ColumnAlias>();
        while (true) {
            String[] parts = split(text);
            String name = parts[parts.length - 1];
            TableReference table = null;
            if (parts.length > 1)
                table = new TableReference(parts.length > 3 ? parts[parts.length - 4] : null, parts.length > 2 ? parts[parts.length - 3] : null, parts[parts.length - 2]);
            columns.add(new ColumnRef(table, name));
            if (text.peekToken().type != TokenType.Comma)
                return columns;
            text.nextToken();
        }
    }

    /** Reads a SELECT statement, which may stand in parentheses, and the queries UNION [ALL], EXCEPT or INTERSECT join to it. */
    public static PagedRequestBase parseSelect(ForeignKeyString text, SinkOptions options) throws Exception {
        PagedRequestBase select;
        if (text.peekToken().type == TokenType.Open) {
            text.nextToken();
            select = parseSelect(text, options);
            text.expect(")");
        } else {
            select = new SelectStatement(text, options);
        }
        while (true) {
            Token token = text.peekToken();
            SetOperator operator = token.isKeyword("UNION") ? SetOperator.UNION : token.isKeyword("EXCEPT") ? SetOperator.EXCEPT
                    : token.isKeyword("INTERSECT") ? SetOperator.INTERSECT : null;
            if (operator == null)
                return select;
            text.nextToken();
            if (operator == SetOperator.UNION && text.peekToken().isKeyword("ALL")) {
                text.nextToken();
                operator = SetOperator.UNION_ALL;
            }
            PagedRequestBase right = text.peekToken().type == TokenType.Open ? parseSelect(text, options) : new SelectStatement(text, options);
            UnionStatement union = new UnionStatement(select, operator, right, options);
            // the ORDER BY, LIMIT and OFFSET written after the last query sort and limit the combined rows
            union.setRecords(right.getRecords());
            right.setRecords(new CloneableList<ColumnBinding>());
            union.setEndPage(right.getEndPage());
            right.setEndPage(null);
            union.setStartPage(right.getStartPage());
            right.setStartPage(null);
            select = union;
        }
    }

    /** Reads a sub-query in parentheses (the opening one read already) as an operand. */
    private static ValueWrapper parseSubquery(ForeignKeyString text, ResultSink3 statement) throws Exception {
        PagedRequestBase query = parseSelect(text, statement == null ? null : statement.getOptions());
        text.expect(")");
        return new ValueWrapper(query);
    }

    /** Whether a SELECT (possibly in parentheses) comes next. */
    public static boolean isSelect(ForeignKeyString text) throws Exception {
        int position = text.getPosition();
        try {
            Token token = text.nextToken();
            while (token.type == TokenType.Open)
                token = text.nextToken();
            return token.isKeyword("SELECT");
        } finally {
            text.setPosition(position);
        }
    }

    /** Whether an expression is a parameter (@name or ?). */
    public static boolean isParameter(AbstractCopyableDigest expression) {
        return expression instanceof NamedValue && ((NamedValue) expression).hasName();
    }

    public static boolean isNamedValue(AbstractCopyableDigest expression) {
        return isParameter(expression);
    }

    // ---- conditions ----

    /** Reads a condition: OR of ANDs of (NOT) predicates. */
    public static SourceNode parseCondition(ForeignKeyString text, ResultSink3 statement) throws Exception {
        SourceNode left = parseAnd(text, statement);
        while (text.peekToken().isKeyword("OR")) {
            text.nextToken();
            left = new LogicalExpression2(left, ConditionOperator.Or, parseAnd(text, statement));
        }
        return left;
    }

    private static SourceNode parseAnd(ForeignKeyString text, ResultSink3 statement) throws Exception {
        SourceNode left = parseNot(text, statement);
        while (text.peekToken().isKeyword("AND")) {
            text.nextToken();
            left = new LogicalExpression2(left, ConditionOperator.And, parseNot(text, statement));
        }
        return left;
    }

    private static SourceNode parseNot(ForeignKeyString text, ResultSink3 statement) throws Exception {
        if (text.peekToken().isKeyword("NOT")) {
            text.nextToken();
            return new BooleanTest(parseNot(text, statement));
        }
        return parsePredicate(text, statement);
    }

    private static SourceNode parsePredicate(ForeignKeyString text, ResultSink3 statement) throws Exception {
        if (text.peekToken().isKeyword("EXISTS")) {
            text.nextToken();
            text.expect("(");
            return new PredicateCriteria(parseSubquery(text, statement).getQuery());
        }
        // a parenthesised condition, unless the parentheses only group an operand
        if (text.peekToken().type == TokenType.Open && !isSelect(text)) {
            int position = text.getPosition();
            text.nextToken();
            try {
                SourceNode inner = parseCondition(text, statement);
                text.expect(")");
                Token next = text.peekToken();
                if (next.isEmpty() || next.type == TokenType.Close || next.type == TokenType.Semicolon
                        || next.isKeyword("AND") || next.isKeyword("OR") || isClauseEnd(next))
                    return inner;
            } catch (QbException3 e) {
                // not a condition: read it again as an operand
            }
            text.setPosition(position);
        }
        AbstractCopyableDigest left = parseExpression(text, statement);
        return parseComparison(left, text, statement);
    }

    private static boolean isClauseEnd(Token token) {
        return token.isKeyword("GROUP") || token.isKeyword("ORDER") || token.isKeyword("HAVING") || token.isKeyword("LIMIT")
                || token.isKeyword("OFFSET") || token.isKeyword("UNION") || token.isKeyword("THEN") || token.isKeyword("ELSE")
                || token.isKeyword("END") || token.isKeyword("WHEN");
    }

    private static SourceNode parseComparison(AbstractCopyableDigest left, ForeignKeyString text, ResultSink3 statement) throws Exception {
        ParserDialect dialect = statement == null || statement.getOptions() == null ? null : statement.getOptions().getDialect();
        if (dialect != null) {
            int position = text.getPosition();
            String custom = dialect.getCustomCompareOp(text);
            if (custom != null)
                return new BaseTask(left, custom, parseExpression(text, statement));
            text.setPosition(position);
        }
        Token token = text.nextToken();
        if (token.type == TokenType.Operator) {
            CompareOperator op = compareOperator(token.text);
            if (op != null)
                return new BaseTask(left, op, parseExpression(text, statement));
        }
        if (token.isKeyword("IS")) {
            boolean not = text.peekToken().isKeyword("NOT");
            if (not)
                text.nextToken();
            Token value = text.nextToken();
            if (value.type != TokenType.Null)
                throw text.error(ErrorFactory2.format("Expected [NULL] but found [{0}].", value.isEmpty() ? "end of statement" : value.text));
            return new BaseTask(left, not ? CompareOperator.IS_NOT : CompareOperator.IS, null);
        }
        boolean not = false;
        if (token.isKeyword("NOT")) {
            not = true;
            token = text.nextToken();
        }
        SourceNode result;
        if (token.isKeyword("LIKE")) {
            result = new BaseTask(left, CompareOperator.LIKE, parseExpression(text, statement));
        } else if (token.isKeyword("BETWEEN")) {
            AbstractCopyableDigest low = parseExpression(text, statement);
            text.expect("AND");
            AbstractCopyableDigest high = parseExpression(text, statement);
            result = new LogicalExpression2(new BaseTask(left, CompareOperator.BIGGER_EQUAL, low), ConditionOperator.And,
                    new BaseTask((AbstractCopyableDigest) left.clone(), CompareOperator.SMALLER_EQUAL, high));
        } else if (token.isKeyword("IN")) {
            // x IN (a, b) reads as x = a OR x = b; x IN (SELECT ...) compares x with the sub-query's values
            text.expect("(");
            if (text.peekToken().isKeyword("SELECT")) {
                result = new BaseTask(left, CompareOperator.IN, parseSubquery(text, statement));
            } else {
                result = null;
                while (true) {
                    BaseTask equal = new BaseTask(result == null ? left : (AbstractCopyableDigest) left.clone(), CompareOperator.EQUAL, parseExpression(text, statement));
                    result = result == null ? equal : new LogicalExpression2(result, ConditionOperator.Or, equal);
                    Token next = text.nextToken();
                    if (next.type == TokenType.Close)
                        break;
                    if (next.type != TokenType.Comma)
                        throw text.error(ErrorFactory2.format("Expected [,] or [)] but found [{0}].", next.isEmpty() ? "end of statement" : next.text));
                }
            }
        } else {
            throw text.error(ErrorFactory2.format("Expected a compare operator but found [{0}].", token.isEmpty() ? "end of statement" : token.text));
        }
        return not ? new BooleanTest(result) : result;
    }

    private static CompareOperator compareOperator(String symbol) {
        if (symbol.equals("=") || symbol.equals("=="))
            return CompareOperator.EQUAL;
        if (symbol.equals("<>") || symbol.equals("!="))
            return CompareOperator.NOT_EQUAL;
        if (symbol.equals(">"))
            return CompareOperator.BIGGER;
        if (symbol.equals(">="))
            return CompareOperator.BIGGER_EQUAL;
        if (symbol.equals("<"))
            return CompareOperator.SMALLER;
        if (symbol.equals("<="))
            return CompareOperator.SMALLER_EQUAL;
        return null;
    }

    // ---- expressions ----

    /** Reads an expression: operands joined with + - || (and * / % binding tighter). */
    public static AbstractCopyableDigest parseExpression(ForeignKeyString text, ResultSink3 statement) throws Exception {
        AbstractCopyableDigest left = parseTerm(text, statement);
        while (true) {
            Token token = text.peekToken();
            ArithmeticOperator op = token.isOperator("+") ? ArithmeticOperator.PLUS : token.isOperator("-") ? ArithmeticOperator.MINUS
                    : token.isOperator("||") ? ArithmeticOperator.CONCAT : null;
            if (op == null)
                return left;
            text.nextToken();
            AbstractCopyableDigest right = parseTerm(text, statement);
            // + over a text is T-SQL's concatenation: the operation joins the texts and its column is text
            if (op == ArithmeticOperator.PLUS && (isText(left) || isText(right)))
                op = ArithmeticOperator.CONCAT;
            left = new BinaryOperation(op, left, right);
        }
    }

    private static boolean isText(AbstractCopyableDigest node) {
        return node instanceof NamedValue && node.isConstant() && ((NamedValue) node).createContext().getValueType() == ValueType.STRING
                || node instanceof BinaryOperation && ((BinaryOperation) node).getOperator() == ArithmeticOperator.CONCAT;
    }

    private static AbstractCopyableDigest parseTerm(ForeignKeyString text, ResultSink3 statement) throws Exception {
        AbstractCopyableDigest left = parseUnary(text, statement);
        while (true) {
            Token token = text.peekToken();
            ArithmeticOperator op = token.isOperator("*") ? ArithmeticOperator.MULTIPLY : token.isOperator("/") ? ArithmeticOperator.DIVIDE
                    : token.isOperator("%") ? ArithmeticOperator.MODULUS : null;
            if (op == null)
                return left;
            text.nextToken();
            left = new BinaryOperation(op, left, parseUnary(text, statement));
        }
    }

    private static AbstractCopyableDigest parseUnary(ForeignKeyString text, ResultSink3 statement) throws Exception {
        Token token = text.peekToken();
        if (token.isOperator("-") || token.isOperator("+")) {
            text.nextToken();
            Token next = text.peekToken();
            if (next.type == TokenType.Number) {
                text.nextToken();
                return new NamedValue(ValueType.NUMBER, token.isOperator("-") ? "-" + next.text : next.text);
            }
            AbstractCopyableDigest operand = parseUnary(text, statement);
            return token.isOperator("-") ? new BinaryOperation(ArithmeticOperator.MINUS, new NamedValue(ValueType.NUMBER, "0"), operand) : operand;
        }
        return parsePrimary(text, statement);
    }

    private static AbstractCopyableDigest parsePrimary(ForeignKeyString text, ResultSink3 statement) throws Exception {
        ParserDialect dialect = statement == null || statement.getOptions() == null ? null : statement.getOptions().getDialect();
        if (dialect != null) {
            int position = text.getPosition();
            AbstractCopyableDigest custom = dialect.readType(text);
            if (custom != null)
                return custom;
            text.setPosition(position);
        }
        Token token = text.nextToken();
        if (token.isEmpty())
            throw text.error(ErrorFactory2.format("Expected an expression but found [{0}].", "end of statement"));
        switch (token.type) {
            case Number:
                return new NamedValue(ValueType.NUMBER, token.text);
            case Text:
                return new NamedValue(ValueType.STRING, token.text);
            case Bool:
                return new NamedValue(ValueType.BOOLEAN, token.text.toUpperCase());
            case Null:
                return new NamedValue(SqlValue.nullValue());
            case Parameter: {
                // a ? placeholder is named by its number (1, 2, ...), as the values set for it are
                NamedValue parameter = new NamedValue(token.text.equals("?") ? String.valueOf(text.nextPlaceholder()) : token.text);
                return statement == null ? parameter : statement.addParameter(parameter);
            }
            case Open: {
                if (text.peekToken().isKeyword("SELECT"))
                    return parseSubquery(text, statement);
                AbstractCopyableDigest inner = parseExpression(text, statement);
                text.expect(")");
                return inner;
            }
            case ESCInitiator:
                return parseEscape(text, statement);
            case Operator:
                if (token.text.equals("*"))
                    return new ColumnRef("*");
                break;
            case Identifier:
                if (token.isKeyword("CASE") && text.peekToken().type != TokenType.Open)
                    return parseCase(text, statement);
                return parseName(token, text, statement);
            default:
                break;
        }
        throw text.error(ErrorFactory2.format("Expected an expression but found [{0}].", token.isEmpty() ? "end of statement" : token.text));
    }

    // a column (table.column, table.*) or a function call
    private static AbstractCopyableDigest parseName(Token first, ForeignKeyString text, ResultSink3 statement) throws Exception {
        if (!first.quoted && text.peekToken().type == TokenType.Open) {
            text.nextToken();
            return parseCall(first.text, text, statement);
        }
        List<String> parts = new ArrayList<String>();
        parts.add(first.text);
        while (text.peekToken().type == TokenType.Dot) {
            text.nextToken();
            Token next = text.nextToken();
            if (next.isOperator("*")) {
                parts.add("*");
                break;
            }
            if (next.type != TokenType.Identifier)
                throw text.error(ErrorFactory2.format("Expected a name but found [{0}].", next.isEmpty() ? "end of statement" : next.text));
            parts.add(next.text);
        }
        int n = parts.size();
        if (n > 4)
            throw text.error(ErrorFactory2.format("The name [{0}] has too many parts.", StringUtils2.join(".", parts.toArray(new String[n]))));
        TableReference table = n == 1 ? null : new TableReference(n > 3 ? parts.get(n - 4) : null, n > 2 ? parts.get(n - 3) : null, parts.get(n - 2));
        return new ColumnRef(table, parts.get(n - 1));
    }

    private static AbstractCopyableDigest parseCall(String name, ForeignKeyString text, ResultSink3 statement) throws Exception {
        CloneableList<AbstractCopyableDigest> members = new CloneableList<AbstractCopyableDigest>();
        if (text.peekToken().type == TokenType.Close) {
            text.nextToken();
            return new ChainedColumn(name.toUpperCase(), members);
        }
        if (text.peekToken().isKeyword("DISTINCT")) {
            text.nextToken();
            members.add(new ColumnRef("DISTINCT"));
        }
        while (true) {
            members.add(parseArgument(text, statement));
            Token next = text.nextToken();
            if (next.isKeyword("AS") && name.equalsIgnoreCase("CAST")) {
                // CAST(x AS type[(size[, scale])]): the arguments are x, 'type', size, scale
                Token type = text.nextToken();
                if (type.type != TokenType.Identifier)
                    throw text.error(ErrorFactory2.format("Expected a data type but found [{0}].", type.isEmpty() ? "end of statement" : type.text));
                members.add(new NamedValue(ValueType.STRING, type.text));
                if (text.peekToken().type == TokenType.Open) {
                    text.nextToken();
                    do {
                        Token size = text.nextToken();
                        if (size.type != TokenType.Number)
                            throw text.error(ErrorFactory2.format("Expected a number but found [{0}].", size.isEmpty() ? "end of statement" : size.text));
                        members.add(new NamedValue(ValueType.NUMBER, size.text));
                        next = text.nextToken();
                    } while (next.type == TokenType.Comma);
                    if (next.type != TokenType.Close)
                        throw text.error(ErrorFactory2.format("Expected [{0}] but found [{1}].", ")", next.isEmpty() ? "end of statement" : next.text));
                }
                next = text.nextToken();
            }
            if (next.type == TokenType.Close)
                return new ChainedColumn(name.toUpperCase(), members);
            if (next.type != TokenType.Comma)
                throw text.error(ErrorFactory2.format("Expected [,] or [)] but found [{0}].", next.isEmpty() ? "end of statement" : next.text));
        }
    }

    // CASE [x] WHEN a THEN b ... [ELSE c] END (CASE read already): the call CASE(null, a, b, ..., c) whose WHEN
    // parts are conditions, x = a where an input x is written (a NULL input matches no WHEN)
    private static AbstractCopyableDigest parseCase(ForeignKeyString text, ResultSink3 statement) throws Exception {
        CloneableList<AbstractCopyableDigest> members = new CloneableList<AbstractCopyableDigest>();
        AbstractCopyableDigest input = text.peekToken().isKeyword("WHEN") ? null : parseExpression(text, statement);
        members.add(null);
        do {
            text.expect("WHEN");
            members.add(input == null ? parseCondition(text, statement)
                    : new BaseTask((AbstractCopyableDigest) input.clone(), CompareOperator.EQUAL, parseExpression(text, statement)));
            text.expect("THEN");
            members.add(parseExpression(text, statement));
        } while (text.peekToken().isKeyword("WHEN"));
        if (text.peekToken().isKeyword("ELSE")) {
            text.nextToken();
            members.add(parseExpression(text, statement));
        }
        text.expect("END");
        return new ChainedColumn("CASE", members);
    }

    // a function argument: an expression, or a condition written where a function expects one
    private static AbstractCopyableDigest parseArgument(ForeignKeyString text, ResultSink3 statement) throws Exception {
        AbstractCopyableDigest value = parseExpression(text, statement);
        Token next = text.peekToken();
        if (next.type == TokenType.Comma || next.type == TokenType.Close || next.isKeyword("AS"))
            return value;
        return parseComparison(value, text, statement);
    }

    // {fn f(...)}, {d '...'}, {t '...'}, {ts '...'}
    private static AbstractCopyableDigest parseEscape(ForeignKeyString text, ResultSink3 statement) throws Exception {
        Token kind = text.nextToken();
        AbstractCopyableDigest result;
        if (kind.isKeyword("fn")) {
            result = parseExpression(text, statement);
        } else if (kind.isKeyword("d") || kind.isKeyword("t") || kind.isKeyword("ts")) {
            Token value = text.nextToken();
            if (value.type != TokenType.Text)
                throw text.error(ErrorFactory2.format("Expected a quoted date or time but found [{0}].", value.isEmpty() ? "end of statement" : value.text));
            result = new NamedValue(ValueType.STRING, value.text);
        } else {
            throw text.error(ErrorFactory2.format("Unknown escape [{0}].", kind.text));
        }
        text.expect("}");
        return result;
    }
}
