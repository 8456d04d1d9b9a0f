package SelneNor;

/**
 * Reads SQL text as a stream of {@link Token}s: identifiers and keywords (bare, or quoted with
 * [], "" or ``), string literals ('...' with '' for a quote), numbers, parameters (?, @name),
 * operators, parentheses, commas, dots, semicolons and the ODBC escape braces. Comments
 * (-- to the end of the line and /* ... *&#47;) are skipped between tokens; {@link #readComment()}
 * reads one where a statement allows hints. The end of the text reads as {@link Token#EMPTY}.
 */
public class ForeignKeyString {
    private int placeholders;
    private static final String[] OPERATORS = { "<>", "!=", "<=", ">=", "||", "==", "=", "<", ">", "+", "-", "*", "/", "%", "&", "|", "^", "~", "!" };

    private final String text;
    private int position;
    private Token current = Token.EMPTY;

    public ForeignKeyString(String text) {
        this.text = text == null ? "" : text;
    }

    /** The number of the next ? placeholder of the text (from 1, in the order they are read). */
    public int nextPlaceholder() {
        return ++placeholders;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /** Skips white space. */
    public void skipWhitespace() {
        while (position < text.length() && Character.isWhitespace(text.charAt(position)))
            position++;
    }

    // skips white space and comments
    private void skipBlank() {
        while (true) {
            skipWhitespace();
            if (text.startsWith("--", position)) {
                int end = text.indexOf('\n', position);
                position = end < 0 ? text.length() : end + 1;
            } else if (text.startsWith("/*", position)) {
                int end = text.indexOf("*/", position + 2);
                position = end < 0 ? text.length() : end + 2;
            } else {
                return;
            }
        }
    }

    /**
     * Reads a comment standing at the current position (after white space), or returns null
     * and leaves the position where it was.
     */
    public String readComment() {
        int start = position;
        while (position < text.length() && Character.isWhitespace(text.charAt(position)))
            position++;
        if (text.startsWith("/*", position)) {
            int end = text.indexOf("*/", position + 2);
            String body = text.substring(position + 2, end < 0 ? text.length() : end);
            position = end < 0 ? text.length() : end + 2;
            return body.trim();
        }
        if (text.startsWith("--", position)) {
            int end = text.indexOf('\n', position);
            String body = text.substring(position + 2, end < 0 ? text.length() : end);
            position = end < 0 ? text.length() : end + 1;
            return body.trim();
        }
        position = start;
        return null;
    }

    /** Reads the next token; at the end of the text returns {@link Token#EMPTY}. */
    public Token nextToken() throws QbException3 {
        skipBlank();
        if (position >= text.length())
            return Token.EMPTY;
        char c = text.charAt(position);
        switch (c) {
            case '(': position++; return Token.OPEN_PAREN;
            case ')': position++; return Token.CLOSE_PAREN;
            case ',': position++; return new Token(",", TokenType.Comma);
            case ';': position++; return new Token(";", TokenType.Semicolon);
            case '{': position++; return Token.ESC_INITIATOR;
            case '}': position++; return Token.ESC_TERMINATOR;
            case '?': position++; return Token.PARAMETER;
            case '[': return new Token(readQuoted('[', ']'), true, TokenType.Identifier);
            case '"': return new Token(readQuoted('"', '"'), true, TokenType.Identifier);
            case '`': return new Token(readQuoted('`', '`'), true, TokenType.Identifier);
            case '\'': return new Token(readQuoted('\'', '\''), true, TokenType.Text);
            default: break;
        }
        if (c == '.' && !(position + 1 < text.length() && Character.isDigit(text.charAt(position + 1)))) {
            position++;
            return Token.DOT;
        }
        if (Character.isDigit(c) || c == '.')
            return new Token(readNumber(), TokenType.Number);
        if (c == '@' || c == ':') {
            int start = position++;
            while (position < text.length() && isWordChar(text.charAt(position)))
                position++;
            return new Token(text.substring(start, position), TokenType.Parameter);
        }
        if (isWordChar(c)) {
            int start = position;
            while (position < text.length() && isWordChar(text.charAt(position)))
                position++;
            String word = text.substring(start, position);
            if (word.equalsIgnoreCase("NULL"))
                return new Token(word, TokenType.Null);
            if (word.equalsIgnoreCase("TRUE") || word.equalsIgnoreCase("FALSE"))
                return new Token(word, TokenType.Bool);
            return new Token(word, TokenType.Identifier);
        }
        for (String op : OPERATORS) {
            if (text.startsWith(op, position)) {
                position += op.length();
                return new Token(op, TokenType.Operator);
            }
        }
        throw error(ErrorFactory2.format("Unexpected character encountered: [{0}].", String.valueOf(c)));
    }

    /** Reads the next token (the same as {@link #nextToken()}). */
    public Token readToken() throws QbException3 {
        return nextToken();
    }

    /** Returns the next token without reading it. */
    public Token peekToken() throws QbException3 {
        int saved = position;
        try {
            return nextToken();
        } finally {
            position = saved;
        }
    }

    /** Reads the next token and keeps it as the current one (see {@link #getToken()}). */
    public void advance() throws QbException3 {
        current = nextToken();
    }

    public void resolve() throws QbException3 {
        advance();
    }

    /** The text of the token read last by {@link #advance()}. */
    public String getToken() {
        return current.text;
    }

    public String getValue() {
        return getToken();
    }

    /** Reads the next token, which must be the given one. */
    public void expect(String expected) throws QbException3 {
        Token token = nextToken();
        if (!token.equals(expected) || (token.quoted && token.type != TokenType.Identifier))
            throw error(ErrorFactory2.format("Expected [{0}] but found [{1}].", expected, token.isEmpty() ? "end of statement" : token.text));
    }

    public void consume(String expected) throws QbException3 {
        expect(expected);
    }

    public void require(String expected) throws QbException3 {
        expect(expected);
    }

    /** Whether only white space and comments are left. */
    public boolean isEnd() {
        int saved = position;
        skipBlank();
        boolean end = position >= text.length();
        position = saved;
        return end;
    }

    /** Reads the rest of the text, trimmed. */
    public String readRemaining() {
        skipBlank();
        String rest = text.substring(Math.min(position, text.length())).trim();
        position = text.length();
        return rest;
    }

    /** The error to throw for a syntax error at the current position. */
    public QbException3 error(String message) {
        return new QbException3("QueryException", ErrorFactory2.format("{0} (at position {1} of [{2}])", message, String.valueOf(position), text));
    }

    /** Writes a node as it stands in SQL: a column as its (quoted, table-qualified) name. */
    public static String qualify(AbstractCopyableDigest node) {
        return String.valueOf(node);
    }

    private String readQuoted(char open, char close) throws QbException3 {
        int start = position;
        StringBuilder sb = new StringBuilder();
        position++;
        while (position < text.length()) {
            char c = text.charAt(position++);
            if (c == close) {
                if (position < text.length() && text.charAt(position) == close) {
                    sb.append(close);
                    position++;
                } else {
                    return sb.toString();
                }
            } else {
                sb.append(c);
            }
        }
        position = start;
        throw error(ErrorFactory2.format("Missing closing quote [{0}].", String.valueOf(close)));
    }

    private String readNumber() {
        int start = position;
        while (position < text.length() && (Character.isDigit(text.charAt(position)) || text.charAt(position) == '.'))
            position++;
        if (position < text.length() && (text.charAt(position) == 'e' || text.charAt(position) == 'E')) {
            int mark = position++;
            if (position < text.length() && (text.charAt(position) == '+' || text.charAt(position) == '-'))
                position++;
            if (position < text.length() && Character.isDigit(text.charAt(position))) {
                while (position < text.length() && Character.isDigit(text.charAt(position)))
                    position++;
            } else {
                position = mark;
            }
        }
        return text.substring(start, position);
    }

    private static boolean isWordChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#';
    }
}
