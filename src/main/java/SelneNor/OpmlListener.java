package SelneNor;

/**
 * Told by OpmlParser of what an OPML document holds: each field of its head, and each outline of
 * its body (with its level of nesting, 0 for the outlines directly in the body).
 */
public interface OpmlListener {

   public void fireHeaderField(String tag, String value);

   /** An outline; misc names its other attributes, separated by commas. */
   public void fireOutline(int level, String text, String type, String title, String url,
         String xmlUrl, String htmlUrl, String created, String description, String misc);
}
