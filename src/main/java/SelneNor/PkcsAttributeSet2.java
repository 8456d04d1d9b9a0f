/*
 * Holds a list of AttributeTypeValue entries with the tag 0x31. writeTo encodes each entry into a
 * nested stream, tags it and copies it to the target. readFrom reads a nested stream and its
 * header, then replaces the list with entries read until the stream ends.
 */
package SelneNor;

import java.util.Vector;

class PkcsAttributeSet2 extends BaseMessage
{
	Vector attributes = new Vector();
	
	public PkcsAttributeSet2()
	{
		tag = 0x31;
	}
	
	public void addAttribute(AttributeTypeValue attr)
	{
		attributes.add(attr);
	}
	
	@Override
	public void writeTo(DataStream ds) throws EncodingException
	{
		DataStream data = new DataStream();
		for(int i = 0; i < attributes.size(); i++)
		{
			// The list is an untyped Vector, so any element that is not an AttributeTypeValue
			// stops the write with error 222.
			if( attributes.get(i) instanceof AttributeTypeValue ) ((AttributeTypeValue)attributes.get(i)).write(data);
			else throw new EncodingException(222, "Type validation error in PKCS12AttrSet.");
		}
		data.setTag(tag);
		ds.write(data.getBytes(), data.getOffset(), data.getLength(), data.getFlags());
	}
	
	@Override
	public void readFrom(DataStream ds) throws EncodingException
	{
		DataStream data = ds.readNested();
		readHeader(data);
		attributes = new Vector();
		while(!data.atEnd())
		{
			AttributeTypeValue att = new AttributeTypeValue();
			// Each entry is marked non-optional before it is read.
			att.setOptional(false);
			att.read(data);
			attributes.add(att);
		}
		data.close();
		
	}
}
