/*
 * Pairs a Vector of items with a type name that starts as STRTYPE.
 */
package SelneNor;

import java.util.Vector;

class TypedList
{

    public Vector items;
    public String typeName;

    public TypedList()
    {
        this.items = new Vector();
        this.typeName = "STRTYPE";
    }
}
