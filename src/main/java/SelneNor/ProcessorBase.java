/*
 * A public subclass of AbstractProcessor that adds no members of its own.
 */
package SelneNor;

public class ProcessorBase extends AbstractProcessor
{
}
