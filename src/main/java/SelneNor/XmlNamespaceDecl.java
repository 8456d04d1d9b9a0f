/*
 * Holds one XML namespace declaration as a prefix, a URI, and the xmlns attribute text rebuilt
 * from them. It is filled by parsing a declaration string, from a prefix and URI pair, or directly
 * by the two-argument constructor. parse and setPrefixAndUri first clear all three fields, and
 * leave them null when the input is rejected.
 */
package SelneNor;

class XmlNamespaceDecl {
    String prefix;
    String declaration;
    String uri;

    public XmlNamespaceDecl() {
        this.prefix = null;
        this.declaration = null;
        this.uri = null;
    }

    public XmlNamespaceDecl(String namespaceDecl) {
        this.prefix = null;
        this.declaration = null;
        this.uri = null;
        this.parse(namespaceDecl);
    }

    public String setPrefixAndUri(String prefix, String uri) {
        this.clear();
        // Any null or empty part leaves all fields cleared and returns null instead of a
        // declaration.
        if (prefix == null || uri == null || prefix.equals("") || uri.equals("")) {
            return null;
        }
        this.prefix = prefix;
        this.uri = uri;
        this.declaration = "xmlns:" + prefix + "=\"" + uri + "\"";
        return this.declaration;
    }

    private void clear() {
        this.prefix = null;
        this.uri = null;
        this.declaration = null;
    }

    // Parses a declaration of the form xmlns:prefix="uri"; the prefix is lower-cased
    public void parse(String namespaceDecl) {
        this.clear();
        if (namespaceDecl == null || namespaceDecl.equals("")) {
            return;
        }
        int i = namespaceDecl.length();
        // A string no longer than "xmlns:" or not starting with exactly that lower-case text is
        // rejected, so a default declaration xmlns="..." is not parsed.
        if (i <= 6 || !namespaceDecl.substring(0, 6).equals("xmlns:")) {
            return;
        }
        boolean readingPrefix = true;
        for (int xp = 6; xp < i; ++xp) {
            char curChar = namespaceDecl.charAt(xp);
            if (curChar == '=') {
                // The quote after '=' is skipped and the length shrinks by one, so the last
                // character is left out of the URI: xmlns:Ab="urn:x" gives prefix "ab" and URI
                // "urn:x".
                if (namespaceDecl.charAt(xp + 1) == '\"') {
                    ++xp;
                    --i;
                }
                readingPrefix = false;
                continue;
            }
            if (readingPrefix) {
                if (this.prefix == null) {
                    this.prefix = "";
                }
                if (curChar >= 'A' && curChar <= 'Z') {
                    this.prefix = this.prefix + (char)(curChar + 32);
                    continue;
                }
                if (curChar >= 'a' && curChar <= 'z' || curChar >= '0' && curChar <= '9' || curChar == '-' || curChar == '_' || curChar == '.') {
                    this.prefix = this.prefix + curChar;
                    continue;
                }
                // Any character other than a letter, digit, '-', '_' or '.' ends parsing with no
                // URI, so the whole declaration is discarded below.
                break;
            }
            if (this.uri == null) {
                this.uri = "";
            }
            // After '=', every character goes into the URI; without a quote, xmlns:a=b gives the
            // URI "b".
            this.uri = this.uri + curChar;
        }
        if (this.prefix == null || this.uri == null) {
            this.clear();
            return;
        }
        // The text is rebuilt from the lower-cased prefix, so it can differ from the input string.
        this.declaration = "xmlns:" + this.prefix + "=\"" + this.uri + "\"";
    }

    /** A declaration of a prefix (empty for the default namespace) for a namespace URI. */
    public XmlNamespaceDecl(String uri, String prefix) {
        this.uri = uri;
        this.prefix = prefix;
        // A null or empty prefix yields the default form xmlns="uri"; neither argument is checked
        // here.
        this.declaration = (prefix == null || prefix.equals("") ? "xmlns" : "xmlns:" + prefix) + "=\"" + uri + "\"";
    }

    public String getPrefix() {
        return this.prefix;
    }

    public String getUri() {
        return this.uri;
    }
}
