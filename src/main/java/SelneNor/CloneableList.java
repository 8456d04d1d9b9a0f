/*
 * An ArrayList that is also a SqlNode. clone builds a new list in which each SqlNode element is
 * replaced by its own clone, while all other elements are shared by reference.
 */
package SelneNor;

import java.util.ArrayList;

public class CloneableList<T> extends ArrayList<T> implements SqlNode
{
    @Override
    @SuppressWarnings("unchecked")
    public Object clone()
    {
        CloneableList output = new CloneableList();
        for(Object item : this)
        {
            if(item instanceof SqlNode)
            {
                output.add(((SqlNode)item).clone());
            }
            else
            {
                output.add(item);
            }
        }
        return output;
    }
}
