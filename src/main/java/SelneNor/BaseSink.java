package SelneNor;

/**
 * The common parent of the row and value sinks (RowSink, ValueSinkBase and their kin).
 */
public interface BaseSink {
}
