package SelneNor;

/**
*Class to represent a Name & Count pair.
*/
public class NameCountPair extends Cloneable_Base
{
  /**
   *The nameCountPair Name.
   */
	private String name;
	
  	/**
  	*The nameCountPair Count.
  	*/
	private int count;
	
	/**
	*Creates a default NameCountPair instance with "" as the name and 0 as the count.
	*/
	public NameCountPair()
	{
		// The default name is "" and the default count is 0.
		this( "", 0 );
	}
	
	/**
	*Creates a <code>NameCountPair</code> instance with 0 as the count.
	*@param n the name
	*/
	public NameCountPair(String n)
	{
		this(n, 0);
	}
	
	/**
	*Creates a <code>NameCountPair</code> instance with the given name and count.
	*@param n the name
	*@param c the count
	*/
	public NameCountPair(String n, int c)
	{
		// Neither value is checked. A null name and a negative count are both stored as given.
		name = n;
		count = c;
	}
	
  	/**
  	*Returns the nameCountPair Name.
  	*@return String 
  	*/
	public String getName()
	{
		return name;
	}
	
  	/**
  	*Returns the nameCountPair Count.
  	*@return int
  	*/
	public int getCount()
	{
		return count;
	}
	
  	/**
  	*Sets the name for this <code>NameCountPair</code> object to
  	*the given <code>String</code>.
  	*@param n the name
  	*/
	public void setName(String n)
	{
		name = n;
	}
	
  	/**
  	*Sets the count for this <code>NameCountPair</code> object to
  	*the given int.
  	*@param c the count
  	*/
	public void setCount(int c)
	{
		count = c;
	}
	
  	/**
  	*Clones this NameCountPair object
  	*@return Object
  	*/
  	@Override
  	public Object clone() throws CloneNotSupportedException
  	{
  		// Delegates to the superclass. No field is handled separately here.
  		return super.clone();
  	}
}
