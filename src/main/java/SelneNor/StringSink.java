/*
 * Declares index-based replacement and removal of strings; implementations set the valid index
 * range.
 */
package SelneNor;

public interface StringSink {
	
	void setStringAt(int index, String string);

	void removeAt(int index);
}
