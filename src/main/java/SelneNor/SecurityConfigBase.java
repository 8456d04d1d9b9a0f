/*
 * Holds settings and helpers shared by a configurable object: line-ending byte constants, a
 * detected Dalvik flag and static flags for the platform security and FIPS APIs, plus per-instance
 * charset settings kept in a CharsetMode. The constructor needs a non-null sync object, which
 * guards the deferred error: recordError stores one and throwPendingErrors throws it and then
 * clears it. handleConfigProperty maps named properties onto these settings, reading or writing
 * them depending on whether the parameter carries a value.
 */
package SelneNor;

import java.io.File;
import java.util.Locale;

public class SecurityConfigBase {
	/**
	 * Set once in the static initializer from the java.vm.name property; isDalvik exposes it to
	 * setUsePlatformSecurityApi and useSecureMode.
	 */
	private static boolean isDalvikVm;

	public static final byte[] EMPTY_BYTES;

	public static final char[] EMPTY_CHARS;

	public static final byte[] CR_BYTES;

	public static final byte[] LF_BYTES;

	public static final byte[] CRLF_BYTES;

	public static final byte[] DOUBLE_CRLF_BYTES;

	public static final String LINE_SEPARATOR;

	public static final byte[] LINE_SEPARATOR_BYTES;

	public static final String FILE_SEPARATOR;

	/**
	 * Static, so setting it through the setter or the UsePlatformSecurityAPI,
	 * UseInternalSecurityAPI or UseManagedSecurityAPI properties affects every instance; it starts
	 * true except on Dalvik.
	 */
	public static boolean usePlatformSecurityApi;

	public static boolean useFipsCompliantApi;

	public boolean flagUnused = false;

	protected CharsetMode properties = new CharsetMode(false);

	/**
	 * Only the first error recorded since the last clear is kept; later ones are dropped until
	 * throwPendingErrors or a null recordError clears it.
	 */
	protected EncodingException pendingError = null;
	protected EncodingException pendingWarning = null;

	protected boolean closed = false;

	/**
	 * Lock for recordError and throwPendingErrors; setSyncObject rejects null, so after
	 * construction it is never null.
	 */
	protected Object syncObject = null;

	protected boolean forceSecureMode = false;

	static {
		isDalvikVm = false;

		EMPTY_BYTES = new byte[0];
		EMPTY_CHARS = new char[0];
		CR_BYTES = new byte[1];
		LF_BYTES = new byte[1];
		CRLF_BYTES = new byte[2];
		DOUBLE_CRLF_BYTES = new byte[4];

		usePlatformSecurityApi = true;

		CR_BYTES[0] = '\r';
		LF_BYTES[0] = '\n';

		CRLF_BYTES[0] = '\r';
		CRLF_BYTES[1] = '\n';

		DOUBLE_CRLF_BYTES[0] = '\r';
		DOUBLE_CRLF_BYTES[1] = '\n';
		DOUBLE_CRLF_BYTES[2] = '\r';
		DOUBLE_CRLF_BYTES[3] = '\n';

		// Falls back to CRLF when the property is absent.
		LINE_SEPARATOR = System.getProperty("line.separator", "\r\n");
		LINE_SEPARATOR_BYTES = StringUtils2.toBytes(LINE_SEPARATOR);
		FILE_SEPARATOR = File.separator;

		// The platform security API is not used on Dalvik
		String javaVendor = System.getProperty("java.vm.name");
		if (javaVendor != null && javaVendor.equalsIgnoreCase("Dalvik")) {
			isDalvikVm = true;
			usePlatformSecurityApi = false;
		}

		useFipsCompliantApi = false;
	}

	public static boolean isDalvik() {
		return isDalvikVm;
	}

	public static void setUsePlatformSecurityApi(boolean value) {
		// Enabling is refused on Dalvik with code 702; disabling is always accepted.
		if (value && isDalvik())
			throw new EncodingException(702,
					"The 'UsePlatformSecurityAPI' functionality is unavailable in current platform.");
		usePlatformSecurityApi = value;
	}

	public void setForceSecureMode(boolean value) {
		forceSecureMode = value;
	}

	public boolean useSecureMode() {
		// True when forced, or when the platform API is off on a non-Dalvik VM; e.g.
		// usePlatformSecurityApi false on a desktop JVM gives true, while on Dalvik the result is
		// false unless forced.
		return forceSecureMode || (!usePlatformSecurityApi && !isDalvik());
	}

	protected SecurityConfigBase(Object sync) {
		// Runs first, so a null sync fails before any charset setup.
		setSyncObject(sync);
		// Default charset mode comes from the current locale.
		setCharsetMode(detectLocaleMode());
	}

	public void markClosed() {
		try {
			// notifyClosed receives true only on the first call; the finally marks the object
			// closed even if the hook throws.
			notifyClosed(!closed);
		} finally {
			closed = true;
		}
	}

	public void notifyClosed(boolean firstTime) {
	}

	public Object getSyncObject() {
		return syncObject;
	}

	public void setSyncObject(Object sync) {
		if (sync == null)
			throw new EncodingException(202, "Synchronization object cannot be null.");
		syncObject = sync;
	}

	protected int detectLocaleMode() {
		// Only exact matches of ja_JP or plain ja give 1; any other locale, including other
		// Japanese variants, gives 0.
		Locale l = Locale.getDefault();

		// Japanese locales use charset mode 1.
		return l.equals(Locale.JAPAN) || l.equals(Locale.JAPANESE) ? 1 : 0;
	}

