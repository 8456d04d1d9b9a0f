package SelneNor;

/**
 * A piece of a parsed SQL statement (expression, table reference, list, value): every piece can
 * be deep-copied.
 */
public interface SqlNode extends Cloneable {

    Object clone();
}
