package SelneNor;

/**
 * The kinds of token a SQL statement is read as (see {@link ForeignKeyString}).
 */
public enum TokenType {
    Identifier,
    Text,
    Number,
    Bool,
    Null,
    Parameter,
    Operator,
    Open,
    Close,
    Dot,
    Comma,
    Semicolon,
    ESCInitiator,
    ESCTerminator
}
