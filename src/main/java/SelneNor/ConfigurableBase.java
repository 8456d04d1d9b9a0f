/*
 * Base for configurable components. It holds shared constants and process-wide static settings, a
 * per-instance lock, a charset configuration seeded from the default locale, and one slot each for
 * a pending error and a pending warning. The lock must be non-null because setError and
 * throwPendingErrors synchronize on it. Config properties go through applyConfig, which returns
 * the current value for a flag-only parameter and otherwise stores the new one. The rest are small
 * string and number helpers.
 */
package SelneNor;

import java.io.File;
import java.util.Locale;

public class ConfigurableBase
{
  public static final int STATUS_CODE_0 = 0;
  public static final int STATUS_CODE_508 = 508;
  public static final int STATUS_CODE_201 = 201;
  public static final int STATUS_CODE_202 = 202;
  public static final int STATUS_CODE_285 = 285;
  public static final int STATUS_CODE_301 = 301;
  public static final int STATUS_CODE_303 = 303;
  public static final int STATUS_CODE_304 = 304;
  public static final int STATUS_CODE_305 = 305;
  public static final int STATUS_CODE_306 = 306;
  public static final int STATUS_CODE_699 = 699;
  public static final int STATUS_CODE_700 = 700;
  public static final int STATUS_CODE_702 = 702;

  public static final int STATUS_CODE_NEG1 = -1;
  protected static final int BUFFER_SIZE_LIMIT = 65536;

  public static final byte[] EMPTY_BYTES = new byte[0];
  public static final char[] EMPTY_CHARS = new char[0];
  public static final String EMPTY_STRING = "";

  public static final int CARRIAGE_RETURN = 13;
  public static final int LINE_FEED = 10;

  public static final String CR_STRING = "\r";
  public static final String LF_STRING = "\n";
  public static final String CRLF_STRING = "\r\n";
  public static final String COLON_STRING = ":";

  public static final int KIND_1 = 1;
  public static final int KIND_2 = 2;
  public static final int KIND_3 = 3;

  public static final int MODE_0 = 0;
  public static final int MODE_1 = 1;
  public static final int MODE_2 = 2;
  public static final int MODE_3 = 3;

  public static final int TYPE_1 = 0;
  public static final int TYPE_2 = 1;
  public static final int TYPE_3 = 2;
  public static final int FLAG_0 = 3;
  public static final int FLAG_NONE = 0;

  public static final byte[] CR_BYTES = new byte[1];
  public static final byte[] LF_BYTES = new byte[1];
  public static final byte[] CRLF_BYTES = new byte[2];
  public static final byte[] CRLF_DOUBLE_BYTES = new byte[4];

  public static String LINE_SEPARATOR;
  public static byte[] LINE_SEPARATOR_BYTES;
  public static String FILE_SEPARATOR;
  /**
   * Starts true and is set false on a Dalvik VM by the static initializer; applyConfig changes it
   * for every instance at once.
   */
  public static boolean usePlatformSecurityApi;
  public static boolean securityFlagOverride;

  public boolean debugEnabled = false;
  /**
   * Holds the charset mode and encoding read and written by the charset getters and setters.
   */
  protected CharsetMode config = new CharsetMode(false);

  protected EncodingException error = null;

  protected EncodingException warning = null;

  protected boolean closed = false;

  /**
   * Monitor for setError and throwPendingErrors; setSyncObject rejects null, so it is set before
   * any use.
   */
  protected Object lock = null;

  /** Set by a component's wrapper while it applies its defaults. */
  public boolean initializing = false;

  /** False where the platform (Android) lacks the desktop facilities, such as automatic proxy detection. */
  public static boolean desktopMode = !"Dalvik".equalsIgnoreCase(System.getProperty("java.vm.name"));

  /** Releases what the component holds; it is closed afterwards. */
  public void cleanup(boolean purge)
  {
    this.closed = true;
  }

  protected ConfigurableBase(Object syncObject)
  {
    // Must run first: setSyncObject throws a 202 EncodingException for a null object, so
    // construction fails before a null lock could be used.
    setSyncObject(syncObject);
    setCharsetMode(detectLocaleMode());
  }

  public Object getSyncObject()
  {
    return this.lock;
  }

  public void setSyncObject(Object syncObject)
  {
    if (syncObject == null) {
      throw new EncodingException(202, "Synchronization object cannot be null.");
    }
    this.lock = syncObject;
  }

  /**
   * Returns mode 1 when the default locale equals Locale.JAPAN or Locale.JAPANESE, else 0; for
   * example ja_JP gives 1 and en_US gives 0.
   */
  protected int detectLocaleMode()
  {
    Locale locale = Locale.getDefault();
    if ((locale.equals(Locale.JAPAN)) || (locale.equals(Locale.JAPANESE))) {
      return 1;
    }

    return 0;
  }

  public void setEnabled(boolean value)
    throws EncodingException
  {
  }

  public void setCharsetMode(int value)
  {
    this.config.setMode(value);
  }

  public int getCharsetMode()
  {
    return this.config.getMode();
  }

  public void setCharset(String charset)
  {
    this.config.setEncoding(charset);
  }

  public String getCharset()
  {
    return this.config.getCombinedEncoding();
  }

  /**
   * A null argument clears the pending error; a non-null one is stored only if none is pending, so
   * the first failure wins. Causes that are not EncodingException are wrapped in one.
   */
  public void setError(Exception ex)
  {
    synchronized (this.lock) {
      if (ex == null)
        this.error = null;
      else if (this.error == null)
        this.error = ((ex instanceof EncodingException) ? (EncodingException)ex : new EncodingException(ex));
    }
  }

  protected EncodingException getError()
  {
    return this.error;
  }

