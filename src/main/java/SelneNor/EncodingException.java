package SelneNor;

public class EncodingException extends RuntimeException {

   private int errorCode = 0;

   private static int codeOrDefault(Throwable t) {
      if(t instanceof EncodingException) {
         return ((EncodingException)t).getCode();
      }
      return 700;
   }
   
   private static String messageOrDefault(Throwable e) {
      if(e instanceof EncodingException) {
         return ((EncodingException)e).getMessage();
      }
      return "System error: "+EncodingException.messageOf(e);
   }
   
   public static String messageOf(Throwable t) {
      return t.getMessage();
   }   
   
   /** The innermost cause of an error (the error itself when it has none). */
   public static Throwable rootCause(Throwable t) {
      Throwable r = t;
      while (r != null && r.getCause() != null && r.getCause() != r)
         r = r.getCause();
      return r;
   }

   public static int codeOf(Throwable t) {
     return EncodingException.codeOrDefault(t);
   }
   
   public EncodingException(Throwable t,int code,String msg) {
      super(msg,t);
      this.errorCode = code;
   }

   public EncodingException(int error,String msg) {
      this(null,error,msg);
   }
   
   public EncodingException(String msg) {
      this(0,msg);
   }
   
   public EncodingException(Throwable t,String msg) {
      this(t,codeOrDefault(t),msg);
   }
     
   public EncodingException(Throwable t) {
      this(t,messageOrDefault(t));
   }

   public int getCode() {
      return this.errorCode;
   }

   public int getErrorCode() {
      return getCode();
   }

   /** The message of an error, or its class name where it has none. */
   public static String getMessage(Throwable t) {
      String msg = t.getMessage();
      return msg == null || msg.length() == 0 ? t.getClass().getName() : msg;
   }

   public static String describe(Throwable t) { return getMessage(t); }

   public static String wrap(Throwable t) { return getMessage(t); }

   public static String toMessage(Throwable t) { return getMessage(t); }

   public static String formatMessage(Throwable t) { return getMessage(t); }

   /** The message of an error followed by the messages of its causes. */
   public static String getDetails(Throwable t) {
      StringBuilder sb = new StringBuilder(getMessage(t));
      for (Throwable c = t.getCause(); c != null && c != t; t = c, c = c.getCause()) {
         sb.append(" Caused by: ").append(getMessage(c));
      }
      return sb.toString();
   }

   public static String stackTrace(Throwable t) {
      java.io.StringWriter sw = new java.io.StringWriter();
      t.printStackTrace(new java.io.PrintWriter(sw));
      return sw.toString();
   }
}
