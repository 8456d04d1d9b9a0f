/*
 * Holds an int array under the fixed type code given to TypeCodeHolder.
 */
package SelneNor;

class IntArrayHolder extends TypeCodeHolder
{
 public int[] intValues;
 
    protected IntArrayHolder()
    {
        super((byte) -87);  
    }
}
