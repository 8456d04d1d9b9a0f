/*
 * Empty abstract subclass of QbSessionBase that adds no members or behavior.
 */
package SelneNor;

public abstract class AbstractQbQuery extends QbSessionBase
{
}
