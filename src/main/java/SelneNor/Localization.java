package SelneNor;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The language of the driver's messages. The messages are written in English; for another
 * language the translations are read from the resource <code>SelneNor/messages_&lt;lang&gt;.properties</code>
 * (English text = translated text, UTF-8) and handed to ErrorFactory2, which every message passes
 * through. A language without such a resource keeps the English text.
 */
public class Localization {
  public static final String DEFAULT_LANGUAGE = "en";

  public static synchronized void setLanguage(String lang) {
    String code = StringUtils2.isNullOrEmpty(lang) ? DEFAULT_LANGUAGE : lang.trim().toLowerCase().replace('-', '_');
    Map<String, String> table = new HashMap<String, String>();
    if (!DEFAULT_LANGUAGE.equals(code)) {
      Properties p = loadMessages(code);
      if (p == null && code.indexOf('_') > 0)
        p = loadMessages(code.substring(0, code.indexOf('_')));
      if (p != null)
        for (String key : p.stringPropertyNames())
          table.put(key, p.getProperty(key));
    }
    ErrorFactory2.instance.setTranslations(table);
  }

  private static Properties loadMessages(String code) {
    InputStream in = Localization.class.getResourceAsStream("messages_" + code + ".properties");
    if (in == null)
      return null;
    try {
      Properties p = new Properties();
      p.load(new InputStreamReader(in, "UTF-8"));
      return p;
    } catch (Exception e) {
      return null;
    } finally {
      try { in.close(); } catch (Exception e) { }
    }
  }
}
