package SelneNor;

/**
 * An object a host hands a protocol writer under a name (ResponseWriter2.putObject); each writer
 * decides what it does with it.
 */
public interface ValueNode {
}
