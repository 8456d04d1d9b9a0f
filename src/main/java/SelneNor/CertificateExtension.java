/*
 * Encodes one text value as an element carrying this.tag. writeTo always emits the object
 * identifier followed by the text wrapped in a 160-tagged element. readFrom accepts either a bare
 * string-like element or that nested form, choosing between them by the low four bits of the next
 * tag.
 */
package SelneNor;

class CertificateExtension
  extends BaseMessage
{
  /**
   * Starts empty, so writeTo emits an empty value, and readFrom leaves the value unchanged when
   * the tag matches no case.
   */
  String extensionValue = "";
  
  public CertificateExtension()
  {
    this.tag = 160;
  }
  
  @Override
  public void writeTo(DataStream output)
    throws EncodingException
  {
    DataStream content = new DataStream();
    // user principal name: its object identifier, then the value in [0]
    content.write("1.3.6.1.4.1.311.20.2.3", 6);
    DataStream value = new DataStream();
    value.write(this.extensionValue, 12);
    // The inner value is first written into its own stream so it can be embedded whole under the
    // 160 tag.
    content.write(value.getBytes(), value.getOffset(), value.getLength(), 160);
    
    // Setting the tag on the collected content makes the whole sequence go out as one element
    // carrying this.tag.
    content.setTag(this.tag);
    
    output.write(content.getBytes(), content.getOffset(), content.getLength(), content.getFlags());
  }
  
  @Override
  public void readFrom(DataStream input)
    throws EncodingException
  {
    // Only the low nibble picks the case, so a tag of 0x86 is read like 6; nibbles with no case
    // leave extensionValue as it was.
    switch (input.peekTag() & 0xF)
    {
    case 2: 
    case 6: 
      this.extensionValue = StringUtils2.bytesToString(input.readBytes());
      break;
    case 7: 
      this.extensionValue = input.readString();
      break;
    case 1: 
      this.extensionValue = StringUtils2.bytesToString(input.readBytes());
      break;
    // When the nested element's identifier differs, the value stays unchanged.
    case 0: 
      DataStream nested = input.readNested();
      
      readHeader(nested);
      // user principal name: NUL-terminated value
      if (nested.readOid().equals("1.3.6.1.4.1.311.20.2.3"))
      {
        nested = nested.readNested();
        
        byte[] value = nested.readBytes();
        // Cuts the value at the first zero byte, so bytes 'a', 'b', 0, 0 give "ab"; with no zero
        // byte the whole array is used.
        int i = 0;
        while ((i < value.length) && (value[i] != 0)) {
          i++;
        }
        this.extensionValue = StringUtils2.bytesToString(value, 0, i);
      }
      nested.close();
    }
  }
}
