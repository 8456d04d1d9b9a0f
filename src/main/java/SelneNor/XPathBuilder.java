package SelneNor;

import java.util.Vector;

/**
 * XPathBuilder is used to create internal representations of data written to xPath locations.  At any point, the current node object represents the next element that is supposed to be written.
 **/
public class XPathBuilder {

	private Vector nodes;
	private XmlConstants current;

	protected boolean useAttributes = false;
	protected boolean compact = true;

	private String rootName = "";

	protected StringBuilder buffer = new StringBuilder(1024);

	protected Vector<Integer> indices = new Vector<Integer>();

	/**
	 * Create a new XPathBuilder
	 */
	public XPathBuilder() {
		nodes = new Vector<XmlConstants>();
	}
	/**
	 * Lists of different sizes leave the builder empty. A path that fails is skipped silently, and
	 * null entries become empty strings.
	 */
	public XPathBuilder(Vector xpaths, Vector values) {
		nodes = new Vector<XmlConstants>();

		if (xpaths.size() != values.size()) return;

		for (int i = 0; i < xpaths.size(); i++) {
			try {
				addPath(StringUtils2.defaultIfNull((String)xpaths.get(i), ""), StringUtils2.defaultIfNull((String)values.get(i), ""));
			}
			catch (Exception ex) {
			}
		}
	}

	/**
	 * Set whether or not to use attributes when writing JSON data
	 * @param use
	 */
	public void setUseAttributes(boolean use) {
		useAttributes = use;
	}

	/**
	 * Formats output in compact way, omitting whitespace.
	 * @param compact
	 */
	public void setCompact(boolean compact) {
		this.compact = compact;
	}

	/**
	 * Whether elements missing on the way to a path are made when a value is set there.
	 */
	public void setAutoCreate(boolean autoCreate) {
		this.autoCreate = autoCreate;
	}

	private boolean autoCreate = true;

	/**
	 * Formats output one member a line, indented.
	 */
	public void setPrettyPrint(boolean prettyPrint) {
		// This shares the compact flag with setCompact, so whichever is called last wins.
		this.compact = !prettyPrint;
	}

	/**
	 * Sets a JSON value (a number, true, false, null, a quoted string, an object or an array, as
	 * written in JSON) at the path; a null value is written as null.
	 */
	public void set(String xpath, String value) throws QbException3 {
		// With auto-create off, every step of the path, including array indexes, must already
		// exist.
		if (!autoCreate && !exists(xpath))
			throw new QbException3("JsonWriter Error", "The XPath does not exist: " + xpath);
		if (value == null)
			addPath(xpath, null, XmlConstants.STYLE_NULL);
		else
			addPath(xpath, value, XmlConstants.PLAIN_VALUE);
	}

	/** Whether every element of the path is there (array indexes included). */
	private boolean exists(String xpath) throws QbException3 {
		XmlConstants node = null;
		String[] steps = StringUtils2.split(JsonBase.toXPath(xpath), false, '/', true);
		for (String step : steps) {
			if (step.equals(""))
				continue;
			String name = stripPredicate(step);
			XmlConstants found = null;
			Vector list = node == null ? nodes : node.getChildren();
			for (Object o : list)
				if (((XmlConstants) o).getName().equals(name))
					found = (XmlConstants) o;
			// For a step with indexes, each index must be below the current child count.
			if (found == null)
				return false;
			if (step.indexOf('[') > 0)
				for (int index : parsePredicate(step)) {
					if (index >= found.getChildren().size())
						return false;
					found = found.getChild(index);
				}
			node = found;
		}
		// An empty path, or one made only of slashes, counts as missing.
		return node != null;
	}

	/**
	 * Writes a value to the element at the supplied xPath location
	 * @param xpath XPath location to write to
	 * @throws QbException3
	 */
	public void addPath(String xpath) throws QbException3 {
		addPath(xpath, "");
	}

	/**
	 * Writes a value to the element at the supplied xPath location
	 * @param xpath XPath location to write to
	 * @param value Value to write to the supplied xpath location
	 * @throws QbException3
	 */
	public void addPath(String xpath, String value) throws QbException3 {
		addPath(xpath, value, XmlConstants.STYLE_DEFAULT);
	}

