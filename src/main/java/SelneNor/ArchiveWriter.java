/*
 * Writes an XML element tree to a file in a compact binary form. It writes a fixed two-byte
 * header, then walks the tree depth first from the root. Each node is written as its local name,
 * prefix and namespace, then an attribute count followed by the attributes, then a child count
 * followed by each child in sibling order. Each string is written as a length from writeInt
 * followed by its bytes, so a reader must consume the fields in exactly this order.
 */
package SelneNor;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

class ArchiveWriter
{
    public void writeToFile( XmlReader archive, String fileName ) throws EncodingException
        {
        OutputStream stream = null;

        try
            {
            stream = new BufferedOutputStream( new FileOutputStream( new File( fileName ) ) );

            writeHeader( stream );

            writeNode( stream, archive.root );

            // The stream is closed and nulled inside the try so the finally block does not close
            // it a second time. On any failure, the finally block closes it quietly and the
            // original exception is rethrown wrapped in an EncodingException.
            stream.close();
            stream = null;
            }
        catch ( Exception ex )
            {
            throw new EncodingException( ex );
            }
        finally
            {
            if ( stream != null )
                {
                try
                    {
                    stream.close();
                    }
                catch ( IOException iex )
                    {
                    }
                }
            }
        }

    private void writeHeader( OutputStream stream ) throws IOException
        {
        // These two fixed bytes lead every file and are written before the root node.
        byte[] b = new byte[]
        {
            7, 2
        };
        stream.write( b, 0, b.length );
        }

    private void writeNode( OutputStream stream, XmlElement entry ) throws IOException
        {
        // write the node's name parts.
        writeString( stream, entry.getLocalName() );
        writeString( stream, entry.getPrefix() );
        // The namespace must be non-null here, or toString throws and the write aborts.
        writeString( stream, entry.namespace.toString() );

        // write number of attributes.
        writeInt( stream, entry.attributes.size() );

        int attrIndex = 0;

        // write each attribute.
        for ( attrIndex = 0; attrIndex < entry.attributes.size(); attrIndex++ )
            {
            writeEntry( stream, ( XmlAttribute ) entry.attributes.get( attrIndex ) );
            }

        // write number of child nodes.
        writeInt( stream, entry.getChildCount() );

        XmlElement child = entry.getFirstChild();
        while ( child != null )
            {
            writeNode( stream, child );

            child = child.getNextSibling();
            }
        }

    private void writeEntry( OutputStream stream, XmlAttribute attribute ) throws IOException
        {
        String val = attribute.getPrefix();
        // The prefix is joined with a colon, so prefix "x" and local name "id" give "x:id". A null
        // or empty prefix writes the local name alone.
        if ( val != null && val.length() > 0 )
            {
            writeString( stream, val + ':' + attribute.getLocalName() );
            }
        else
            {
            writeString( stream, attribute.getLocalName() );
            }

        // Namespace and value go through writeString, so null and empty are written the same way.
        writeString( stream, attribute.getNamespace() );
        writeString( stream, attribute.getValue() );
        }

    private void writeString( OutputStream stream, String value ) throws IOException
        {
        // Null and empty strings both become a bare length of 0 with no bytes after it, so a
        // reader cannot tell them apart.
        if ( value == null || value.length() == 0 )
            {
                writeInt( stream, 0 );
            }
        else
            {
            // The length written here is value.length(), the string's character count.
            writeInt( stream, value.length() );

            byte[] b = StringUtils2.toBytes(value );
            stream.write( b, 0, b.length );
            }
        }

    private void writeInt( OutputStream stream, int val ) throws IOException
        {
        byte[] b = StringUtils2.intToBytes( val );
        stream.write( b, 0, b.length );
        }
}
