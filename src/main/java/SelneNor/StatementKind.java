package SelneNor;

/** The kind of a statement a visitor is taken through. */
public enum StatementKind {
    SELECT,
    INSERT,
    UPDATE,
    DELETE
}
