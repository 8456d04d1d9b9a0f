/*
 * Holds one lexical token: its type, its text and whether it was quoted, plus shared constant
 * tokens. Equality with another Token compares text without regard to case, plus the type.
 * Equality with a String compares text only. hashCode lowercases the text to agree with the Token
 * comparison. isKeyword and isOperator reject quoted tokens, and getValue turns the Null and Bool
 * types into Java values.
 */
package SelneNor;

public class Token {
    
    public TokenType type;
    public String text;
    public boolean quoted;
    
    public static final Token EMPTY = new Token("", TokenType.Identifier);
    public static final Token NULL_TOKEN = new Token("NULL", TokenType.Null);
    public static final Token PARAMETER = new Token("?", TokenType.Parameter);
    public static final Token ESC_INITIATOR = new Token("{", TokenType.ESCInitiator);
    public static final Token ESC_TERMINATOR = new Token("}", TokenType.ESCTerminator);
    
    public static final Token OPEN_PAREN = new Token("(", TokenType.Open);
    public static final Token CLOSE_PAREN = new Token(")", TokenType.Close);
    
    public static final Token DOT = new Token(".", TokenType.Dot);
	
	
	
    public Token(String aText, TokenType aType) {
        
        this(aText, false, aType);
        
    }
	
    public Token(String aText, boolean aQuoted, TokenType aType) {
        
        type = aType;
        text = aText;
        quoted = aQuoted;
        
    }
    
    /**
     * Uses equals, so any Identifier token with empty text counts as empty, not just the EMPTY
     * instance.
     */
    public boolean isEmpty () { return this.equals(Token.EMPTY); }
    
    @Override
    public String toString () { return text; }
    
    public boolean isKeyword(String str) {
        
        if (type != TokenType.Identifier) return false;
        if (quoted) return false;
        else return text.equalsIgnoreCase(str);
        
    }
    
    public boolean isOperator(String str) {
        
        if (type != TokenType.Operator) return false;
        if (quoted) return false;
        else return text.equalsIgnoreCase(str);
        
    }
    
    @Override
    public int hashCode() {
        
        int hash = 7;

        hash = 97 * hash + type.hashCode();
        // Text is lowercased so tokens that differ only in case hash alike, matching equals.
        return 97 * hash + text.toLowerCase().hashCode();

    }
	
    @Override
    public boolean equals(Object other) {
        if (other instanceof Token) {
            final Token that = (Token)other;
            // Uses the non-short-circuit "&", so both comparisons are always evaluated.
            return this.text.equalsIgnoreCase(that.text) & that.type == this.type;
        } else if (other instanceof String) {
            final String rhs = (String)other;
            return this.text.equalsIgnoreCase(rhs);
        } else {
            return false;
        }
        
    }
    
    public boolean matchesValue(Object obj) { return this.equals(obj); }
    
    public boolean isParameter() { return this.equals(Token.PARAMETER) ||
                                          type == TokenType.Parameter ||
                                          type == TokenType.Identifier && text.startsWith("@"); }
    
    
    public Object getValue ()
    {
        
        // Any Null-type token with text "null" in any letter case yields Java null.
        if (this.equals(NULL_TOKEN)) return null;
        
        if (type == TokenType.Bool) {
            
            if (text == null) return false;
            // The text is trimmed and compared case-insensitively, so " TRUE " gives true and
            // "yes" gives false.
            if (equalsIgnoreCaseText("true", text.trim())) return true;
            return false;
            
        }
        
        return text;
        
    }
    
	private static boolean equalsIgnoreCaseText(String lhs, String rhs) {
		return lhs.equalsIgnoreCase(rhs);
	}
}
