package SelneNor;

/**
 * The events of a PagerClient (SNPP).
 */
public interface PagerListener
{
   /** A command sent or a reply received. */
   void onProtocolMessage(String direction, int code, String text);

   /** Progress text for debugging, with its level. */
   void onDebug(int level, String text);

   void onError(int code, String description);
}
