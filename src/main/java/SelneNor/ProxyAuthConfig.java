/*
 * Holds proxy settings: server, port, type, credentials, an auth scheme number and the
 * authorization string built for that scheme. Changing the scheme clears the stored authorization,
 * and setting the username or password rebuilds it. So the scheme should be chosen before the
 * credentials are set, or the built value is lost. The static helpers read the Windows Internet
 * Settings registry values ProxyEnable, ProxyServer and ProxyOverride through RegistryReader.
 * isProxyBypassed checks a server, port or address against the semicolon-separated ProxyOverride
 * list, allowing '*' wildcards.
 */
package SelneNor;

public class ProxyAuthConfig extends Cloneable_Base
{
    /**
     * Either set directly by setAuthorization or built by buildAuthorization when the scheme is 0.
     */
    public String          authorization = "";
    private String          password      = "";
    private int              port          = 80;
    private String          proxyServer   = "";
    private int              proxyType     = 0;
    private String          username      = "";
    private int              authScheme    = 0;
    private boolean         enabled       = false;

    public String getAuthSchemeName()
    {
        return schemeName(authScheme);
    }
    public int getAuthScheme()
    {
        return authScheme;
    }
    public String getAuthorization()
    {
        return authorization;
    }
    public String getPassword()
    {
        return password;
    }
    public int getPort()
    {
        return port;
    }
    public String getProxyServer()
    {
        return proxyServer;
    }
    public int getProxyType()
    {
        return proxyType;
    }
    /**
     * Replaces type 0 with 3 only when includeManual is true: type 0 with true gives 3, type 0
     * with false gives 0, and type 2 gives 2 either way.
     */
    public int getProxyTypeOrDefault(boolean includeManual)
    {
        if (proxyType == 0 && includeManual) { return 3; }
        return proxyType;
    }

    public String getUsername()
    {
        return username;
    }
    public boolean isEnabled()
    {
        return enabled;
    }
    public void setAuthScheme(int scheme)
    {
        // Setting the scheme it already has leaves the authorization and credentials untouched;
        // any real change discards the authorization built for the old scheme.
        if (authScheme != scheme)
        {
            authorization = "";
            // scheme 3 is "None": credentials are dropped as well
            if (scheme == 3) { username = ""; password = ""; }
        }
        authScheme = scheme;
    }
    public void setAuthorization(String proprietaryAuthorization)
    {
        // Null is stored as empty, and the scheme is forced to 2 ("Proprietary" in schemeName), so
        // the string is kept as given and not rebuilt from the credentials.
        authorization = proprietaryAuthorization == null ? "" : proprietaryAuthorization;
        authScheme = 2;
    }
    public void setPassword(String value)
    {
        // Rebuilding right after each credential change keeps the authorization for scheme 0 in
        // step with the latest username and password.
        password = StringUtils2.normalize(value);
        buildAuthorization();
    }
    public void setPort(int proxyPort)
    {
        port = proxyPort;
    }
    public void setProxyServer(String server)
    {
        proxyServer = server == null ? "" : server;
    }
    public void setProxyType(int type)
    {
        proxyType = type;
    }
    public void setUsername(String value)
    {
        username = StringUtils2.normalize(value);
        buildAuthorization();
    }

    /**
     * Maps the scheme numbers used by setAuthScheme and setAuthorization to display names; any
     * number not listed gives an empty string.
     */
    public static String schemeName(int scheme)
    {
        switch (scheme)
        {
        case 3:
            return "None";
        case 6:
            return "Automatic";
        case 0:
            return "Basic";
        case 1:
            return "Digest";
        case 5:
            return "Negotiate";
        case 4:
            return "NTLM";
        case 2:
            return "Proprietary";
        default:
            return "";
        }
    }

    /**
     * Only the exact registry text "1" counts as enabled. A read failure returns false when
     * throwOnError is false; otherwise it is rethrown as EncodingException with the cause's
     * description.
     */
    public static boolean readProxyEnableFlag(boolean throwOnError) throws EncodingException
    {
        boolean enabled;
        String valueText = "";

        try
        {
            enabled = false;
            valueText = RegistryReader.readValue( "Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings", "ProxyEnable");
            if (valueText.equals("1"))
            {
                enabled = true;
            }
        }
        catch (Exception e)
        {
            if (!throwOnError) { return false; }
            throw new EncodingException(0,
                EncodingException.describe(e));
        }
        return enabled;
    }

