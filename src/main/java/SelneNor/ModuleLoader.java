package SelneNor;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Finds the modules (jars) of the engine and the operations and formatters in them. The modules
 * are the jars in the engine's location and its lib folder; each class is classified by what it
 * implements ({@link QbObjectInfo} kinds).
 */
public class ModuleLoader {
  private final Vector modules = new Vector();
  private final Vector objects = new Vector();

  /** Loads the modules of the engine's location; with all, also the driver's own classes. */
  public void load(RequestContext context, boolean all) throws QbException3 {
    String base = context.getLocation();
    File[] folders = { new File(base.length() == 0 ? "." : base), new File(base.length() == 0 ? "lib" : StringUtils2.combinePath(base, "lib")) };
    for (int f = 0; f < folders.length; f++) {
      File[] jars = folders[f].listFiles();
      if (jars == null)
        continue;
      for (int i = 0; i < jars.length; i++)
        if (jars[i].isFile() && jars[i].getName().toLowerCase().endsWith(".jar"))
          scanFile(jars[i]);
    }
    if (all)
      scanOwnClasses();
  }

  /** Reads the classes of one jar. */
  public void scanFile(File jar) throws QbException3 {
    ClassNameResolver module = new ClassNameResolver(jar);
    modules.add(module);
    try {
      JarFile file = new JarFile(jar);
      URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, ModuleLoader.class.getClassLoader());
      try {
        for (Enumeration e = file.entries(); e.hasMoreElements();) {
          String entry = ((JarEntry) e.nextElement()).getName();
          if (entry.endsWith(".class") && entry.indexOf('$') < 0)
            classify(entry.substring(0, entry.length() - 6).replace('/', '.'), loader, jar.getName());
        }
      } finally {
        file.close();
      }
    } catch (IOException e) {
      throw new QbException3("rsb:modules", "Could not read the module " + jar + ": " + e.getMessage());
    }
  }

  /** Reads the classes of the driver itself (its jar, or its class folder). */
  private void scanOwnClasses() throws QbException3 {
    URL where = ModuleLoader.class.getProtectionDomain().getCodeSource() == null ? null
        : ModuleLoader.class.getProtectionDomain().getCodeSource().getLocation();
    if (where == null)
      return;
    File own;
    try {
      own = new File(where.toURI());
    } catch (Exception e) {
      return;
    }
    if (own.isFile()) {
      scanFile(own);
    } else if (own.isDirectory()) {
      modules.add(new ClassNameResolver(own.getName(), own.getAbsolutePath()));
      scanFolder(own, own, own.getName());
    }
  }

  private void scanFolder(File root, File folder, String label) {
    File[] files = folder.listFiles();
    if (files == null)
      return;
    for (int i = 0; i < files.length; i++) {
      if (files[i].isDirectory()) {
        scanFolder(root, files[i], label);
      } else if (files[i].getName().endsWith(".class") && files[i].getName().indexOf('$') < 0) {
        String rel = files[i].getAbsolutePath().substring(root.getAbsolutePath().length() + 1);
        classify(rel.substring(0, rel.length() - 6).replace(File.separatorChar, '.'), ModuleLoader.class.getClassLoader(), label);
      }
    }
  }

  /** Adds a class when it is an operation or a formatter. */
  private void classify(String className, ClassLoader loader, String label) {
    Class type;
    try {
      type = Class.forName(className, false, loader);
    } catch (Throwable t) {
      return;
    }
    if (type.isInterface() || Modifier.isAbstract(type.getModifiers()))
      return;
    int kind = 0;
    if (Searchable.class.isAssignableFrom(type))
      kind = QbObjectInfo.TYPE_OPERATION;
    else if (XmlRequestResolver.class.isAssignableFrom(type))
      kind = QbObjectInfo.TYPE_ATTRIBUTE;
    else if (ItemFormatter.class.isAssignableFrom(type))
      kind = QbObjectInfo.TYPE_ITEM;
    else if (QueryTextBuilder.class.isAssignableFrom(type))
      kind = QbObjectInfo.TYPE_FEED;
    if (kind != 0)
      objects.add(new QbObjectInfo(type, label, kind));
  }

  /** The operations found. */
  public QbObjectInfo[] getObjects() {
    return ofKind(QbObjectInfo.TYPE_OPERATION);
  }

  /** The classes found of a kind. */
  QbObjectInfo[] ofKind(int kind) {
    Vector out = new Vector();
    for (int i = 0; i < objects.size(); i++)
      if (((QbObjectInfo) objects.elementAt(i)).getKind() == kind)
        out.add(objects.elementAt(i));
    return (QbObjectInfo[]) out.toArray(new QbObjectInfo[out.size()]);
  }

  public ClassNameResolver[] getModules() {
    return (ClassNameResolver[]) modules.toArray(new ClassNameResolver[modules.size()]);
  }

  /** The module holding the classes of a package (an object's xml name); null when none does. */
  public ClassNameResolver findModule(String xmlName) {
    for (int i = 0; i < objects.size(); i++) {
      QbObjectInfo o = (QbObjectInfo) objects.elementAt(i);
      if (o.getXmlName().equals(xmlName))
        for (int k = 0; k < modules.size(); k++) {
          ClassNameResolver m = (ClassNameResolver) modules.elementAt(k);
          if (new File(m.getPath()).getName().equals(o.getLabel()) || m.getName().equals(o.getLabel()))
            return m;
        }
    }
    return null;
  }

  /** The path of a library named relative to the engine's location. */
  public static String resolveAssemblyPath(RequestContext context, String name) {
    return context.resolvePath(name);
  }
}
