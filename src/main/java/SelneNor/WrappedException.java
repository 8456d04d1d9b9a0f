package SelneNor;

public class WrappedException extends RuntimeException {
   private int errorCode;

   // Skips the chain of wrapped EncodingExceptions to reach the underlying cause
   private static Throwable rootCause(Throwable t) {
      while(t != null && t instanceof EncodingException) {
         t = t.getCause();
      }

      return t;
   }

   public WrappedException(EncodingException e) {
      // Keeps the wrapper's message. The cause is the first non-EncodingException in the chain, or
      // null.
      super(e.getMessage(), rootCause(e));
      this.errorCode = e.getErrorCode();
   }

   public int getErrorCode() {
      return this.errorCode;
   }
}
