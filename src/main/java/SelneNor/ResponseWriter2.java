/*
 * Declares what a response writer must offer: binding to a result sink, and writing named strings,
 * values, attributes, indexed entries and value nodes. It also covers checking and removing keys,
 * setting layout and display options such as indent, depth, size, visibility, style and aliases,
 * initializing from settings with connection options, and a license check.
 */
package SelneNor;

public interface ResponseWriter2 {
   void bindContext(ResultSink2 sink);

   String getContextName();

   void resetContext() throws Exception;

   void setEnabled(boolean enabled) throws Exception;

   void putAttribute(String name, String attribute, String value) throws Exception;

   void putString(String name, String value) throws Exception;

   void putValue(String name, Object value) throws Exception;

   void flush();

   boolean hasKey(String key);

   void removeKey(String key) throws Exception;

   void putIndexed(String name, String value, int index) throws Exception;

   void putObject(String name, ValueNode node);

   void write(Object value) throws Exception;

   void setStrict(boolean strict) throws Exception;

   void setIndent(int indent) throws Exception;

   void setDepth(int depth) throws Exception;

   void setWidth(int width) throws Exception;

   void setHeight(int height) throws Exception;

   void setVisible(boolean visible) throws Exception;

   void setStyle(LogWriter style) throws Exception;

   void setAlias(String name, String alias) throws Exception;

   void initialize(String settings, ConnectionOptions2 options) throws QbException3;

   void checkLicense(String licenseType, String product) throws Exception;
}
