/*
 * Enumerates comparison kinds for conditions: equality, ordering, pattern, membership and custom.
 */
package SelneNor;

public enum CompareOperator
{
    NONE,
    EQUAL,
    BIGGER_EQUAL,
    BIGGER,
    SMALLER_EQUAL,
    SMALLER,
    NOT_EQUAL,
    IS_NOT,
    IS,
    FALSE,
    LIKE,
    IN,
    NOT_IN,
    CONTAINS,
    CUSTOM

}
