/*
 * Pairs a WindowBuffer with an index so text can be read, written and stepped through. copy and
 * the static converters make new pointers to the same buffer at the same position, leaving this
 * one free to move.
 */
package SelneNor;

/**
 * A position within a character buffer.
 */
 class Pointer {
	public WindowBuffer buffer;
	public int position;

	public Pointer(WindowBuffer buffer, int pos){
		this.buffer = buffer;
		this.position = pos;
	}

	public int getPosition(){
		return position;
	}

	public void setPosition(int position){
		this.position = position;
	}

	public void advance(int dist){
		position += dist;
	}

	public char readChar(){
		return buffer.charAt(position);
	}

	public void writeChar(char data){
		buffer.setChar(position, data);
	}

	public Pointer copy(){
		return new Pointer(buffer, position);
	}

	public static RecordCursor toRecordCursor(Pointer ptr){
		return new RecordCursor(ptr.buffer, ptr.position);
	}

	public static Pointer2 toPointer2(Pointer ptr){
		return new Pointer2(ptr.buffer, ptr.position);
	}

	public static TextPointer toTextPointer(Pointer ptr){
		// Only this converter maps a null pointer to null; the others dereference it.
		return ptr == null ? null : new TextPointer(ptr.buffer, ptr.position);
	}

	public static CharPointer toCharPointer(Pointer ptr){
		return new CharPointer(ptr.buffer, ptr.position);
	}
}
