/*
 * A checked exception that carries an integer code alongside its message, read back through
 * getCode.
 */
package SelneNor;

public class ErrorCodeException extends java.lang.Exception {
    public static final int TYPE_ERROR = 1;
    
    public static final int TYPE_WARNING = 2;
    
    private int code;
    
    public ErrorCodeException(int code, String message) {
        super(message);
        this.code = code;
    }
    
    
    public int getCode() {
        return code;
    }
}
