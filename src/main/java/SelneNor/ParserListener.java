package SelneNor;

/**
 * Receives the events of a {@link ScriptParser}. Markup readers follow the tags and text as they
 * come (onStartTag ... onOpenTag for the end tag, onCharacters); script readers follow the blocks
 * (onBlock for each element with the parser's currentElement set, onBlockEnd, onText). A listener
 * overrides the events it follows; the others are ignored.
 */
public interface ParserListener {

  public default void onStartTag(String namespaceURI, String rawName, String localName, boolean specified) {
  }

  /** The end tag of an element. */
  public default void onOpenTag(String namespaceURI, String rawName, String localName, boolean specified) {
  }

  public default void onCharacters(String text) {
  }

  public default void onComment(String text) {
  }

  public default void onProcessingInstruction(String text) {
  }

  public default void onCdata(String text) {
  }

  public default void onDoctype(String name) {
  }

  public default void onSkippedEntity(String entity) {
  }

  public default void onAttributes(String uri, String[] attributes) {
  }

  public default void onAttribute(String name, String value) {
  }

  public default void onAttributeValue(String name, String value) {
  }

  public default void onError(int code, String message) {
  }

  /** An element: its qualified name, local name, markup and whether it closed itself. */
  public default void onBlock(String element, String localName, String markup, boolean selfClosed) {
  }

  public default void onBlockEnd(String localName) {
  }

  public default void onText(String text) {
  }

  public default void onTextBlock(String text) {
  }

  public default void onFolder(String folder, String[] params) {
  }

  public default void onScriptOpened(String path) {
  }

  public default void onScriptClosed(String path) {
  }

  public default void onOutputFile(String path) {
  }

  public default void onLoadFile(String path, String aliases) {
  }

  public default void onInclude(String path, String attrs, String name, boolean scripted) {
  }

  public default void onLoadDefinition(String path, String name) {
  }
}
