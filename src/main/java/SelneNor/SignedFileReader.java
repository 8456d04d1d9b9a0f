/*
 * Rebuilds an element tree into a ScriptParser from a binary file that starts with a two-byte
 * signature. Each node is stored as qualified name, namespace URI and text, then an attribute
 * count with name, URI and value per attribute, then a child count and the children recursively.
 * Every string carries a four-byte length prefix read through readInt, and namespaces are
 * collected without duplicates in one vector shared by every node.
 */
package SelneNor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

class SignedFileReader
{
   static final int LENGTH_SIZE = 4;

   /**
    * Filled by registerNamespace and passed to every ElementNode; nothing clears it between
    * readFile calls.
    */
   private Vector signatures;
   private byte[] lengthBuffer;

   SignedFileReader()
   {
      lengthBuffer = new byte[LENGTH_SIZE];
      signatures = new Vector();
   }

   /**
    * Reads the tree from a file. Throws on validation failure.
    */
   public void readFile(ScriptParser spec, String filename) throws EncodingException
   {
      InputStream in = null;
      try
      {
         in = new FileInputStream(new File(filename));
         checkSignature(in);

         // The spec is cleared and marked compiled before the root is read, and root is assigned
         // only after the whole tree parses.
         spec.clear();
         spec.setCompiled(true);
         spec.root = readNode(in, spec, null);
      }
      catch(Exception ex)
      {
         // Every failure, including the signature check's EncodingException, is wrapped in a new
         // EncodingException.
         throw new EncodingException(ex);
      }
      finally
      {
         if(in != null)
         {
            try
            {
               in.close();
            }
            catch(IOException ex)
            {
            }
         }
      }
   }

   private void checkSignature(InputStream in) throws IOException
   {
      boolean valid = true;

      byte[] sig = new byte[2];
      if(in.read(sig, 0, sig.length) != sig.length)
      {
         valid = false;
      }

      if(valid)
      {
         // A file shorter than two bytes or starting with other bytes is rejected with code 204.
         valid = (sig[0] == 7) && (sig[1] == 2);
      }

      if(!valid)
      {
         throw new EncodingException(204, "Invalid signature found in file");
      }
   }

   private String readString(InputStream in) throws IOException
   {
      int len = readInt(in);

      // A zero length returns at once without reading.
      if (len == 0)
      {
         return "";
      }

      byte[] buffer = new byte[len];
      return StringUtils2.bytesToString(buffer, 0, in.read(buffer, 0, buffer.length));
   }

   private Vector readAttributes(InputStream in, ScriptParser spec)
      throws IOException
   {
      int attCount = readInt(in);

      Vector attributes = new Vector(attCount);

      for(int j = 0; j < attCount; ++j)
      {
         attributes.add(readAttribute(in, spec));
      }

      return attributes;
   }

   private Attribute readAttribute(InputStream in, ScriptParser spec)
      throws IOException
   {
      // Java evaluates arguments left to right, so the name is read before its URI, matching the
      // file order.
      TypeRef att = resolveName(spec, readString(in), readString(in));

      String value = readString(in);
      return new Attribute(att.name, att.localName, att.namespaceUri, value);
   }

   private void registerNamespace(String prefix, String uri)
   {
      for (int i = 0; i < signatures.size(); i++)
      {
         XmlNamespaceDecl cp = (XmlNamespaceDecl)signatures.get(i);
         if (prefix.equals(cp.getPrefix()) && uri.equals(cp.getUri()))
         {
            // That namespace has already been added.
            return;
         }
      }
      signatures.add(new XmlNamespaceDecl(uri, prefix));
   }

   private TypeRef resolveName(ScriptParser spec, String qName, String uri)
      throws IOException
   {
      String localName = qName;
      int index = qName.indexOf(':');
      String prefix = "";
      // Splits at the first colon only when it is past position 0: ns:item gives prefix ns and
      // local name item, while item or :item keeps an empty prefix and the whole name.
      if(index > 0)
      {
         prefix = qName.substring(0,index);
         localName = qName.substring(index+1);
      }
      registerNamespace(prefix, uri);
      return spec.getTypeRef(qName, prefix, localName, uri);
   }

   private ElementNode readNode(InputStream in, ScriptParser spec, ElementNode parent)
      throws IOException
   {
      TypeRef elementName = resolveName(spec, readString(in), readString(in));
      String text = readString(in);

      // readAttributes runs inside the argument list, after the text and before the child count,
      // which keeps the file order.
      ElementNode et = new ElementNode(
          parent, elementName, readAttributes(in, spec), signatures, 0, 0, spec, -1);
      et.text.append(text);

      int childCount = readInt(in);
      for ( int i = 0 ; i < childCount ; i++ )
      {
         et.addChild(readNode(in, spec, et));
      }

      return et;
   }

   private int readInt(InputStream in) throws IOException
   {
      in.read(lengthBuffer, 0, lengthBuffer.length);
      return StringUtils2.bytesToInt(lengthBuffer, 0, lengthBuffer.length);
   }
}
