/*
 * Plain holder of a table's name, type and description, in public fields.
 */
package SelneNor;

public class TableMapping
{
	public String name;
	public String type;
	public String description;
}
