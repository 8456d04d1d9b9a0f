package SelneNor;

/** What an ALTER TABLE statement does with its columns. */
public enum AlterAction {
  ADD_COLUMN,
  ALTER_COLUMN,
  DROP_COLUMN
}
