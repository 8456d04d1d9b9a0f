/*
 * Empty abstract subclass of BaseSequenceParser that declares no members of its own.
 */
package SelneNor;

public abstract class AbstractAsnObject extends BaseSequenceParser {

}
