/*
 * Streams items as an Atom XML feed through a buffer that is written out after every step. The
 * first of visit, onError or beforeProcess to run writes the header once. The header holds the XML
 * declaration and a feed start tag that declares each namespace prefix used by the feed properties
 * or the first item. It then holds any operation info that afterProcess captured, followed by the
 * feed metadata or a fallback generator element. After that, visit appends entries, onError
 * appends error elements and beforeProcess appends the closing tag, and declaredPrefixes is shared
 * with each AtomItemWriter.
 */
package SelneNor;

import java.io.OutputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class AtomFeedWriter
  implements ProcessingStep
{
  public static final String ATOM_CONTENT_TYPE = "application/atom+xml";
  public static final int ERROR_STATUS_CODE = 501;
  public static final String GENERATOR_NAME = "Acme - http://www.acme.example";
  private StringBuffer buffer = new StringBuffer();
  
  private boolean headerWritten = false;
  private DataItem feedProperties = null;
  
  public OutputStream outputStream = null;
  public boolean autoFlush = true;
  private XmlNamespaceDecl namespaces = new XmlNamespaceDecl();
  private Hashtable declaredPrefixes = new Hashtable();
  
  /**
   * Set by afterProcess and read only while the header is written, so it must be set before the
   * first visit, onError or beforeProcess for it to appear in the feed.
   */
  private OperationInfo operation = null;
  
  private void writeHeader(RequestContext context, DataItem sample)
  {
    this.headerWritten = true;
    this.buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
    this.buffer.append("<feed xmlns=\"http://www.w3.org/2005/Atom\" ");
    this.buffer.append("xmlns:rsb=\"http://www.acme.example/ns?RsbOps/v2/\" ");
    this.buffer.append("xmlns:dc=\"http://purl.org/dc/elements/1.1/\" ");
    // Recording rsb, x and dc here stops the namespace loops below from declaring them again, even
    // when the feed properties map one of these prefixes to another URI.
    this.declaredPrefixes.put("rsb", "xmlns:rsb=\"http://www.acme.example/ns?RsbOps/v2/\"");
    this.buffer.append("xmlns:x=\"http://www.acme.example/ns?RsbOps/v2/anonymous/\" ");
    this.declaredPrefixes.put("x", "xmlns:x=\"http://www.acme.example/ns?RsbOps/v2/anonymous/\"");
    this.declaredPrefixes.put("dc", "xmlns:dc=\"http://purl.org/dc/elements/1.1/\"");
    
    if ((context != null) && (this.feedProperties == null)) {
      this.feedProperties = context.getDataItem();
    }
    if (this.feedProperties != null) {
      this.feedProperties.define("rss:generator", PathJoiner.escapeXml("Acme - http://www.acme.example"));
      

      HashMap vals = this.feedProperties.getNamespaces();
      Enumeration e = PathJoiner.keysOf(vals);
      
      while (e.hasMoreElements()) {
        String key = (String)e.nextElement();
        String value = (String)vals.get(key);
        
        this.namespaces.setPrefixAndUri(key, value);
        
        if (this.declaredPrefixes.get(key) == null) {
          this.declaredPrefixes.put(key, this.namespaces.declaration);
          this.buffer.append(" " + this.namespaces.declaration);
        }
      }
      declareNamespaces(this.feedProperties);
    }
    // Only the first item's keys are scanned, so a prefix that first appears in a later item is
    // not declared on the feed element.
    if (sample != null) {
      declareNamespaces(sample);
    }
    // The start tag closes here, so every namespace declaration has to be appended before this
    // point.
    this.buffer.append(">");
    if (this.operation != null) {
      this.buffer.append(this.operation.toInfoXml());
    }
    if (this.feedProperties != null) {
      AtomItemWriter xw = new AtomItemWriter(this.declaredPrefixes, true, this.feedProperties);
      xw.withNamespaces = true;
      xw.indented = false;
      this.buffer.append(xw.toXml());
    } else {
      this.buffer.append("<generator uri=\"http://www.acme.example\" version=\"v2\">" + PathJoiner.escapeXml("Acme - http://www.acme.example") + "</generator>");
    }
  }
  

  /**
   * Declares on the feed element each key prefix that is not yet declared, except rss, taking the
   * prefix as the text before the first colon. It uses the item's URI for that prefix or, when the
   * item has none, the URI bound to x. A key without a colon makes sure x itself is declared. For
   * example, key a:b with no URI for a adds xmlns:a with the URI of x.
   */
  private void declareNamespaces(DataItem item)
  {
    Vector keys = item.listKeys((String)null, false);
    for (int i = 0; i < keys.size(); i++) {
      String key = (String)keys.elementAt(i);
      int x;
      if ((x = key.indexOf(':')) != -1) {
        String prefix = key.substring(0, x);
        if ((!prefix.equals("rss")) && (this.declaredPrefixes.get(prefix) == null)) {
          String uri = item.getNamespace(prefix);
          
          if (uri != null) {
            this.namespaces.setPrefixAndUri(prefix, uri);
            this.declaredPrefixes.put(prefix, this.namespaces.declaration);
            this.buffer.append(" " + this.namespaces.declaration);
          } else {
            this.declaredPrefixes.put(prefix, "xmlns:" + prefix + "=\"http://www.acme.example/ns?RsbOps/v2/anonymous/\"");
            this.buffer.append(" xmlns:" + prefix + "=\"http://www.acme.example/ns?RsbOps/v2/anonymous/\"");
          }
        }
        
      } else if (this.declaredPrefixes.get("x") == null) {
        this.declaredPrefixes.put("x", "xmlns:x=\"http://www.acme.example/ns?RsbOps/v2/anonymous/\"");
        this.buffer.append(" xmlns:x=\"http://www.acme.example/ns?RsbOps/v2/anonymous/\"");
      }
    }
  }
  
  @Override
  public void visit(RequestContext context, DataItem item) throws QbException3 {
    if (!this.headerWritten) {
      writeHeader(context, item);
      this.headerWritten = true;
    }
    

    AtomItemWriter xw = new AtomItemWriter(this.declaredPrefixes, false, item);
    xw.withNamespaces = true;
    this.buffer.append(xw.toXml());
    
    flushBuffer(context);
  }
  
  /**
   * Closes the feed. When nothing was visited, a header without a sample is written first, so an
   * empty result is still a complete feed.
   */
  @Override
  public void beforeProcess(RequestContext context) throws QbException3 {
    if (!this.headerWritten) {
      writeHeader(context, null);
      this.headerWritten = true;
    }
    this.buffer.append("</feed>\n");
    
    flushBuffer(context);
  }
  

  /**
   * Falls back to the context's stream when outputStream is null, and with neither set the text is
   * dropped. The buffer is cleared only after the write and flush succeed, so any failure keeps
   * the text and becomes a QbException3.
   */
  private void flushBuffer(RequestContext context)
    throws QbException3
  {
    try
    {
      OutputStream stream = this.outputStream;
      byte[] bytes = StringUtils2.toBytes(this.buffer.toString());
      if ((stream == null) && (context.outputStream != null)) {
        stream = context.outputStream;
      }
      if (stream != null) {
        stream.write(bytes);
        stream.flush();
      }
      
      this.buffer = new StringBuffer();
    } catch (Exception e) {
      throw new QbException3("rsb:atom_repsonse", "Unable to write an ATOM feed to the response stream." + "The write failed because of the following error." + EncodingException.messageOf(e));
    }
  }
  

  @Override
  public void onError(RequestContext context, QbException3 err)
    throws QbException3
  {
    String desc = "" + err.getMessage();
    if (!this.headerWritten) {
      int ATOM_HTTP_ERROR = 0;
      RecordSource rsbContext = RequestContext2.get();
      if ((rsbContext != null) && (ATOM_HTTP_ERROR != 0)) {
        try {
          rsbContext.getResponse().setStatus(501, desc);
        }
        catch (Exception localException) {}
      }
      if ((context != null) && (this.feedProperties == null)) {
        this.feedProperties = context.getDataItem();
      }
      if (this.feedProperties != null) {
        // The error goes into the title and description before the header renders the feed
        // properties. Once a header exists these values are no longer used.
        this.feedProperties.setValue("rss:title", "Error code: " + err.getMessage());
        this.feedProperties.setValue("rss:description", "Error : " + err.getMessage());
      }
      
      writeHeader(context, null);
      this.headerWritten = true;
    }
    // The code and message are appended after whatever was already written, possibly after earlier
    // entries, and no closing feed tag is added here.
    this.buffer.append("<rsb:ecode>" + PathJoiner.escapeXml(err.getCode()) + "</rsb:ecode>");
    this.buffer.append("<rsb:emessage>" + PathJoiner.escapeXml(desc) + "</rsb:emessage>");
    

    flushBuffer(context);
  }
  

  /**
   * Captures what the header needs: the feed properties, and the operation. The operation comes
   * from the top of the query stack or, with an empty stack, from the properties table under the
   * name stored in _opname.
   */
  @Override
  public void afterProcess(RequestContext context) throws QbException3
  {
    if (this.feedProperties == null) {
      this.feedProperties = context.getDataItem();
    }
    if (context.queryState.stack.size() > 0) {
      ScriptTag scope = (ScriptTag)context.queryState.stack.peek();
      if (scope != null) {
        this.operation = scope.getOperation();
      }
    } else {
      String opName = this.feedProperties.getProperty("_opname", false);
      if (opName != null) {
        this.operation = ((OperationInfo)context.queryState.properties.get(opName));
      }
    }
  }
}
