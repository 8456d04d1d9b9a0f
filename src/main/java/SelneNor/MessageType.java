package SelneNor;

/**
 * An operation named by its message (QBXML request) name, resolved to its class when it runs
 * (through the class map of the configuration, else as a class name).
 */
public class MessageType implements Searchable {
  private final String name;
  private Searchable operation;

  public MessageType(String name) {
    this.name = name;
  }

  public static MessageType fromName(String name) {
    return new MessageType(name);
  }

  public static MessageType fromString(String name) {
    return fromName(name);
  }

  public String getName() {
    return name;
  }

  private Searchable resolve() throws QbException3 {
    if (operation == null) {
      Class type = ClassResolver2.getInstance().resolveClass(name);
      if (type == null || !Searchable.class.isAssignableFrom(type))
        throw new QbException3("rsb:call", "The operation '" + name + "' was not found.");
      operation = (Searchable) ObjectFactory.create(type);
    }
    return operation;
  }

  @Override
  public void execute(RequestContext3 context) throws QbException3 {
    resolve().execute(context);
  }

  @Override
  public String getDescription() {
    try {
      return resolve().getDescription();
    } catch (QbException3 e) {
      return "<rsb:info title='" + StringUtils2.escapeXml(name) + "' desc='" + StringUtils2.escapeXml(e.getMessage()) + "'/>";
    }
  }

  @Override
  public String toString() {
    return name;
  }
}
