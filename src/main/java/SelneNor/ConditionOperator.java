/*
 * Lists the connectives that can join conditions, And and Or, plus Unknown as a third value.
 */
package SelneNor;

public enum ConditionOperator {
    Unknown,
    And,
    Or
}
