package SelneNor;

/**
 * Makes objects of classes found by name (operations, formatters) through their public
 * constructor without parameters.
 */
public class ObjectFactory {

  public static Object create(Class type) throws QbException3 {
    try {
      return type.getConstructor().newInstance();
    } catch (java.lang.reflect.InvocationTargetException e) {
      Throwable cause = e.getCause() == null ? e : e.getCause();
      throw new QbException3("rsb:create", "Could not create an object of " + type.getName() + ": " + cause.getMessage());
    } catch (Exception e) {
      throw new QbException3("rsb:create", "Could not create an object of " + type.getName() + ": " + e.getMessage());
    }
  }
}
