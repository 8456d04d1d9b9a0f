package SelneNor;

import java.io.OutputStream;

/**
 * Provides an XML writing interface to a buffer, with line breaks
 * and tab indentation set up by default.
 */
public class IndentingWriter implements ContentBuffer {
    private XmlWriter w = null;
    //Callback handler to use when a value is output
    private OutputListener listener = null;

    /**
     * With no listener, notifyListener does nothing until setListener is called.
     */
    public IndentingWriter(){
      this(null);
    }

    public IndentingWriter(OutputListener listener){
      this.listener = listener;
      try{
        w = new XmlWriter(this,this);
        // While setupMode is on, the append and setValue calls below set the CRLF line break and
        // the tab indent instead of writing content.
        w.setupMode = true;
        w.setStrictMode(false);

        w.append("\r\n");
        w.setValue("\t");

        w.write("");
      }catch(EncodingException e){
      	//Not expected
      }
      // This is reset outside the try, so setup mode is switched off even when configuration
      // throws.
      w.setupMode = false;
    }

    /**
     * The listener may be replaced at any time. Passing null stops notifications.
     */
    public void setListener(OutputListener listener){
    	this.listener = listener;
    }

    /*
     * Returns the buffer contents.
     */
    public String getContent(){
      return w.getContent();
    }

    public void append(String s){
    // Each wrapper rethrows the checked EncodingException as an OperationException, so callers do
    // not have to declare it.
    try{
      w.append(s);
    }catch(EncodingException e){
	    throw new OperationException(e);
    }
    }
    
    public String getValue(){
  	  return w.getValue();
    }
    
    public void setValue(String val){
  	  try {
  		  w.setValue(val);
  	  }catch(EncodingException e){
  		  throw new OperationException(e);
		 }
    }

    /**
     * Returns the buffer contents as binary.
     */
    public byte[] toBytes(){
      return w.toBytes();
    }

    /**
     * Returns the current element being written.
     */
    public String getTagName(){
      return w.getTagName();
    }

    /**
     * Writes the given string.
     */
    public void write(String s){
    try{
	   w.write(s);
    }catch(EncodingException e){
	    throw new OperationException(e);
    }
    }

    /**
     * Resets the buffer.
     */
    public void clear(){
    try{
      w.clear();
    }catch(EncodingException e){
	    throw new OperationException(e);
    }
    }

    /**
     * Returns the value of the attribute with the given name.
     */
    public String getAttribute(String e){
		try{
			return w.getAttribute(e);
		}catch(EncodingException ex){
	      throw new OperationException(ex);
		}
	  }

    /**
     * Ends an opened element
     */
    public void endElement(){
    try{
      w.endElement();
    }catch(EncodingException e){
	    throw new OperationException(e);
    }
    }

    public void beginDocument(){
    try{
      w.beginDocument();
    }catch(EncodingException e){
	    throw new OperationException(e);
    }
    }

    public void writeTo(OutputStream out){
    try{
      w.writeTo(out);
    }catch(EncodingException e){
	    throw new OperationException(e);
    }
    }

    /**
     * Adds an attribute to the current document element.
     *
     * @param attr String
     * @param value String
     */
    public void addAttribute(String attr,String value){
    try{
      w.addAttribute(attr,value);
    }catch(EncodingException e){
	    throw new OperationException(e);
    }
    }

    /**
     * Writes a start node.
     */
    public void startElement(String tagName,String attributeName,String attributeValue){
    	try{
    		w.startElement(tagName,attributeName,attributeValue);
    		
	    }catch(EncodingException e){
	    	 throw new OperationException(e);
	    }
    }
    
    /**
     * Writes a start tag.
     */
    public void writeStartTag(String tagName){
      try{
         w.writeStartTag(tagName);
      }catch(EncodingException e){
	    throw new OperationException(e);
      }
    }

    /**
     * Writes an end tag.
     */
    public void writeEndTag(String tagName){
      try{
        w.writeEndTag(tagName);
      }catch(EncodingException e){
	      throw new OperationException(e);
      }
    }

    /**
     * Writes a node.
     */
    public void writeElement(String tagName,String value,String namespace){
      try{
        w.writeElement(tagName,value,namespace);
      }catch(EncodingException e){
        throw new OperationException(e);
      }
    }

    /**
     * Writes an empty tag.
     */
    public void writeEmptyTag(String tagName){
      try{
        w.writeEmptyTag(tagName);
      }catch(EncodingException e){
	    throw new OperationException(e);
      }
    }

    /**
     * Sets flags controlling indentation within the element currently being written.
     */
    public void setFlags(String e,boolean indentAttributes,boolean indentChildren){
      try{
        w.setFlags(e,indentAttributes,indentChildren);
      }catch(EncodingException ex){
	    throw new OperationException(ex);
      }
    }

    /**
     * Clears resources associated with the buffer (if any).
     */
    public void close(){
      try{
        // The null check lets close run even if the writer was never created.
        if(w != null) w.close();
      }catch(EncodingException e){
	  throw new OperationException(e);
      }
    }

    /**
     * Writes CDATA.
     */
    public void writeCData(String s){
      try{
        w.writeCData(s);
      }catch(EncodingException e){
	    throw new OperationException(e);
      }
    }

    /**
     * Notifies the listener (if any) of the output of the given value
     *
     * @param outputMode int
     * @param value String
     */
    public void notifyListener(int outputMode,String value){
      // Output is reported only while a listener is set.
      if(listener != null) listener.onOutput(outputMode,value);
    }
}
