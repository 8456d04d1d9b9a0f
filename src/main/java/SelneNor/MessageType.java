package SelneNor;

/**
 * An operation named by its message (QBXML request) name, resolved when it runs through the engine
 * of the context it runs in (its registered operations and class resolver), else by the driver's
 * class resolver (the operations the scripts call by name, then class names).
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

  private Searchable resolve(RequestContext3 context) throws QbException3 {
    if (operation == null) {
      if (context instanceof ReportExecutor) {
        operation = ((ReportExecutor) context).getEngine().resolveHandler(name);
      } else {
        Class type;
        try {
          type = ClassResolver2.getInstance().resolveClass(name);
        } catch (QbException3 e) {
          throw new QbException3("rsb:call", "The operation '" + name + "' was not found.");
        }
        if (!Searchable.class.isAssignableFrom(type))
          throw new QbException3("rsb:call", "The operation '" + name + "' was not found.");
        operation = (Searchable) ObjectFactory.create(type);
      }
    }
    return operation;
  }

  @Override
  public void execute(RequestContext3 context) throws QbException3 {
    resolve(context).execute(context);
  }

  @Override
  public String getDescription() {
    try {
      return resolve(null).getDescription();
    } catch (QbException3 e) {
      return "<rsb:info title='" + StringUtils2.escapeXml(name) + "' desc='" + StringUtils2.escapeXml(e.getMessage()) + "'/>";
    }
  }

  @Override
  public String toString() {
    return name;
  }
}
