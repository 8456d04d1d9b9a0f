/*
 * Mutable pair of two public ints, set by the constructor and changeable directly.
 */
package SelneNor;

class IntPair {
	public int first;
	public int second;
	public IntPair(int f, int s) {
		first = f;
		second = s;
	}
}
