package SelneNor;

/**
 * Fixed array of expression items together with its length, tagged with type code 0xAD.
 */
public class ExpressionList extends TypeCodeHolder {
	public final ExpressionItem[] items;
	public final int count;

	public ExpressionList(ExpressionItem[] items) {
		super((byte) 0xAD);
		this.items = items;	
		this.count = this.items.length;
	}
}
