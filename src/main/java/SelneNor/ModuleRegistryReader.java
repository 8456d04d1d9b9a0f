package SelneNor;

import java.util.Vector;

/**
 * Reads what a script engine has registered in its modules: the libraries (jars) of its location
 * and the driver's own classes, the operations and formatters in them, and, from the info of the
 * operations, the groups and the options (inputs) they declare.
 */
public class ModuleRegistryReader {
  private RequestContext connection;
  private ModuleLoader loader;

  /** The engine whose modules are read. */
  public void setConnection(RequestContext connection) {
    this.connection = connection;
    this.loader = null;
  }

  private ModuleLoader modules() throws QbException3 {
    if (loader == null) {
      ModuleLoader found = new ModuleLoader();
      found.load(connection, true);
      loader = found;
    }
    return loader;
  }

  public ClassNameResolver[] readLibraries() throws QbException3 {
    return modules().getModules();
  }

  public QbObjectInfo[] readOperations() throws QbException3 {
    return modules().getObjects();
  }

  /** The kinds of the objects found (Operation, Attribute, Item, Feed), each once. */
  public String[] readCategories() throws QbException3 {
    Vector out = new Vector();
    for (int kind = QbObjectInfo.TYPE_OPERATION; kind <= QbObjectInfo.TYPE_FEED; kind++) {
      QbObjectInfo[] found = modules().ofKind(kind);
      if (found.length > 0)
        out.add(found[0].getKindName());
    }
    return (String[]) out.toArray(new String[out.size()]);
  }

  /** The groups the inputs of the operations are put in, each once. */
  public String[] readGroups() throws QbException3 {
    return readInputs(true);
  }

  /** The names of the inputs the operations take, each once. */
  public String[] readOptions() throws QbException3 {
    return readInputs(false);
  }

  private String[] readInputs(boolean groups) throws QbException3 {
    Vector out = new Vector();
    QbObjectInfo[] ops = readOperations();
    for (int i = 0; i < ops.length; i++) {
      String description;
      try {
        description = ((Searchable) ObjectFactory.create(Class.forName(ops[i].getClassName()))).getDescription();
      } catch (Throwable ex) {
        continue; // an operation that cannot be created declares nothing
      }
      OperationInfo info = new OperationInfo(ops[i].getClassName());
      info.loadFromPath(description);
      Vector inputs = info.getInputs();
      for (int j = 0; inputs != null && j < inputs.size(); j++) {
        FieldDefinition fd = (FieldDefinition) inputs.elementAt(j);
        String value = groups ? fd.group : fd.name;
        if (!PathJoiner.isEmpty(value) && !out.contains(value))
          out.add(value);
      }
    }
    return (String[]) out.toArray(new String[out.size()]);
  }
}
