package SelneNor;

public class QbException2 extends RuntimeException {

   private int errorCode = 0;

   private static int codeOrDefault(Throwable t) {
      if(t instanceof QbException2) {
         return ((QbException2)t).getCode();
      }
      return 700;
   }
   
   private static String messageOrDefault(Throwable e) {
      if(e instanceof QbException2) {
         return ((QbException2)e).getMessage();
      }
      return "System error: "+QbException2.messageOf(e);
   }
   
   public static String messageOf(Throwable t) {
      return t.getMessage();
   }   
   
   public static int codeOf(Throwable t) {
     return QbException2.codeOrDefault(t);
   }
   
   public QbException2(Throwable t,int code,String msg) {
      super(msg,t);
      this.errorCode = code;
   }

   public QbException2(int error,String msg) {
      this(null,error,msg);
   }
   
   public QbException2(String msg) {
      this(0,msg);
   }
   
   public QbException2(Throwable t,String msg) {
      this(t,codeOrDefault(t),msg);
   }
     
   public QbException2(Throwable t) {
      this(t,messageOrDefault(t));
   }

   public int getCode() {
      return this.errorCode;
   }
}
