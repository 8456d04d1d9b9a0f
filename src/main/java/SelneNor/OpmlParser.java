/*
 * Parses an OPML document into a DOM, reports each head child as a header field, and reports each
 * outline element depth first as an outline event. parse resets the shared XmlReader, feeds it the
 * text, then moves through it by relative XPath steps. Each step into a child must be undone with
 * ".." before the next sibling is visited. Events reach the constructor's handler only when it is
 * an OpmlListener; otherwise they are dropped unless a subclass overrides the on* hooks.
 */
package SelneNor;

import java.util.Vector;

public class OpmlParser extends ConfigurableBase
{
   private XmlReader xmlReader = null;
   private OpmlListener listener = null;

   public OpmlParser(Object handler, Object messages)
   {
      super(messages);
      if (handler instanceof OpmlListener)
         listener = (OpmlListener) handler;
      xmlReader = new XmlReader(null, messages);
   }

   @Override
   public void cleanup(boolean purge)
   {
      if (xmlReader != null)
         xmlReader.release();
      super.cleanup(purge);
   }

   public void parse(String data) throws EncodingException
   {
      reset();
      xmlReader.setBuildDom(true);
      xmlReader.input(data);
      readDocument();
   }

   public String getText(String xpath) throws EncodingException
   {
      return xmlReader.getValue(xpath);
   }

   /**
    * Clears the reader without loading any input, so it stays empty until parse supplies data.
    */
   public void begin() throws EncodingException
   {
      reset();
   }

   /**
    * Runs before every parse so each document starts from a cleared reader with DOM building and
    * whitespace skipping switched on.
    */
   private void reset() throws EncodingException
   {
      xmlReader.clear();
      xmlReader.setBuildDom(true);
      xmlReader.setSkipWhitespace(true);
   }

   private void readDocument() throws EncodingException
   {
      xmlReader.setXPath("/");
      // A root other than opml aborts with error 800 before any event fires; a missing head or
      // body section is just skipped.
      if (!isElement("opml"))
         throw new EncodingException(800, "Missing OPML root element.");
      if (xmlReader.hasXPath("head"))
      {
         xmlReader.setXPath("head");
         Vector list = xmlReader.getChildren();
         for (int i = 0; i < list.size(); i++)
         {
            XmlElement e = (XmlElement) list.get(i);
            onHeaderField(e.getName(), e.getValue());
         }
         xmlReader.setXPath("..");
      }
      if (xmlReader.hasXPath("body"))
      {
         xmlReader.setXPath("body");
            // Children are addressed by 1-based position, and the reader returns to body after
            // each visit, so the child count is read again from body on every pass.
            for (int i = 1; i <= xmlReader.getChildren().size(); i++)
            {
            xmlReader.setXPath("[" + i + "]");
            if (isElement("outline"))
               readOutline(0);
            xmlReader.setXPath("..");
            }
         xmlReader.setXPath("..");
      }
   }

   private void readOutline(int level) throws EncodingException
   {
      StringBuffer misc = new StringBuffer();
      String text = "";
      String type = "";
      String title = "";
      String url = "";
      String xmlUrl = "";
      String htmlUrl = "";
      String created = "";
      String description = "";
      // Recognised attribute names fill the matching strings, which stay empty when the attribute
      // is absent. Every other name is appended to misc, comma separated, so attributes text, foo
      // and bar give misc "foo,bar".
      for (int i = 0; i < xmlReader.attributes.size(); i++)
      {
         XmlAttribute attribute = (XmlAttribute) xmlReader.attributes
               .elementAt(i);
         if (attribute.getName().equals("text"))
            text = attribute.getValue();
         else if (attribute.getName().equals("type"))
            type = attribute.getValue();
         else if (attribute.getName().equals("title"))
            title = attribute.getValue();
         else if (attribute.getName().equals("url"))
            url = attribute.getValue();
         else if (attribute.getName().equals("xmlUrl"))
            xmlUrl = attribute.getValue();
         else if (attribute.getName().equals("htmlUrl"))
            htmlUrl = attribute.getValue();
         else if (attribute.getName().equals("created"))
            created = attribute.getValue();
         else if (attribute.getName().equals("description"))
            description = attribute.getValue();
         else
         {
            if (misc.length() > 0)
               misc.append(",");
            misc.append(attribute.getName());
         }
      }
      // Each outline is reported before its children, so listeners see parents first. Top-level
      // body outlines get level 0 and each nesting adds 1.
      onOutline(level, text, type, title, url, xmlUrl, htmlUrl, created,
            description, misc.toString());
      for (int i = 1; i <= xmlReader.getChildren().size(); i++)
      {
         xmlReader.setXPath("[" + i + "]");
         if (isElement("outline"))
            readOutline(level + 1);
         xmlReader.setXPath("..");
      }
   }

   private boolean isElement(String tagName) throws EncodingException
   {
      return xmlReader.getElementName().equals(tagName);
   }

   protected void onHeaderField(String tag, String value)
   {
      if (listener != null)
         listener.fireHeaderField(tag, value);
   }

   protected void onOutline(int level, String text, String type, String title,
         String url, String xmlUrl, String htmlUrl, String created,
         String description, String misc)
   {
      if (listener != null)
         listener.fireOutline(level, text, type, title, url, xmlUrl, htmlUrl, created,
               description, misc);
   }
}
