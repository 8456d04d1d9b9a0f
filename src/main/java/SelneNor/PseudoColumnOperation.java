package SelneNor;

/**
 * What an entry of the PseudoColumns connection property does: adds a pseudo column to the
 * columns of a table, removes it (written -name), or adds all of them (*).
 */
public enum PseudoColumnOperation {
  ADD,
  REMOVE,
  STAR
}
