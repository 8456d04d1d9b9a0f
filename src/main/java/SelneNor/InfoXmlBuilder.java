package SelneNor;

/**
 * Writes the opening elements of the info files of connectors and their operations.
 */
public class InfoXmlBuilder {

  public static String connectorHeader(RequestContext context, String path) {
    String name = ValidationVisitor.getBaseName(path);
    String location = context == null ? "" : context.getLocation();
    return "<rsb:connector name=\"" + StringUtils2.escapeXml(name) + "\" path=\"" + StringUtils2.escapeXml(path)
        + "\" location=\"" + StringUtils2.escapeXml(location) + "\">\n";
  }

  public static String operationHeader(String className, String library, String title) {
    return "<rsb:operation class=\"" + StringUtils2.escapeXml(className) + "\" library=\"" + StringUtils2.escapeXml(library)
        + "\" title=\"" + StringUtils2.escapeXml(title) + "\">\n";
  }
}