    /**
     * Returns the raw ProxyServer registry text. On failure it returns empty, or throws
     * EncodingException when throwOnError is true.
     */
    public static String readProxyServerSetting(boolean throwOnError) throws EncodingException
    {
        try
        {
            return RegistryReader.readValue( "Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings", "ProxyServer");
        }
        catch (Exception e)
        {
            if (!throwOnError) { return ""; }
            throw new EncodingException(0,
                EncodingException.describe(e));
        }
    }

    /**
     * Entries are trimmed and lowercased, then matched in three stages. First the proxy server
     * with "://" appended is checked, then the port as plain digits, then the address, exactly or
     * by wildcard. Any exception, including a failed registry read, makes the result false.
     */
    public static boolean isProxyBypassed(String address, int port, String proxyServer)
    {
        try
        {
            String bypassList = RegistryReader.readValue("Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings",
                "ProxyOverride");

            if (bypassList == null || bypassList.trim().length() == 0) return false;
            String[] list = bypassList.split(";");
            for (int i = 0; i < list.length; i++)
            {
                list[i] = list[i].trim().toLowerCase();
            }
            if (list.length == 0) return false;

            if (proxyServer != null && proxyServer.trim().length() > 0)
            {
                proxyServer = proxyServer.trim().toLowerCase();
                if (!proxyServer.endsWith("://"))
                {
                    proxyServer += "://";
                }
                for (int i = 0; i < list.length; i++)
                {
                    if (list[i].equals(proxyServer))
                    {
                        return true;
                    }
                }
            }

            if (port > 0)
            {
                for (int i = 0; i < list.length; i++)
                {
                    // The port is compared as text, so port 8080 matches only an entry written
                    // exactly as "8080".
                    if (list[i].equals(port + ""))
                    {
                        return true;
                    }
                }
            }

            // With no usable address, only the server and port checks above can return true.
            if (address == null || address.trim().length() <= 0) return false;
            String addr = address.trim().toLowerCase();

            boolean match;

            for (int i = 0; i < list.length; i++)
            {
                if (list[i].toLowerCase().equals(addr)) { return true; }
                if (list[i].contains("*"))
                {
                    // match the address against a bypass entry containing '*' wildcards
                    match = false;
                    // Example: address "host.internal" against entry "*.internal". The leading
                    // stars are stripped, leaving ".internal". It is found at index 4 of the
                    // address, so the address is cut to ".internal". On the next pass the entry
                    // has no star and equals the rest, so it matches.
                    String pattern = addr;
                    String expr = list[i];
                    while (true)
                    {
                        // Running out of address or pattern before a match is found leaves match
                        // false for this entry.
                        if (pattern.length() <= 0 || expr.length() <= 0) break;
                        if (expr == "*") { match = true; break; }
                        if (expr.charAt(0) == '*')
                        {
                            while (expr.length() > 0 && expr.charAt(0) == '*')
                                expr = expr.substring(1);

                            if (expr.length() == 0) { match = true; break; }
                            // Only the literal text before the next star is searched for, and the
                            // address is advanced to where that text begins.
                            int starAt = expr.indexOf("*");
                            int isAt = pattern.indexOf(starAt < 0 ? expr : expr.substring(0, starAt));
                            if (isAt < 0) { break; }

                            pattern = pattern.substring(isAt);
                        }
                        else
                        {
                            int starAt = expr.indexOf("*");
                            if (starAt < 0)
                            {
                                if (expr.equals(pattern))
                                {
                                    match = true;
                                    break;
                                }
                                break;
                            }
                            if (pattern.substring(0, starAt).equals(expr.substring(0, starAt)))
                            {
                                pattern = pattern.substring(starAt);
                                expr = expr.substring(starAt);
                            }
                            else
                            {
                                break;
                            }
                        }
                    }
                    if (match)
                    {
                        return true;
                    }
                }
            }
            return false;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * For scheme 0 the value is "Basic " followed by "username:password" passed through
     * StringUtils2.encode; other schemes keep whatever authorization already holds.
     */
    private void buildAuthorization()
    {
        if (username.length() == 0 || password.length() == 0) { authorization = ""; }
        switch (authScheme)
        {
        case 0:
            String creds = username + ":" + password;
            authorization = "Basic " + StringUtils2.encode(1,
                creds);
            break;
        default:
            break;
        }
    }

    /**
     * Delegates to the base clone; no fields are copied here beyond what that call does.
     */
    @Override
    public Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }
}
