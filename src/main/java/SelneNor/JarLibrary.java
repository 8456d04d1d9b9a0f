package SelneNor;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.jar.JarFile;

/**
 * The classes of a jar file, loaded under the class loader of a provider (or the driver's).
 */
public class JarLibrary implements TypeFinder {
  private final String path;
  private final URLClassLoader loader;
  private final ClassLoaderProvider provider;

  public JarLibrary(String path, ClassLoaderProvider provider) throws IOException {
    File f = new File(path);
    // opening checks that the file is a jar
    new JarFile(f).close();
    this.path = f.getAbsolutePath();
    this.provider = provider;
    ClassLoader parent = provider != null && provider.getClassLoader() != null ? provider.getClassLoader() : JarLibrary.class.getClassLoader();
    this.loader = new URLClassLoader(new URL[] { f.toURI().toURL() }, parent);
  }

  public String getPath() {
    return path;
  }

  @Override
  public TypeFinder openJar(String jarFile) throws QbException3 {
    String p = new File(jarFile).isAbsolute() ? jarFile : StringUtils2.combinePath(new File(path).getParent(), jarFile);
    try {
      return new JarLibrary(p, provider);
    } catch (IOException e) {
      throw new QbException3("rsb:typefinder", "Could not load Jar file '" + p + "'. Reason: " + e.getMessage());
    }
  }

  @Override
  public ClassHolder loadClass(String className, int kind) {
    try {
      ClassHolder holder = new ClassHolder();
      holder.type = Class.forName(className, true, loader);
      return holder;
    } catch (ClassNotFoundException e) {
      return null;
    } catch (NoClassDefFoundError e) {
      return null;
    }
  }
}
