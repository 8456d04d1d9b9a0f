package SelneNor;

/**
 * Base of the typed values read from and written to the wire (e.g. DateTimeValue).
 */
public abstract class DataValue {
}
