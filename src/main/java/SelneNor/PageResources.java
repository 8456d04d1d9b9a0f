package SelneNor;

/**
 * The markup that brings a page's resources into the output of a UI formatter: style sheets,
 * scripts, and the clearing block the element's markup starts after.
 */
public class PageResources {

  /**
   * The markup including the resources of a type.
   * @param resources The comma-separated resource paths (for "clearBody", the class of the block).
   * @param type "css", "javascript" or "clearBody".
   * @return The link, script or block tags.
   */
  public static String include(String resources, String type) throws QbException3 {
    StringBuilder sb = new StringBuilder();
    String[] paths = StringUtils2.split(resources, true, ",", true);
    if ("clearBody".equalsIgnoreCase(type)) {
      // opens a block clearing the floats before it; the formatter's markup closes it
      sb.append("<div class=\"").append(StringUtils2.htmlEncode(resources, false)).append("\" style=\"clear: both;\">\r\n");
    } else if ("css".equalsIgnoreCase(type)) {
      for (int i = 0; i < paths.length; i++)
        sb.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"").append(StringUtils2.htmlEncode(paths[i], false)).append("\" />\r\n");
    } else if ("javascript".equalsIgnoreCase(type)) {
      for (int i = 0; i < paths.length; i++)
        sb.append("<script type=\"text/javascript\" src=\"").append(StringUtils2.htmlEncode(paths[i], false)).append("\"></script>\r\n");
    } else {
      throw new QbException3("PageResources", "Unknown resource type [" + type + "]; use css, javascript or clearBody.");
    }
    return sb.toString();
  }
}
