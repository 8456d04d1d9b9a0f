package SelneNor;

/**
 * Loads classes by name: through the thread's context class loader, then this class's loader.
 */
public final class ClassLoaderUtil {
  private ClassLoaderUtil() {
  }

  public static Class load(String className) throws QbException3 {
    if (StringUtils2.isNullOrEmpty(className))
      throw ErrorFactory2.create("ClassNotFound", "No class name was given.");
    ClassLoader context = Thread.currentThread().getContextClassLoader();
    if (context != null) {
      try {
        return Class.forName(className, true, context);
      } catch (ClassNotFoundException e) {
        // try the loader of the driver
      }
    }
    try {
      return Class.forName(className, true, ClassLoaderUtil.class.getClassLoader());
    } catch (ClassNotFoundException e) {
      throw ErrorFactory2.create("ClassNotFound", "The class [{0}] was not found.", className);
    } catch (LinkageError e) {
      throw ErrorFactory2.create("ClassNotFound", "The class [{0}] could not be loaded: {1}", className, e.getMessage());
    }
  }
}
