package SelneNor;

import java.io.File;

/**
 * Finds the formatters of the engine's modules (or of one library) by kind: attribute, item and
 * feed formatters.
 */
public class FormatterScanner {
  private final ModuleLoader loader = new ModuleLoader();

  public void scan(RequestContext context, boolean all) throws QbException3 {
    loader.load(context, all);
  }

  public void scanFile(File library) throws QbException3 {
    loader.scanFile(library);
  }

  public QbObjectInfo[] getAttributeFormatters() {
    return loader.ofKind(QbObjectInfo.TYPE_ATTRIBUTE);
  }

  public QbObjectInfo[] getItemFormatters() {
    return loader.ofKind(QbObjectInfo.TYPE_ITEM);
  }

  public QbObjectInfo[] getFeedFormatters() {
    return loader.ofKind(QbObjectInfo.TYPE_FEED);
  }

  public static String resolveAssemblyPath(RequestContext context, String name) {
    return ModuleLoader.resolveAssemblyPath(context, name);
  }
}
