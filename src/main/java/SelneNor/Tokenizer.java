package SelneNor;

/**
 * Splits a string at a delimiter character. A delimiter inside double quotes
 * (where a backslash escapes the next character) does not split.
 */
class Tokenizer {
    private char delimiter = ',';
    private String input = "";
    private int pos = 0;

    public void setDelimiter(char delimiter) {
        this.delimiter = delimiter;
    }

    public void setInput(String input) {
        this.input = input == null ? "" : input;
        this.pos = 0;
    }

    public boolean hasMoreTokens() {
        return pos < input.length();
    }

    /** The text up to the next delimiter (trimmed); the delimiter is skipped. */
    public String nextToken() {
        int start = pos;
        boolean quoted = false;
        while (pos < input.length()) {
            char c = input.charAt(pos);
            if (c == '\\' && quoted && pos + 1 < input.length()) {
                pos += 2;
                continue;
            }
            if (c == '"') {
                quoted = !quoted;
            } else if (c == delimiter && !quoted) {
                break;
            }
            pos++;
        }
        String token = input.substring(start, pos).trim();
        if (pos < input.length()) pos++;
        return token;
    }

    /** The rest of the input not read yet (trimmed); nothing is left after it. */
    public String rest() {
        String r = pos < input.length() ? input.substring(pos).trim() : "";
        pos = input.length();
        return r;
    }
}
