/*
 * Encodes and decodes one subject alternative name entry, a tagged value whose low four tag bits
 * select its form. encode writes the email, DNS and URL forms as the bytes of text and the IP form
 * as four octets. decode picks a sub-parser from the peeked tag, turns the decoded value back into
 * text, and copies the sub-parser's offsets before finishing. Forms without a case make encode
 * throw and make decode return the starting offset unchanged.
 */
package SelneNor;

class SubjectAltNameEntry extends BaseSequenceParser {
    String text = "";
    int type = 0;
    
    public SubjectAltNameEntry() {
        // The low four bits of 160 are 0, a form encode rejects, so tag must be set to a supported
        // form before encoding.
        tag = 160;
    }
    
    @Override
    public void encode(ByteWriter buffer) throws EncodingException {
        byte[] name = null;
        ByteWriter localBuffer = new ByteWriter();
        localBuffer.wrap( tag );
        type = tag & 15;
        
        switch (tag & 15) {
        case 1: // 'email'
        case 2: // 'DNS address'
        case 6: // 'URL'
            name = StringUtils2.getBytes(text);
            localBuffer.write(name);
            break;
        case 7: // 'IP Address'
            // Needs exactly four dot-separated parts. Each part is masked to one byte, so 300
            // becomes 44, and a non-numeric part throws NumberFormatException.
            String[] string_array = StringUtils2.split(text, ".");
            if (string_array.length != 4) {
                throw new EncodingException(text + " not supported");
            }
            byte[] ip_byte = new byte[4];            
            ip_byte[0] = (byte)(Integer.parseInt(string_array[0]) & 255);
            ip_byte[1] = (byte)(Integer.parseInt(string_array[1]) & 255);
            ip_byte[2] = (byte)(Integer.parseInt(string_array[2]) & 255);
            ip_byte[3] = (byte)(Integer.parseInt(string_array[3]) & 255);
            localBuffer.write(ip_byte);
            break;
        case 0: // 'other'
        case 3: // 'x.400'
        case 4: // 'x.500'
        case 5: // 'edi party name'
        default:
            throw new EncodingException("SubjectAltName:" + tag + " not supported.");
        }
        buffer.write(localBuffer.toByteArray());
    }

    @Override
    public int decode(byte[] in, int offset) {
        BaseSequenceParser sub = null;
        
        // With nothing left to read, returns the offset without consuming input.
        if ( offset >= in.length ) {
            return offset;
        }
        int socket_map_state = offset;
        type = peekTag( in, offset ) & 15;
        
        switch ( type ) {
        case 1: // 'email'
        case 2: // 'DNS address'
        case 6: // 'URL'
            sub = new DomainNameEntry();
            break;

        case 7: // 'IP Address'
            sub = new IntegerField();
            break;

        case 0: // 'other'
            sub = new ContentTypeAttribute();
            break;

        case 3: // 'x.400'
        case 4: // 'x.500'
        case 5: // 'edi party name'
        default:
            return socket_map_state;
        }
        // Stores the form number with the high bit set, so form 2 gives tag 130.
        tag = type | 128;
        sub.setTag( peekTag( in, offset ) );        
        offset = sub.decode( in, offset );
        
        // If the sub-parser did not decode, the offset is left where this entry started.
        if ( sub.decoded == false ) {
            return socket_map_state;
        }
        
        // For an other-name whose type OID equals this constant, text is the content bytes up to
        // the first zero byte, or all of them if none is zero.
        if ( type == 0 && ((ContentTypeAttribute)sub).contentTypeOid.value.equals( "1.3.6.1.4.1.311.20.2.3" ) ) {
            int index;
            byte[] temp = ((ContentTypeAttribute)sub).contentValue.value.data;
            
            for ( index = 0; index < temp.length; index++ ) {
                if ( temp[ index ] == 0 ) {
                    break;
                }
            }
            text = StringUtils2.newString( temp, 0, index );
        }

        else {
            if ( type == 7 ) {
                if ( sub.data.length != 4 ) {
                    throw new EncodingException( 446, "Error decoding." );
                }
                text = ( sub.data[ 0 ] & 255 ) + 
                       "." +
                       ( sub.data[ 1 ] & 255 ) +
                       "." +
                       ( sub.data[ 2 ] & 255 ) +
                       "." +
                       ( sub.data[ 3 ] & 255 );
            }
            else {
                text = StringUtils2.decodeString( sub.data );
            }
        }
        // The offsets come from the sub-parser, so the entry spans the inner value it decoded.
        startOffset = sub.startOffset;
        endOffset = sub.endOffset;
        
        return finishDecode( in, offset );
    }
}
