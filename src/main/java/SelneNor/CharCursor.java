package SelneNor;

/**
 * A position within a character buffer.
 */
 class CharCursor {
	public WindowBuffer buffer;
	public int position;

	public CharCursor(WindowBuffer buffer, int pos){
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

	public CharCursor copy(){
		return new CharCursor(buffer, position);
	}

	public static RecordCursor toRecordCursor(CharCursor ptr){
		return new RecordCursor(ptr.buffer, ptr.position);
	}

	public static RecordNode toRecordNode(CharCursor ptr){
		return new RecordNode(ptr.buffer, ptr.position);
	}

	public static TextPointer toTextPointer(CharCursor ptr){
		return ptr == null ? null : new TextPointer(ptr.buffer, ptr.position);
	}

	public static CharPointer toCharPointer(CharCursor ptr){
		return new CharPointer(ptr.buffer, ptr.position);
	}
}
