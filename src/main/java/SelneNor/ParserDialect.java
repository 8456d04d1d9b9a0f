package SelneNor;

/**
 * What a SQL dialect adds to the parser: compare operators, typed literals and whole statements
 * of its own, read from the token stream, and their SQL text. A reader returns null (a writer an
 * empty string) for what the dialect does not add.
 */
public interface ParserDialect {

    SqlQuoter getDialect();

    String getCustomCompareOp(ForeignKeyString value) throws Exception;

    AbstractCopyableDigest readType(ForeignKeyString value) throws Exception;

    String formatType(AbstractCopyableDigest value) throws Exception;

    ResultSink3 readValue(ForeignKeyString value) throws Exception;

    String formatValue(ResultSink3 value) throws Exception;
}