  /**
   * The finally clears the error as it is thrown, and that throw leaves the method, so a pending
   * warning surfaces only on a call made when no error is pending.
   */
  protected void throwPendingErrors()
    throws EncodingException
  {
    synchronized (this.lock) {
      if (this.error != null) {
        try {
          throw this.error;
        }
        finally {
          this.error = null;
        }
      }
      if (this.warning != null) {
        try {
          throw this.warning;
        }
        finally {
          this.warning = null;
        }
      }
    }
  }

  public void setWarning(EncodingException ex)
  {
    this.warning = ex;
  }

  /**
   * Each known name returns its current value for a flag-only parameter, otherwise assigns it and
   * returns an empty string; an unknown name throws code 202. UseManagedSecurityAPI is the inverse
   * view of the same static flag, so setting it to true makes usePlatformSecurityApi false.
   */
  protected String applyConfig(KeyValueParameter args)
    throws EncodingException
  {
    if (args.matchesName("UsePlatformSecurityAPI")) {
      if (args.isFlagOnly())
        return "" + usePlatformSecurityApi;
      usePlatformSecurityApi = args.getBoolean();
    } else if (args.matchesName("UseManagedSecurityAPI")) {
      if (args.isFlagOnly())
        return "" + (!usePlatformSecurityApi);
      usePlatformSecurityApi = !args.getBoolean();
    } else if ((args.matchesName("charset")) || (args.matchesName("encoding"))) {
      if (args.isFlagOnly()) {
        return getCharset();
      }
      setCharset(args.getRawValue());
    } else if (args.matchesName("charsetmode")) {
      if (args.isFlagOnly()) {
        return "" + getCharsetMode();
      }
      setCharsetMode(args.getInt());
    } else {
      throw new EncodingException(202, "Unknown config property name \"" + args.getName() + "\".");
    }

    return "";
  }

  public String getConfigProperty(String name)
    throws EncodingException
  {
    return applyConfig(new KeyValueParameter(name));
  }

  /**
   * A null cause reports code 0 with "OK"; otherwise the exception's code and message are passed
   * on. setStatus has an empty body here, so nothing is recorded unless a subclass overrides it.
   */
  public void setStatusFrom(EncodingException cause)
  {
    if (cause != null) {
      setStatus(cause.getCode(), cause.getMessage());
    }
    else
      setStatus(0, "OK");
  }

  public void setStatus(int code, String message)
  {
  }

  public int getStringLength(String value)
  {
    return value.length();
  }

  public int compare(String value1, String value2)
  {
    return value1.compareTo(value2);
  }

  public int compareIgnoreCase(String value1, String value2)
  {
    // Lowercases both strings with the default locale before comparing, so the result can vary by
    // locale.
    return value1.toLowerCase().compareTo(value2.toLowerCase());
  }

  /**
   * Compares only the first length characters of each; "abcX" and "abcY" with length 3 both become
   * "abc" and compare as 0.
   */
  public int comparePrefix(String value1, String value2, int length)
  {
    int len1 = Math.min(value1.length(), length);
    int len2 = Math.min(value2.length(), length);
    return StringUtils2.substring(value1, 0, len1).compareTo(StringUtils2.substring(value2, 0, len2));
  }

  /**
   * Parses a leading signed integer, ignoring trailing text, and returns 0 for null, empty,
   * sign-only, digit-free or out-of-range input.
   */
  public int parseIntSafe(String value)
  {
    if ((value == null) || (value.length() == 0)) {
      return 0;
    }
    int start = 0;

    int end = 0;
    if ('-' == value.charAt(0)) {
      start = 1;
    } else if ('+' == value.charAt(0)) {
      start = 1;
    }
    // Take the leading run of digits after an optional sign.
    for (end = start; (end < value.length()) && 
      (value.charAt(end) >= '0') && (value.charAt(end) <= '9'); end++);
    // Traces: "+42abc" gives start 1 and end 3 and parses "42". "-17x" moves start back to 0 and
    // parses "-17". "abc" yields an empty substring whose parse fails, giving 0, and "99999999999"
    // overflows int and also gives 0.
    try
    {
      // Keep a leading minus sign, drop a leading plus sign.
      if ('-' == value.charAt(0)) {
        start--;
      }
      return Integer.parseInt(StringUtils2.substring(value, start, end));
    }
    catch (Exception ignored) {
    }
    return 0;
  }

  public int parseInteger(String value)
  {
    return parseIntSafe(value);
  }

  public static String booleanToString(boolean value)
  {
    return value ? "1" : "0";
  }

  public static String intToString(int value)
  {
    return "" + value;
  }

  public static String asString(String value)
  {
    return value;
  }

  /**
   * Runs once at class load. It fills the CR/LF arrays with bytes 13 and 10 and takes the line
   * separator from the system property, with "\r\n" as the fallback. It also turns off the
   * platform security API on a Dalvik VM.
   */
  static
  {
    usePlatformSecurityApi = true;

    CR_BYTES[0] = 13;

    LF_BYTES[0] = 10;

    CRLF_BYTES[0] = 13;
    CRLF_BYTES[1] = 10;

    CRLF_DOUBLE_BYTES[0] = 13;
    CRLF_DOUBLE_BYTES[1] = 10;
    CRLF_DOUBLE_BYTES[2] = 13;
    CRLF_DOUBLE_BYTES[3] = 10;

    LINE_SEPARATOR = System.getProperty("line.separator", "\r\n");
    LINE_SEPARATOR_BYTES = StringUtils2.toBytes(LINE_SEPARATOR);

    FILE_SEPARATOR = File.separator;

    String jvmName = System.getProperty("java.vm.name");
    if ((jvmName != null) && (jvmName.equalsIgnoreCase("Dalvik"))) {
      usePlatformSecurityApi = false;
    }

    securityFlagOverride = false;
  }
}
