/*
 * Callback that receives an ordinal and a name when a value changes.
 */
package SelneNor;

public interface ValueListener {
	void onValueChanged(int ordinal, String name);
}
