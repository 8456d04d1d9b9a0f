/*
 * Type code holder that gives every instance the code 237.
 */
package SelneNor;

class TaggedBlockBase extends TypeCodeHolder
{

	protected TaggedBlockBase()
	{
		super((byte) 237);
	}
}
