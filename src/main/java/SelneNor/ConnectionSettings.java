package SelneNor;

public class ConnectionSettings implements ScalarFunctionBase {

    private String connectionString;
    private java.util.Locale locale;

    /**
     * Sets what the connection was created with: the edition of the provider (e.g. "JDBC
     * Provider") or a connection string that names it (Edition=...).
     */
    public void setConnectionString(String connectionString) {
        this.connectionString = connectionString;
    }

    public String getConnectionString() {
        return connectionString;
    }

    /** The edition of the provider, as the log names it; null when none was given. */
    public String getEdition() {
        if (StringUtils2.isNullOrEmpty(connectionString))
            return null;
        // Without '=' the whole string is the edition, trimmed, e.g. " JDBC Provider " gives "JDBC
        // Provider".
        if (connectionString.indexOf('=') < 0)
            return connectionString.trim();
        KeyValueReader reader = new KeyValueReader(connectionString);
        KeyValuePair pair;
        // The first edition key wins, matched without regard to case; null when no key names it.
        while ((pair = reader.next()) != null)
            if ("edition".equalsIgnoreCase(pair.key))
                return pair.value;
        return null;
    }

    /** The culture of the connection, null for the default one. */
    public java.util.Locale getLocale() {
        return locale;
    }

    public void setLocale(java.util.Locale locale) {
        this.locale = locale;
    }
}
