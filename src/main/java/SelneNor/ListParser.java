package SelneNor;

import java.util.Vector;

// parser for lists of email addresses with optional real names
class ListParser {
    private int state;
    private int pos;
    private int length;
    private char chars[];
    private String address;
    private String name;
    
    // parse a string, adding the valid email addresses to a vector    
    public static void parseInto(Vector list, String addresses, int priority) {
        // clear previous entries with the specified priority
        for (int i = list.size() - 1; i >= 0; i--) {
            // The loop walks backwards so removeElementAt does not shift the entries still to be
            // checked. Only entries of this priority are replaced.
            if (((EmailAddress)(list.get(i))).getPriority() == priority) {            
                list.removeElementAt(i);
            }
        }
        
        ListParser parser = new ListParser(addresses);
        while (parser.hasNext()) {
            // The name is "" for entries that had no '<' after a name.
            list.add(new EmailAddress(parser.getName(), parser.getAddress(), "", priority)); 
        }
    }
    
    // format a vector of email addresses, joining them into a comma-separated list
    public static String join(Vector addresses, int priority) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < addresses.size(); i++) {
            EmailAddress email = (EmailAddress)(addresses.elementAt(i));
            if (email.getPriority() == priority) {
                if (buf.length() != 0) {
                    buf.append(", ");
                }
                buf.append(email.format());
            }
        }
        return buf.toString();        
    }
    
    /**
     * Parse state lives in the object across hasNext calls: 0 is between entries, 1 is name or
     * bare address, 2 is inside <...>.
     */
    ListParser(String addresses) {
        state = 0;
        pos = 0;
        length = 0;    
        chars = null;
        address = "";
        name = "";
        
        chars = addresses.toCharArray();
        length = chars.length;
    }
    
    public boolean hasNext() {
        // pos == length means the whole input has been consumed.
        if (pos != length) {
            address = "";
            name = "";
            int start = pos;
            int end = pos;
            boolean afterBackslash = false;
            while (pos < length) {
                char c = chars[pos++];
                // Whitespace never changes state and never advances end, so spaces around a part
                // are trimmed, while spaces inside it stay in the slice.
                if (Character.isWhitespace(c)) {
                    continue;
                }

                switch (state) {  
                    case 0: { // begin
                        if ((c != ',') && (c != ';')) {
                            // not a delimiter, therefore we have a name
                            start = pos - 1;
                            state = 1;
                        }
                        else {
                            continue;
                        }
                    }        
                    // State 0 has no break, so the first non-delimiter character falls through and
                    // is handled as name text.
                    case 1: { // name
                        // check for start of address
                        if ((c == '<') && (end > start) && (!afterBackslash)) {
                            // ok, we've got the name, look for address

                            // trim quotes
                            if (chars[start] == '"') {
                                ++start;
                            }
                            if (chars[end - 1] == '"') {
                                --end;
                            }
                            name = new String(chars, start, end - start);
                            state = 2;

                            // the address starts at the '<'
                            start = pos - 1;
                        }

                        else {
                            // not an address, so if it's not whitespace we have more name
                            if (!Character.isWhitespace(c)) {
                                if (c == '"') {
                                    // afterBackslash flips on every '"', so ',', ';' and '<'
                                    // inside quotes do not split the entry.
                                    afterBackslash = (afterBackslash) ? false : true;
                                }
                                else if ((!afterBackslash) && ((c == ',') || (c == ';'))) {
                                    // we have an address
                                    if (chars[start] == '<') {
                                        ++start;
                                    }
                                    if (chars[end - 1] == '>') {
                                        --end;
                                    }
                                    address = new String(chars, start, end - start);
                                    state = 0;
                                    return true;
                                }
                                else if (c == '\\' && afterBackslash) { // in a quote
                                    // skip next char
                                    if (pos < length) pos++;
                                }
                            }
                        }
                        // remember earliest possible end of name
                        end = pos;
                        break;
                    }

                    case 2: { // address
                        // check for end and start of next pair 
                        if ((c == ',') || (c == ';')) {
                            // ok, we've got the address, complete the pair
                            // trim angle brackets
                            if (chars[start] == '<') {
                                ++start;
                            }
                            if (chars[end - 1] == '>') {
                                --end;
                            }
                            address = new String(chars, start, end - start);
                            state = 0;
                            return true;
                        }
                        else {
                            // more address, no reason to split spaces here as
                            // we only check for ',' and ';' above
                            // remember earliest possible end of address
                            end = pos;    
                        }
                        break;
                    }
                }
            }

            // end of string
            if (start != end) {
                // take the rest as the address
                // trim angle brackets
                if (chars[start] == '<') {
                    ++start;
                }
                if (chars[end - 1] == '>') {
                    --end;
                }
                address = new String(chars, start, end - start);
            }

            return (start != end);
        }
        
        return false;
    }
    
    // get the last valid address parsed
    public String getAddress() {
        return this.address;
    }
    
    // get the last valid name parsed
    public String getName() {
        return this.name;
    }
}
