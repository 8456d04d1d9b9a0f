package SelneNor;

/**
 * How a SQL dialect writes names and parameters: the identifier pattern (%s stands for the name,
 * e.g. [%s] or "%s"), the parameter placeholder (@ or ?), whether schemas, batches and catalogs
 * are supported, whether names are written in upper or lower case, and whether only the names that
 * need it are quoted.
 */
public class SqlQuoter {
    public static final SqlQuoter DEFAULT = new SqlQuoter("[%s]", "@", true, false, true, false, false);

    private final String identifierPattern;
    private final String placeholder;
    private final boolean supportsSchemas;
    private final boolean supportsBatch;
    private final boolean supportsCatalogs;
    private final boolean upperCase;
    private final boolean lowerCase;
    private final boolean minimalQuoting;

    public SqlQuoter(String identifierPattern, String placeholder, boolean supportsSchemas, boolean supportsBatch,
            boolean supportsCatalogs, boolean upperCase, boolean lowerCase) {
        this(identifierPattern, placeholder, supportsSchemas, supportsBatch, supportsCatalogs, upperCase, lowerCase, false);
    }

    public SqlQuoter(String identifierPattern, String placeholder, boolean supportsSchemas, boolean supportsBatch,
            boolean supportsCatalogs, boolean upperCase, boolean lowerCase, boolean minimalQuoting) {
        this.identifierPattern = identifierPattern == null || identifierPattern.indexOf("%s") < 0 ? "%s" : identifierPattern;
        this.placeholder = placeholder;
        this.supportsSchemas = supportsSchemas;
        this.supportsBatch = supportsBatch;
        this.supportsCatalogs = supportsCatalogs;
        this.upperCase = upperCase;
        this.lowerCase = lowerCase;
        this.minimalQuoting = minimalQuoting;
    }

    /** Writes a name as an identifier of the dialect: cased, closing quotes doubled, quoted. */
    public String quote(String name) {
        if (name == null)
            return null;
        String n = upperCase ? name.toUpperCase() : lowerCase ? name.toLowerCase() : name;
        if (minimalQuoting && ForeignKeyParser.isPlainName(n))
            return n;
        String close = getCloseQuote();
        if (close.length() > 0)
            n = n.replace(close, close + close);
        int at = identifierPattern.indexOf("%s");
        return identifierPattern.substring(0, at) + n + identifierPattern.substring(at + 2);
    }

    /** The text written before a quoted name ([ or "), empty for none. */
    public String getQuoteChar() {
        return identifierPattern.substring(0, identifierPattern.indexOf("%s"));
    }

    /** The text written after a quoted name (] or "), empty for none. */
    public String getCloseQuote() {
        return identifierPattern.substring(identifierPattern.indexOf("%s") + 2);
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public boolean supportsSchemas() {
        return supportsSchemas;
    }

    public boolean supportsBatch() {
        return supportsBatch;
    }

    public boolean supportsCatalogs() {
        return supportsCatalogs;
    }
}
