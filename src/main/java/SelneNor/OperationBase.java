package SelneNor;

/**
 * Base of the operations (DefaultOperation).
 */
public abstract class OperationBase {
}
