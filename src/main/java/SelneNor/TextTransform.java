/*
 * Contract for producing text from a parameter map and arguments, with a self-description.
 */
package SelneNor;

public interface TextTransform
{
	String transform(ParamMap paramMap, String[] params) throws QbException3;

	String describe();
}
