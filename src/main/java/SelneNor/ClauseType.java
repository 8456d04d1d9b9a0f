package SelneNor;

/** The clause of a SELECT a part of a condition comes from. */
public enum ClauseType {
    Where,
    Having
}
