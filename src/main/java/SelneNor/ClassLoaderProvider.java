package SelneNor;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Gives the class loader that classes of jars are loaded under.
 */
public interface ClassLoaderProvider {

  public ClassLoader getClassLoader();

  /** The current time as an ISO 8601 UTC timestamp, as logs of requests write it. */
  public static String timestamp() {
    SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    f.setTimeZone(TimeZone.getTimeZone("UTC"));
    return f.format(new Date());
  }
}