	/**
	 * Writes a value to the element at the supplied xPath location
	 * @param origXPath XPath location to write to
	 * @param value Value to write to the supplied xpath location
	 * @param attributeStyle Sets the style for the type of attributes the elements at the XPath location should use
	 * @throws QbException3
	 */
	public void addPath(String origXPath, String value, int attributeStyle) throws QbException3 {

		try {

			origXPath = JsonBase.toXPath(origXPath);

			if (useAttributes) {

				// /Row[ is replaced before /Row so an indexed Row is not turned into [0][. E.g.
				// /a/Row[2]/b becomes /a[2]/b, and /a/Row/b becomes /a[0]/b.
				origXPath = StringUtils2.replace(StringUtils2.replace(origXPath,"/Row[","["),"/Row","[0]");
			}

			String[] split = StringUtils2.split(origXPath, false,'/',true);


			for (int nodeIndex = 0; nodeIndex < split.length; nodeIndex++) {

				String node = split[nodeIndex];

				if ( !node.equals("")) {

					if(node.indexOf('/') >= 0)
						node = node.replaceAll("/","\\/");

					boolean isLast = (nodeIndex == split.length - 1);
					String innerName = stripPredicate(node);
					int[] arr_indexes = {-1};

					if(node.indexOf('[') > 0)
						arr_indexes = parsePredicate(node);

					// A step with an index is an array, the last step is a value, and any other
					// step is an object.
					int vtype = XmlConstants.OBJECT;
					if(arr_indexes[0] >= 0)
						vtype = XmlConstants.ARRAY;
					else if(isLast)
						vtype = XmlConstants.VALUE;
					String sval = "";

					if (isLast) {
						// Values that look like JSON arrays or objects are trimmed
						boolean check = (StringUtils2.isNullOrEmpty(value) || value.trim().length() <= 0);
						// Only values starting with [ or { are trimmed; others keep their
						// whitespace. Steps before the last carry an empty value.
						if(!check && (value.trim().charAt(0) == '[' || value.trim().charAt(0) == '{'))
							sval = value.trim();
						else
							sval = value;
					}
					//Are we at the top?
					if (current == null) {

						// Attach to an existing root node with the same name
						for (Object obj : nodes) {

							// A root with the same name is reused, so paths sharing a first step
							// build one tree.
							if (((XmlConstants)obj).getName().equals(innerName)) {
								current = (XmlConstants)obj;
								break;
							}
						}

						if (current == null) {
							current = new XmlConstants(vtype, innerName, "");
							nodes.add(current);
						}
						if (arr_indexes[0] >= 0) {
							current.setType(XmlConstants.ARRAY);
							addPredicate(arr_indexes, isLast, vtype, sval, attributeStyle);
						}
						else if (isLast) {
							// A node that already has children keeps them, and the value is then
							// not set.
							if (current.getChildren().size() == 0) {
								current.setType(vtype);
								current.setValue(sval);
								current.setStyle(attributeStyle);
							}
						}
						else
							current.setType(XmlConstants.OBJECT);
					}                    // Not at the top, drill down
					else {

						XmlConstants next = null;
						boolean found = false;
						int idx = -1;
						int temp = -1;

						// The first child with a matching name is taken.
						for (int i = 0; !found && i < current.getChildren().size(); i++) {

							if (current.getChild(i).getName().equals(innerName)) {
								found = true;
								temp = i;
							}
						}
						if (found == false) {
							// Has to be added
							if (vtype == XmlConstants.ARRAY) {
								// Create an already indexed element
								next = new XmlConstants(XmlConstants.ARRAY, innerName, "");
								current.addChild(next);
								// Assign
								current = next;
								//Add the indexed element
								addPredicate(arr_indexes, isLast, vtype, sval, attributeStyle);
							}
							else {
								if (isLast) {
									next = new XmlConstants(vtype, innerName, sval, attributeStyle);
								}
								else {
									next = new XmlConstants(vtype, innerName, "", XmlConstants.STYLE_DEFAULT);
								}
								current.addChild(next);
								current = next;
							}
						}
						else {
							//has been found
							if (arr_indexes[0] >= 0) {
							
								current = current.getChild(temp);
								addPredicate(arr_indexes, isLast, vtype, sval, attributeStyle);
							}
							else {
								if(!isLast) {
									current = current.getChild(temp);
								}
								else {
									current = current.getChild(temp);

									if (current.getChildren().size() == 0) {
										current.setType(vtype);
										current.setValue(sval);
										current.setStyle(attributeStyle);
									}
								}
							}
						}
					}
				}
			}

			//Reset The current position back to the top.
			current = null;
		}
		catch(QbException3 ex) {
			// Callers see WrappedOAuthException rather than QbException3.
			throw new WrappedOAuthException("Error adding XPath: " + ex.getDetail());
		}
	}

	private void padNodes(XmlConstants container, int required, int vtype) throws QbException3{
		int z = container.getChildren().size();
		// Adds nameless null-styled elements up to the count, so index 3 on an empty array leaves
		// three null entries before the new one.
		for(int i = z; i < required; i++){
			XmlConstants padElement = new XmlConstants(vtype, "", null, XmlConstants.STYLE_NULL);
			container.addChild(padElement);
		}
	}

