package SelneNor;

import java.io.File;

/**
 * Finds an operation by name among the operations of a library or of the engine's modules.
 */
public class OperationLocator {
  private final ModuleLoader loader = new ModuleLoader();

  /** Looks in one library. */
  public void setSource(File library) throws QbException3 {
    loader.scanFile(library);
  }

  /** Looks in the modules of an engine and the driver's own classes. */
  public void setItem(RequestContext context) throws QbException3 {
    loader.load(context, true);
  }

  /** The operation whose display name or class name is the given one (any case); null for none. */
  public QbObjectInfo find(String name) {
    QbObjectInfo[] ops = loader.getObjects();
    for (int i = 0; i < ops.length; i++)
      if (ops[i].getDisplayName().equalsIgnoreCase(name) || ops[i].getClassName().equalsIgnoreCase(name))
        return ops[i];
    return null;
  }

  public static String resolvePath(RequestContext context, String name) {
    return ModuleLoader.resolveAssemblyPath(context, name);
  }
}