	public void applyFlag(boolean s) throws EncodingException {
	}

	public boolean supportsLegacy() {
		return false;
	}

	/**
	 * Sets the charset mode.
	 * 
	 * @param mode
	 *            the charset mode
	 */
	public void setCharsetMode(int mode) {
		properties.setMode(mode);
	}

	/**
	 * Gets the current charset mode.
	 * 
	 * @return the charset mode
	 */
	public int getCharsetMode() {
		return properties.getMode();
	}

	/**
	 * Sets the charset name.
	 * 
	 * @param charsetName
	 *            the charset name
	 */
	public void setCharset(String charsetName) {
		properties.setEncoding(charsetName);
	}

	/**
	 * Gets the charset name.
	 * 
	 * @return the charset name
	 */
	public String getCharset() {
		return properties.getCombinedEncoding();
	}

	public void recordError(Exception error) {
		synchronized (syncObject) {
			// A null argument clears the pending error; otherwise the first error wins, and a
			// non-EncodingException is wrapped.
			if (error == null)
				pendingError = null;
			else if (pendingError == null)
				pendingError = (error instanceof EncodingException) ? (EncodingException) error
						: new EncodingException(error);
		}
	}

	protected EncodingException getPendingError() {
		return pendingError;
	}

	protected void throwPendingErrors() throws EncodingException {
		synchronized (syncObject) {
			// The error is thrown first and cleared by the finally; since that throw leaves the
			// method, a pending warning waits for a later call and is thrown only once no error is
			// pending.
			if (pendingError != null) {
				try {
					throw pendingError;
				} finally {
					pendingError = null;
				}
			}

			if (pendingWarning != null) {
				try {
					throw pendingWarning;
				} finally {
					pendingWarning = null;
				}
			}
		}
	}

	protected String handleConfigProperty(KeyValueParameter property)
			throws EncodingException {
		// Each branch reports the current value as a string when the parameter has no value, or
		// applies the new one and falls through to return an empty string; an unlisted name raises
		// code 202.
		if (property.matchesName("UsePlatformSecurityAPI")) {
			if (property.isFlagOnly())
				return "" + usePlatformSecurityApi;
			setUsePlatformSecurityApi(property.getBoolean());
		} else if (property.matchesName("UseInternalSecurityAPI")
				|| property.matchesName("UseManagedSecurityAPI")) {
			// These names are the inverse of the platform flag, so setting UseInternalSecurityAPI
			// to true turns the platform API off.
			if (property.isFlagOnly())
				return "" + !usePlatformSecurityApi;
			setUsePlatformSecurityApi(!property.getBoolean());
		} else if (property.matchesName("UseFIPSCompliantAPI")) {
			if (property.isFlagOnly())
				return "" + useFipsCompliantApi;
			useFipsCompliantApi = property.getBoolean();
			// The flag is also pushed to CryptoProvider, not only stored.
			CryptoProvider.setFipsCompliant(useFipsCompliantApi);
		} else if (property.matchesName("CryptoProvider")) {
			if (property.isFlagOnly())
				return CryptoProvider.getDefault().getName();
			CryptoProvider.setDefault(property.getValue());
		} else if (property.matchesName("charset")
				|| property.matchesName("encoding")) {
			if (property.isFlagOnly())
				return getCharset();
			setCharset(property.getRawValue());
		} else if (property.matchesName("charsetmode")) {
			if (property.isFlagOnly())
				return "" + getCharsetMode();
			setCharsetMode(property.getInt());
		} else
			throw new EncodingException(202,
					"Unknown config property name \""
							+ property.getName() + "\".");

		return "";
	}

	/**
	 * Handles a config property. When the property carries no value, its
	 * current value is returned; otherwise the value is applied and an empty
	 * string is returned.
	 * 
	 * @param name
	 *            the config property
	 * @return the current value or an empty string
	 * @throws EncodingException
	 *             if the property name is unknown
	 */
	public String getConfigProperty(String name) throws EncodingException {
		return handleConfigProperty(new KeyValueParameter(name));
	}

	public void reportError(EncodingException error) {
		// A null error is reported as code 0 with the message OK.
		if (error != null)
			onErrorReported(error.getCode(), error.getMessage());
		else
			onErrorReported(0, "OK");
	}

	public void onErrorReported(int errorCode, String message) {
		// to be overridden by subclasses
	}

	public int getStringLength(String data) {
		return data.length();
	}

	public int parseIntPrefix(String value) {
		// Null or empty input yields 0.
		if (value == null || value.length() == 0)
			return 0;

		int start = 0;

		if ('-' == value.charAt(0))
			start++;
		else if ('+' == value.charAt(0))
			start++;

		int end;
		// Scans digits after an optional sign and stops at the first non-digit; for "-42px" start
		// is 1 and end is 3.
		for (end = start; end < value.length(); end++) {
			if (value.charAt(end) < '0' || value.charAt(end) > '9')
				break;
		}

		try {
			// Keep the minus sign, drop a leading plus sign
			if ('-' == value.charAt(0))
				start--;

			// For "-42px" start moves back to 0 and "-42" parses to -42; "+7" parses "7"; a lone
			// sign or a value beyond int range fails to parse and yields 0.
			return Integer.parseInt(StringUtils2.substring(value, start, end));
		} catch (Exception ingored) {
			return 0;
		}
	}
}
