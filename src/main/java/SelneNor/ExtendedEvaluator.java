/*
 * Marker interface that adds no members to ScalarFunctionBase.
 */
package SelneNor;

public abstract interface ExtendedEvaluator extends ScalarFunctionBase
{
}