	private void addPredicate(int[] indexes, boolean isLast, int vtype, String value, int attributeStyle) throws QbException3{

		XmlConstants next = null;
		// Current node is an element or has already indices
		if (current.getType() != XmlConstants.ARRAY) {

			// Existing content becomes element 0: a value is kept as a value, and object children
			// move into an unnamed object. E.g. /r/a = x, then /r/a[1] = y, gives a the elements x
			// and y.
			XmlConstants switchNode = null;
			// Current is element - set as element indexed to preserve the data
			//Hold current value
			if(current.getType() == XmlConstants.VALUE) {
				switchNode = new XmlConstants(XmlConstants.VALUE, "", current.getValue(), current.getStyle());
			}
			else {
				switchNode = new XmlConstants(XmlConstants.OBJECT, "", "", XmlConstants.STYLE_DEFAULT, current.getChildren());
			}

			current.setType(XmlConstants.ARRAY);
			current.clearChildren();
			current.addChild(switchNode);
		}
		// Add indices to the current node
		for(int index = 0; index < indexes.length; index++){
			//Add indexed items
			if (isLast) {
				//Make sure that the elements get padded correctly
				if (index == indexes.length -1){
					padNodes(current, indexes[index], XmlConstants.VALUE);
				}
				else
				{
					padNodes(current, indexes[index], vtype);
				}

			}
			else
			{
				if (index == indexes.length -1){
					padNodes(current, indexes[index], XmlConstants.OBJECT);
				}
				else
				{
					padNodes(current, indexes[index], vtype);
				}

			}

			// Indexes are 0-based. An index equal to the child count appends; a smaller one reuses
			// and retypes that element.
			if(indexes[index] == current.getChildren().size()){
				//Check if this is last item in the index
				if(index == indexes.length -1) {
					if(isLast) {
						// With a null value and no null style, nothing is appended and current
						// stays on the array.
						if(value != null || attributeStyle == XmlConstants.STYLE_NULL) {
							next = new XmlConstants(XmlConstants.VALUE, "", value, attributeStyle);
						}
					}
					else {
						next = new XmlConstants(XmlConstants.OBJECT, "", "");
					}
				}
				else {
					next = new XmlConstants(vtype, "", "");
				}
				if(next != null) {
					current.addChild(next);
					current = next;
				}
			}
			else {
				current = current.getChild(indexes[index]);
				if(index == indexes.length - 1) {
					if(isLast) {
						if(current.getChildren().size() == 0) {
							current.setType(XmlConstants.VALUE);
							current.setValue(value);
							current.setStyle(attributeStyle);
						}
					}
					else {
						current.setType(XmlConstants.OBJECT);
					}
				}
				else {
					current.setType(XmlConstants.ARRAY);
				}
			}
		}
	}

	/**
	 * Sets the root name.
	 * @param rootName
	 */
	public void setRootName(String rootName) {
		this.rootName = rootName;
	}

	public void visitStart(String node) {
	}

	public void visitEnd(String node) {
	}

	public void visitText(String node) {
	}

	private int[] parsePredicate(String path) throws QbException3{
		int[] indexes = new int[]{-1};

		if(path.indexOf(']') > 0)
		{
			// Each index is the text after a '[' in a piece ending at ']'; e.g. a[1][2] gives 1,
			// then 2. A non-integer index throws.
			String[] split = StringUtils2.split(path,true,']',true);
			indexes = new int[split.length];

			for(int i = 0; i < split.length; i++)
			{
				try
				{
					// Take the text after '['
					int begin = split[i].indexOf('[');
					indexes[i] = StringUtils2.toInt(split[i].substring(begin+1));
				}
				catch(Exception ex)
				{
					throw new QbException3("JsonWriter Error", "Illegal XPath, predicate only supports indicies. XPath="+path);
				}
			}
		}
		else
		{
			indexes = new int[]{-1};
		}
		return indexes;
	}

	private String stripPredicate(String node){
		int index = node.indexOf('[');
		if(index >= 0)
			return node.substring(0, index);
		else
			return node;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();

		for (int x = 0; x < nodes.size(); x++) {
			((XmlConstants)nodes.get(x)).write("", sb, compact);
		}
		// An empty top-level array or object gives an empty string. Several roots are written one
		// after another without a separator.
		if (sb.toString().equals("[]") || sb.toString().equals("{}")) {
			return "";
		}

		return sb.toString();
	}

	public static void main(String[] args) {

		try {

			XPathBuilder r = new XPathBuilder();
			r.addPath("/prim", "");

			System.out.println(r.toString());
		}
		catch (QbException3 ex) {
			System.out.println(ex.getDetail());
		}
	}
}
