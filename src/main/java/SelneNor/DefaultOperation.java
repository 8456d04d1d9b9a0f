/*
 * Adds nothing to OperationBase, so all its behaviour comes from that base class.
 */
package SelneNor;

public class DefaultOperation extends OperationBase {
}
