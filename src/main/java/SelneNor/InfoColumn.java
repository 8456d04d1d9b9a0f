package SelneNor;

/**
 * A column of a table as an operation's info describes it (a data attribute of its rsb:info):
 * its name, alias, description, data type and size, and whether it is a key and may be null
 * ("true"/"false"), as the info gives them.
 */
class InfoColumn {
	public String name = "";
	public String alias = "";
	public String description = "";
	public String dataType = "";
	public String size = "";
	public String key = "false";
	public String nullable = "true";
}
