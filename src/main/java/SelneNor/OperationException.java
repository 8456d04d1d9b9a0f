/*
 * Runtime exception made from an EncodingException, keeping its message and code. Its cause is the
 * first non-EncodingException in the cause chain, or null.
 */
package SelneNor;

public class OperationException extends RuntimeException {
    private int errorCode;

    private static Throwable unwrapCause(Throwable t) {
        while(t != null && t instanceof EncodingException)
            t = t.getCause();
        return t;
    }

    public OperationException(EncodingException t) {
        super(t.getMessage(), unwrapCause(t));
        this.errorCode = t.getCode();
    }

    public int getErrorCode() {
        return errorCode;
    }
}
