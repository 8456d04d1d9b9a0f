package SelneNor;

/**
 * The SQL dialect statements are normalized to before they run (the provider's Dialect
 * setting): normalizes a parsed statement with the provider's normalization rules, and gives
 * the SQL text of a statement.
 */
public class DialectTranslator {
  private final String name;

  private DialectTranslator(String name) {
    this.name = name;
  }

  /** The translator of a dialect (e.g. Sqlite). */
  public static DialectTranslator forName(String name) {
    return new DialectTranslator(StringUtils2.isNullOrEmpty(name) ? "Sqlite" : name);
  }

  /** The translator of the provider's dialect. */
  public static DialectTranslator getInstance() {
    return forName(Config.current.getString(ConnectionProperty.Dialect, "Sqlite"));
  }

  public String getName() {
    return name;
  }

  /** The statement normalized with the provider's rules (NormalizationOptions setting). */
  public ResultSink3 normalize(ResultSink3 statement) throws Exception {
    if (statement == null)
      return null;
    NormalizationOptions options = NormalizationOptions.parse(Config.current.getStringArray(ConnectionProperty.NormalizationOptions, new String[0]));
    if (options.isEmpty())
      return statement;
    return QueryNormalizer.normalizeStrict(options, statement);
  }

  /** The SQL text of a statement. */
  public String translate(ResultSink3 statement) {
    return statement == null ? "" : statement.getText();
  }
}
