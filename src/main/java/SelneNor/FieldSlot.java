/*
 * Immutable record of a start and end index with a left and right value, passing the type code 227
 * to TypeCodeHolder.
 */
package SelneNor;

public class FieldSlot extends TypeCodeHolder
{
	   public final int startIndex;
	   public final int endIndex;
	   public final Object leftValue;
	   public final Object rightValue;
	   
	   public FieldSlot( int startIndex, int endIndex, Object leftValue,
						Object rightValue )
	   {
		  super( (byte) 227 );
		   
		  this.startIndex = startIndex;
          this.endIndex = endIndex;
	      this.leftValue = leftValue;
          this.rightValue = rightValue;
	   }
}
