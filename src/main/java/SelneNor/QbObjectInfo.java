package SelneNor;

/**
*Class that contains general information regarding a Java object class.
*/
class QbObjectInfo
{
  /**
   *QbOperation
   */
	public static final int TYPE_OPERATION = 1;
	/**
	*QbAttribute
	*/
	public static final int TYPE_ATTRIBUTE = 2;
	/**
	*QbItem
	*/
	public static final int TYPE_ITEM = 3;
	/**
	*QbFeed
	*/
	public static final int TYPE_FEED = 4;
	
	/**
	 * Set once in the constructor. No setter exists.
	 */
	private int kind;
	private String label;
	private String className;
	private String xmlName;
	private String displayName;
  
  	/**
  	*Creates a new QbObjectInfo entry
  	*@param kls Class
  	*@param lbl String (the label)
  	*@param kid int (kind)
  	*/
	public QbObjectInfo( Class kls, String lbl, int kid )
	{
		// kls must be non-null, because getName() is called on it directly.
		className = kls.getName();
		// xmlName and displayName are derived once here from the class name and kind. They are
		// stored and never recomputed.
		xmlName = ClassNameResolver.resolve( className );
		// The display name depends on the kind as well as the class name.
		displayName = TypeNameFactory.create( className, kid );
		// The kind is stored without checking it against the TYPE_ constants.
		kind = kid;
		label = lbl;
	}
	
  	/**
  	*Returns the class name
  	*@return String
  	*/
	public String getClassName()
	{
		return className;
	}
	
  	/**
  	*Returns the display name
  	*@return String
  	*/
	public String getDisplayName()
	{
		return displayName;
	}

  /**
   *Returns the label
   *@return String
   */
	public String getLabel()
	{
		return label;
	}
	
  /**
   *Returns the kind.
   *@return int
   */
	public int getKind()
	{
		return kind;
	}
		
  	/**
  	*Returns the name of the kind.
  	*@return String
  	*/
	public String getKindName()
	{
		switch( kind )
		{
			case TYPE_ATTRIBUTE : return "Attribute";
			case TYPE_ITEM      : return "Item";
			case TYPE_FEED      : return "Feed";			
			// TYPE_OPERATION and any value outside 2 to 4 both map to "Operation".
			default             : return "Operation";
		}
	}

  	/**
  	*Returns the name resolved from the class name.
  	*@return String
  	*/
	public String getXmlName()
	{
		return xmlName;
	}
	
  	/**
  	*Returns the display name.
  	*@return String
  	*/
	@Override
	public String toString()
	{
		// Lists and other displays that call toString show the display name, not the class name or
		// label.
		return getDisplayName();
	}
}
