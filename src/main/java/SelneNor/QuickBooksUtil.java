/*
 * Static helpers for a SQL data provider that turn connection settings, SQL text and parsed query
 * trees into values the rest of the program consumes. Connection settings are read from a
 * ConnectionOwner and copied, under renamed keys, into a ParamMap. Query parameters are bound onto
 * parsed query nodes or substituted as literals into SQL text. Column and table metadata is
 * fetched through a BaseConnection and turned into ExpressionBuilder tokens. URL endpoint
 * templates are filled from QueryParam lists, and applyPlaceholders must run before
 * buildQueryString, because it leaves only the parameters it did not consume in the list.
 */
package SelneNor;

import java.io.File;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * Holds no instance state; every member is static, and the only shared values are the two
 * constants below, which never change after class loading.
 */
public class QuickBooksUtil {
    /**
     * Used as the first folder under the per-user application data root in getDataFolder.
     */
    public static final String VENDOR_FOLDER = "ExampleSoft";
    /**
     * Matches only whole strings that contain no double quote, single quote, equals sign,
     * semicolon, whitespace or control character.
     */
    private static Pattern SAFE_VALUE_PATTERN = Pattern.compile("^[^\"'=;\\s\\p{Cc}]*$");


    /**
     * Returns true only for "1", "y", "yes" or "true", ignoring case and surrounding whitespace,
     * so " YES " counts as true.
     */
    public static boolean isTrue(String value){
        // A null or empty value is treated as false rather than raising an error.
        if (value == null || value.length() <= 0)
            return false;

        value = value.trim().toLowerCase();

        if(value.equals("1") || value.equals("y") || value.equals("yes") || value.equals("true")) {
            return true;
        }

        // Recognized false words and unrecognized text both end as false, so this check does not
        // change the result.
        if(value.equals("0") || value.equals("n") || value.equals("no") || value.equals("false")) {
            return false;
        }

        return false;
    }

    /**
     * Reads the string pair by pair with KeyValueReader and returns a Hashtable of key to value.
     */
    public static Hashtable parseKeyValues(String strValues) throws Exception
    {
        Hashtable values = new Hashtable();

        KeyValueReader reader = new KeyValueReader(strValues);

        KeyValuePair vpair;

        while ((vpair = reader.next()) != null) {
            // Skipping keys already present makes the first occurrence win, so "a=1;a=2" keeps 1;
            // a null key is dropped, and a null value is stored as "" because Hashtable rejects
            // null values.
            if (vpair.key != null && !values.containsKey(vpair.key))
                values.put(vpair.key, vpair.value == null ? "" : vpair.value);
        }

        return values;
    }

    /**
     * Copies each non-blank setting from the owner into newConfig under the key the config
     * expects, often renamed or upper-cased. Blank settings are left out entirely rather than
     * stored empty.
     */
    public static void buildConnectionProperties(ParamMap newConfig, ConnectionOwner parent) throws QbException3 {
        if(!StringUtils2.isBlank(parent.getSetting("SSLCert")))
            newConfig.put("SSLCert", parent.getSetting("SSLCert"));
        // When both are set, SSLServerCert is written after SSLCert under the same "SSLCert" key,
        // so its value is the one that remains.
        if(!StringUtils2.isBlank(parent.getSetting("SSLServerCert")))
            newConfig.put("SSLCert", parent.getSetting("SSLServerCert"));

        if(!StringUtils2.isBlank(parent.getSetting("Logfile")))
            newConfig.put("Logfile", parent.getSetting("Logfile"));
        if(!StringUtils2.isBlank(parent.getSetting("Verbosity")))
            newConfig.put("Verbosity", parent.getSetting("Verbosity"));

        if(!StringUtils2.isBlank(parent.getSetting("FirewallServer")))
            newConfig.put("firewall_server", parent.getSetting("FirewallServer"));
        String fType = parent.getSetting("FirewallType");
        // A type of "none", in any case, is left out; any other value is stored upper-cased, so
        // "socks5" becomes "SOCKS5".
        if(!StringUtils2.isBlank(fType) && !fType.toUpperCase().equals("NONE"))
            newConfig.put("firewall_type", fType.toUpperCase());
        if(!StringUtils2.isBlank(parent.getSetting("FirewallUser")))
            newConfig.put("firewall_user", parent.getSetting("FirewallUser"));
        if(!StringUtils2.isBlank(parent.getSetting("FirewallPassword")))
            newConfig.put("firewall_password", parent.getSetting("FirewallPassword"));
        if(!StringUtils2.isBlank(parent.getSetting("FirewallPort")))
            newConfig.put("firewall_port", parent.getSetting("FirewallPort"));

        if(!StringUtils2.isBlank(parent.getSetting("ProxyAutoDetect")))
            newConfig.put("proxy_auto", parent.getSetting("ProxyAutoDetect").toUpperCase());
        if(!StringUtils2.isBlank(parent.getSetting("ProxyAuthScheme")))
            newConfig.put("proxy_authscheme", parent.getSetting("ProxyAuthScheme").toUpperCase());
        if(!StringUtils2.isBlank(parent.getSetting("ProxySSLType")))
            newConfig.put("proxy_ssltype", parent.getSetting("ProxySSLType"));
        if(!StringUtils2.isBlank(parent.getSetting("ProxyServer")))
            newConfig.put("proxy_server", parent.getSetting("ProxyServer"));
        if(!StringUtils2.isBlank(parent.getSetting("ProxyUser")))
            newConfig.put("proxy_user", parent.getSetting("ProxyUser"));
        if(!StringUtils2.isBlank(parent.getSetting("ProxyPassword")))
            newConfig.put("proxy_password", parent.getSetting("ProxyPassword"));
        if(!StringUtils2.isBlank(parent.getSetting("ProxyPort")))
            newConfig.put("proxy_port", parent.getSetting("ProxyPort"));

        if(!StringUtils2.isBlank(parent.getSetting("Timeout")))
            newConfig.put("timeout", parent.getSetting("Timeout"));
        if(!StringUtils2.isBlank(parent.getSetting("HTTPTestFile")))
            newConfig.put("__httptestfile", parent.getSetting("HTTPTestFile"));
        if(!StringUtils2.isBlank(parent.getSetting("GenerateHTTPTestFile")))
            newConfig.put("__genhttptestfile", parent.getSetting("GenerateHTTPTestFile"));
        if(!StringUtils2.isBlank(parent.getSetting("GenerateHTTPTestFileParams")))
            newConfig.put("__genhttptestfileparams", parent.getSetting("GenerateHTTPTestFileParams"));
        if(!StringUtils2.isBlank(parent.getSetting("UseHTTPLight")))
            newConfig.put("UsePlatformHTTP", parent.getSetting("UseHTTPLight"));
        if(!StringUtils2.isBlank(parent.getSetting("UseManagedSecurityAPI")))
            newConfig.put("usemanagedsecurityapi", parent.getSetting("UseManagedSecurityAPI"));
        if(!StringUtils2.isBlank(parent.getSetting("UseInternalSecurityAPI")))
            newConfig.put("useinternalsecurityapi", parent.getSetting("UseInternalSecurityAPI"));
        if(!StringUtils2.isBlank(parent.getSetting("UseHTTPKeepAlive")))
            newConfig.put("usehttpkeepalive", parent.getSetting("UseHTTPKeepAlive"));
        if(!StringUtils2.isBlank(parent.getSetting("RecordToFile")))
            newConfig.put("recordtofile", parent.getSetting("RecordToFile"));
        if(!StringUtils2.isBlank(parent.getSetting("OAuthTokenLeaseTime")))
            newConfig.put("OAuthTokenLeaseTime", parent.getSetting("OAuthTokenLeaseTime"));

        if(!StringUtils2.isBlank(parent.getSetting("SSLClientCertType")))
            newConfig.put("SSLClientCertType", parent.getSetting("SSLClientCertType"));
        if(!StringUtils2.isBlank(parent.getSetting("SSLClientCert")))
            newConfig.put("SSLClientCert", parent.getSetting("SSLClientCert"));
        if(!StringUtils2.isBlank(parent.getSetting("SSLClientCertPassword")))
            newConfig.put("SSLClientCertPassword", parent.getSetting("SSLClientCertPassword"));
        if(!StringUtils2.isBlank(parent.getSetting("SSLClientCertSubject")))
            newConfig.put("SSLClientCertSubject", parent.getSetting("SSLClientCertSubject"));

        if(!StringUtils2.isBlank(parent.getSetting("SupportEnhancedSQL")))
            newConfig.put("SupportEnhancedSQL", parent.getSetting("SupportEnhancedSQL"));
        if(!StringUtils2.isBlank(parent.getSetting("ReturnEmptyCatalogAndSchema")))
            newConfig.put("ReturnEmptyCatalogAndSchema", parent.getSetting("ReturnEmptyCatalogAndSchema"));

        // The cookie string is split into indexed name and value entries by addCookies instead of
        // being stored whole.
        if(!StringUtils2.isBlank(parent.getSetting("cookies")))
            addCookies(parent.getSetting("cookies"), newConfig);


        // Each setting whose name begins with the lowercase prefix "intconfig" is forwarded. The
        // nine-character prefix is cut off, so "intconfigFoo" with value "1" is stored as "Foo=1"
        // under "internalconfig#".
        for(String key : parent.getSettingNames()) {
            if (!key.startsWith("intconfig"))
                continue;
            String name = key.substring("IntConfig".length());
            String value = parent.getSetting(key);

            // A prefixed setting with nothing after the prefix, or with a blank value, aborts the
            // whole build with an exception rather than being skipped.
            if (!StringUtils2.isBlank(name) && !StringUtils2.isBlank(value))
                newConfig.put("internalconfig#", name + "=" + value);
            else
                throw new QbException3("Connection Exception", "Internal config name and value cannot be empty.");
        }

        // Custom headers are given one per line as "Name: value". Carriage returns are stripped so
        // that CRLF input works too.
        if(!StringUtils2.isBlank(parent.getSetting("customheaders"))) {
            String[] headers = StringUtils2.split(parent.getSetting("customheaders"), '\n');

            for(int i = 0; i < headers.length; i++) {
                headers[i] = headers[i].replace("\r","");
                int idx = headers[i].indexOf(':');

                // A line is used only if the colon is not its first character and at least one
                // character follows it. So "X-A: 1" gives name "X-A" and value "1", while "X-A:"
                // and ":v" are skipped. Only the value is trimmed.
                if(idx > 0 && headers[i].length() > idx + 1) {
                    newConfig.put("header:name#", headers[i].substring(0, idx));
                    newConfig.put("header:value#", headers[i].substring(idx + 1).trim());
                }
            }
        }
    }

    /**
     * Splits the cookie string on ';' and stores each "name=value" part under "cookiename" and
     * "cookievalue" at the part's position in the split.
     */
    public static void addCookies(String cookies, ParamMap newConfig) throws QbException3 {
        String[] cookieParts = StringUtils2.split(cookies, ';');

        for (int i = 0; i < cookieParts.length; i++) {
            String c = cookieParts[i].trim();
            if (c.indexOf(61) > -1) {
                // The index is the position in the split array, not a running count of stored
                // cookies. The name is the text before the first '=' and the value is everything
                // after it, so "a=x=y" stores value "x=y".
                newConfig.putIndexed("cookiename", c.substring(0, c.indexOf('=')), i);
                // A part ending in '=', such as "b=", still records its name, with an empty value,
                // so name and value entries stay paired at the same index.
                if (c.indexOf('=') < c.length() - 1)
                    newConfig.putIndexed("cookievalue", c.substring(c.indexOf('=') + 1), i);
                else {
                    newConfig.putIndexed("cookievalue", "", i);
                }
            }
        }
    }

    /**
     * Wraps a value in double quotes only when it contains '=' or ';', and doubles any quotes
     * inside it. For example, a=b"c becomes "a=b""c", while plain text, null and "" are returned
     * unchanged.
     */
    public static String quoteValue(String value){

        if(value == null || value.length() <= 0 || (value.indexOf('=') <= -1 && value.indexOf(';') <= -1))
            return value;

        StringBuilder buf = new StringBuilder();

        buf.append('\"');
        buf.append(value.replaceAll("\"","\"\""));
        buf.append('\"');

        return buf.toString();
    }

    /**
     * Walks the condition tree breadth-first through And nodes only and returns the right-hand
     * side of the first equality whose left side is a column matching the name. It returns null
     * when no such equality is reached.
     */
    static AbstractCopyableDigest findNodeByName(SourceNode qobject, String name) throws Exception {
        if (qobject == null)
            return null;

        // The Vector serves as a FIFO queue: nodes are taken from the front and children added at
        // the back, so the left branch of each And is checked before the right.
        Vector<AbstractCopyableDigest> objs = new Vector<>();
        objs.add(qobject);

        while (objs.size() > 0) {
            AbstractCopyableDigest node = objs.remove(0);

            if (node instanceof BaseTask) {
                BaseTask ao = (BaseTask)node;

                if (ao.getLeft() instanceof ColumnRef && ao.getOperator() == CompareOperator.EQUAL && ((ColumnAlias)ao.getLeft()).matches(name))
                    return ao.getRight();
            } else if (((LogicalExpression2)node).getOperator() == ConditionOperator.And) {
                LogicalExpression2 lo = (LogicalExpression2)node;

                objs.add(lo.getLeft());
                objs.add(lo.getRight());
            }
        }

        return null;
    }

    /**
     * Attaches a SqlValue, built with the given date formats, to every parameter node of the
     * parsed query. Binding is by position when the query reports named or positional parameters,
     * and by name otherwise. Any parameter that cannot be matched aborts with an exception.
     */
    public static void bindParameters(Query query, List<TypedParameter> parameters, String[] formats) throws  Exception {

        // A query with no parsed node, or a node with no parameter list, is left untouched rather
        // than treated as an error.
        if(query == null || query.getQueryNode() == null)
            return;

        CloneableList params = query.getQueryNode().getParameters();

        if (params == null)
            return;

        if(query.getNamedParams() != null || query.getPositionalParams() != null) {
            int i = 0;
            TypedParameter ent = null;

            for (NamedValue param : (CloneableList<NamedValue>)params) {
                // The i-th parameter node takes the i-th supplied value. Running out of supplied
                // values raises the "Unable to bind" error naming that parameter.
                ent = QuickBooksUtil.findParameterAt(parameters, i++);
                if (ent == null)
                    throw new QbException3("ExampleSoftStatement", ErrorFactory2.create("Unable to bind the parameter: {0}.", new Object[]{ param.getName() }));
                param.setValue(new SqlValue(ent.getType(), ent.getValue(), formats));
            }
        }
        else {
            for (NamedValue param : (CloneableList<NamedValue>)params) {
                // Name matching goes through findParameter, so a leading '@' and letter case are
                // ignored on both sides.
                TypedParameter ent = QuickBooksUtil.findParameter(parameters, param.getName());
                if (ent == null)
                    throw new QbException3("ExampleSoftStatement", ErrorFactory2.create("Unable to bind the parameter: {0}.", new Object[]{param.getName()}));
                param.setValue(new SqlValue(ent.getType(), ent.getValue(), formats));
            }
        }
    }

    /**
     * Prefers the row count kept by AbstractResultSet and falls back to the cursor's own count for
     * other cursors.
     */
    public static long getRecordCount(ResultCursor results) {
        if (results instanceof AbstractResultSet)
            return ((AbstractResultSet)results).getRowCount();
        else
            return results.getCount();
    }

    /**
     * The time argument must be the start time from System.currentTimeMillis, since the logged
     * duration is the current time minus it. The message is logged at level 2.
     */
    public static void logPageSuccess(BaseConnection connection, String tableName, long recordCount, long time) {
        StringBuilder sb = new StringBuilder();
        sb.append(Messages.format("Page successful: {0} results ({1} ms).", recordCount, System.currentTimeMillis() - time));
        if (tableName != null)
            sb.append(" ").append(Messages.format("NextPage: [{0}].", tableName));
        connection.log(sb.toString(), 2);
    }

    /**
     * Builds a single level-1 log line from the query text, an optional schema-only note, and
     * either the result count with elapsed milliseconds or just the elapsed milliseconds.
     */
    public static void logQueryExecuted(BaseConnection connection, Query query, int queryMode, long recordCount, long time) {
        StringBuilder sb = new StringBuilder();
        sb.append(Messages.format("Executed query: [{0}].", query.getText()));
        if (BehaviorFlags.isSchemaOnly(queryMode))
            sb.append(" ").append(Messages.format("Mode: [Schema Only]."));
        // Without a result object the record count is not reported, because only the duration is
        // meaningful then.
        if (query.getResult() != null)
            sb.append(" ").append(Messages.format("Success: {0} results ({1} ms).", recordCount, System.currentTimeMillis() - time));
        else
            sb.append(" ").append(Messages.format("Success: ({0} ms).", System.currentTimeMillis() - time));
        connection.log(sb.toString(), 1);
    }

    public static TypedParameter findParameter(List<TypedParameter> cParams, String findName)
    {
        String name1;
        String name2;

        for (int i = 0; i < cParams.size(); i++) {
            TypedParameter param = cParams.get(i);

            name1 = findName.startsWith("@") ? findName.substring(1) : findName;
            name2 = param.getName();
            name2 = ((name2 != null) && name2.startsWith("@")) ? name2.substring(1) : name2;

            if (StringUtils2.equalsIgnoreCase(name1, name2)) {
                return param;
            }
        }

        return null;
    }

    public static TypedParameter findParameterAt(List<TypedParameter> cParams, int idx)
    {
        // An index at or past the end, or a null list, yields null, which callers turn into a
        // binding error.
        return (cParams == null || idx >= cParams.size()) ? null : cParams.get(idx);
    }

    /**
     * Case-insensitive membership test; a null value or null list gives false rather than an
     * exception.
     */
    public static boolean listContains(String value, List<String> list)
    {
        if ((value == null) || (list == null)) return false;

        for (String testValue : list) {
            if (StringUtils2.equalsIgnoreCase(testValue, value))
                return true;
        }
        return false;
    }

    /**
     * Adds up the character codes of the string and returns the total as decimal text, so "ab"
     * gives 97 + 98 = "195".
     */
    public static String sumChars(String s)
    {
        long l = 0L;

        for (int i = 0; i < s.length(); i++) {
            l += s.charAt(i);
        }

        return ""+l;
    }

    /**
     * Builds a key from a column expression by joining its name and member parts with '_'. Any key
     * longer than 15 characters is replaced by "rsbexpr" followed by its character-code sum, which
     * bounds the key's length.
     */
    public static String buildExpressionKey(ChainedColumn col)
    {
        StringBuffer buf = new StringBuffer();
        appendExpressionParts(col, buf);
        String key = buf.toString();
        if (key.length() > 15)
            key = "rsbexpr" + sumChars(key);
        return key;
    }

    private static void appendExpressionParts(ChainedColumn col, StringBuffer buf)
    {
        // The separator goes in only after the first part, so nested chained columns are joined as
        // "outer_inner" with no leading underscore.
        if (buf.length() > 0)
            buf.append("_");
        buf.append(col.getName());
        for (AbstractCopyableDigest member : col.getMembers())
            if ((member instanceof ChainedColumn)) {
                appendExpressionParts((ChainedColumn)member, buf);
            }
            else if (!(member instanceof NamedValue)) {
                String s = "";
                if ((member instanceof ColumnAlias))
                    s = ((ColumnAlias)member).getName();
                else {
                    // If evaluating a member fails, the member still adds "_" plus the sanitized
                    // empty string, so the failure does not stop key building.
                    try {
                        s = member.createContext().asString("");
                    }
                    catch (Exception e)
                    {
                    }
                }
                buf.append("_" + escapeIdentifier(s));
            }
    }

    /**
     * Passes the member text through StringUtils2.sanitize before it is joined into the key.
     */
    private static String escapeIdentifier(String s)
    {
        return StringUtils2.sanitize(s);
    }

    public static boolean isNumber(Object value) {
        return value instanceof Number;
    }


    /**
     * Any parse failure, including null or out-of-range input, is rethrown as QbException3 with
     * the offending text in the message.
     */
    public static int toInt(String value) throws QbException3 {
        try {
            return Integer.parseInt(value);
        } catch (Exception ex) {
            throw new QbException3("rsb:parseint", "Not a valid integer ["+ value + "].");
        }
    }
    /**
     * Reports failures with the same "rsb:parseint" code and message as toInt, even though the
     * value is parsed as a long.
     */
    public static long toLong(String value) throws QbException3 {
        try {
            return Long.parseLong(value);
        } catch (Exception ex) {
            throw new QbException3("rsb:parseint", "Not a valid integer ["+ value + "].");
        }
    }

    /**
     * On an os.name containing "WIN" the folder goes under the AppData environment directory.
     * Anywhere else it goes under ~/Library/Application Support. Either way, the vendor folder and
     * a fixed provider subfolder are appended.
     */
    public static String getDataFolder() {
        String os = System.getProperty("os.name");

        if (os != null && os.toUpperCase().contains("WIN")) {
            return StringUtils2.joinPath(System.getenv("AppData"), VENDOR_FOLDER + File.separator + "QuickBooks Desktop Data Provider");
        }
        return StringUtils2.joinPath(System.getProperty("user.home") + "/Library/Application Support", VENDOR_FOLDER + File.separator + "QuickBooks Desktop Data Provider");
    }

    /**
     * Returns the same base directory that getDataFolder builds on, without the vendor and
     * provider subfolders.
     */
    public static String getAppDataRoot() {
        String os = System.getProperty("os.name");

        if (os != null && os.toUpperCase().contains("WIN")) {
            return System.getenv("AppData");
        }

        return  System.getProperty("user.home") + "/Library/Application Support";
    }

    /**
     * Maps a type name, case-insensitively and with or without the "xs:" prefix, to one of the
     * coarse value kinds. Integers, decimals, longs and doubles become NUMBER, and time, date and
     * datetime become DATETIME.
     */
    public static ValueType parseDataType(String dataType) {
        // A null name means NULL, while "object" means UNKNOWN.
        if (dataType == null)
            return ValueType.NULL;

        dataType = dataType.toLowerCase();
        if (dataType.equals("int") || dataType.equals("xs:int") || dataType.equals("integer") || dataType.equals("xs:integer") || dataType.equals("int32"))
            return ValueType.NUMBER;
        if (dataType.equals("decimal") || dataType.equals("xs:decimal"))
            return ValueType.NUMBER;
        if (dataType.equals("time") || dataType.equals("xs:time"))
            return ValueType.DATETIME;
        if (dataType.equals("long") || dataType.equals("xs:long"))
            return ValueType.NUMBER;
        if (dataType.equals("boolean") || dataType.equals("xs:boolean"))
            return ValueType.BOOLEAN;
        if (dataType.equals("datetime") || dataType.equals("xs:datetime") ||
                (dataType.equals("date")) || dataType.equals("xs:date"))
            return ValueType.DATETIME;
        if (dataType.equals("double") || dataType.equals("xs:double"))
            return ValueType.NUMBER;
        if (dataType.equals("object"))
            return ValueType.UNKNOWN;
        // Any unlisted name, including "float" and "bool", falls back to STRING.
        return ValueType.STRING;
    }

    /**
     * Returns the type name used for a Java class. Byte and short, boxed or not, are reported as
     * "int", and the java.sql date types map to "date", "time" and "datetime".
     */
    public static String getTypeName(Class type){
        if(type == null)
            return null;

        if(type.equals(int.class) || type.equals(Integer.class))
            return "int";

        if(type.equals(byte.class) || type.equals(Byte.class))
            return "int";

        if(type.equals(long.class) || type.equals(Long.class))
            return "long";

        if(type.equals(float.class) || type.equals(Float.class))
            return "float";

        if(type.equals(double.class) || type.equals(Double.class))
            return "double";

        // Comparison is by exact class, so java.util.Date and any subclass fall through to
        // "string".
        if(type.equals(Date.class))
            return "date";

        if(type.equals(Time.class))
            return "time";

        if(type.equals(Timestamp.class))
            return "datetime";

        if(type.equals(short.class) || type.equals(Short.class))
            return "int";

        if(type.equals(boolean.class) || type.equals(Boolean.class))
            return "boolean";

        if(type.equals(BigDecimal.class))
            return "decimal";

        //all others are strings
        return "string";
    }

    /**
     * Maps a type name to the Java class used to hold its values. A blank name and any unlisted
     * name both give String.class.
     */
    public static Class getJavaClassForType(String dataType){

        if (StringUtils2.isBlank(dataType))
            return String.class;

        dataType = dataType.toLowerCase();
        if(dataType.equals("int") || dataType.equals("xs:int") || (dataType.equals("integer")) || dataType.equals("xs:integer") || dataType.equals("int32"))
            return int.class;
        if(dataType.equals("decimal") || dataType.equals("xs:decimal"))
            return BigDecimal.class;
        if(dataType.equals("time") || dataType.equals("xs:time"))
            return Time.class;
        if(dataType.equals("long") || dataType.equals("xs:long"))
            return long.class;
        // Unlike parseDataType, this mapping also accepts "bool" and "xs:bool" as boolean.
        if(dataType.equals("boolean") || dataType.equals("xs:boolean") || (dataType.equals("bool")) || dataType.equals("xs:bool"))
            return boolean.class;
        // Both date and datetime map to java.sql.Date here, although getTypeName reports Timestamp
        // as "datetime".
        if(dataType.equals("datetime") || dataType.equals("xs:datetime") || (dataType.equals("date")) || dataType.equals("xs:date"))
            return Date.class;
        if(dataType.equals("double") || dataType.equals("xs:double"))
            return double.class;
        if(dataType.equals("object"))
            return Object.class;

        return String.class;
    }

    static public String substituteParameters(String sqlString, List<TypedParameter> parameters) throws QbException3 {
        SqlTokenizer st = new SqlTokenizer(sqlString);
        StringBuilder ret = new StringBuilder();
        //keep track of current parameter
        int currParam = 0;
        Token currToken;
        //if no parameters to resolve, no changes
        if (parameters == null || parameters.size() < 1)
            return sqlString;

        while (!st.atEnd()) {
            try {
                currToken = st.nextToken();

                if (currToken.isParameter()) {
                    String paramName = currToken.text;
                    String name = (paramName.startsWith("@")) ? paramName.substring(1) : paramName;
                    TypedParameter pe = resolveParameter(currParam++, name, parameters);
                    int length = currToken.text.length();
                    // The tokenizer's consumed text ends with the parameter token itself, so the
                    // token's length is cut off before appending. This keeps only the SQL that
                    // preceded it.
                    String t = st.getConsumed();
                    ret.append(t.substring(0, t.length() - length));

                    String value = pe.getValueAsString();

                    if  (value == null) {
                        ret.append("NULL");
                    }
                    else{
                        if (needsQuoting(pe.getType())) {
                            ret.append("'");
                            ret.append(value.replace("'", "''"));
                            ret.append("'");
                        }
                        else {
                            ret.append(value);
                        }
                    }

                    // Clearing the buffer prevents text already appended from being added again by
                    // the next getConsumed call.
                    st.clearBuffer();
                }
            } catch (Exception ex) {
                // Any failure, whether a missing parameter or a tokenizer error, is reported as a
                // QbException3 carrying only the original message.
                throw new QbException3("Resolver", ex.getMessage());
            }
        }
        // Appends whatever follows the last parameter token.
        ret.append(st.getConsumed());
        return ret.toString();
    }

    /**
     * Maps the parameter type code through SqlTypeMapper and quotes only when the mapped type is
     * VARCHAR, DATE, TIME or TIMESTAMP; every other mapped type is written raw.
     */
    static private boolean needsQuoting(int pType) {
        switch (SqlTypeMapper.toJavaType(pType, 0)) {
            case Types.VARCHAR:
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
                return true;
            default:
                return false;
        }
    }

    /**
     * Prefers a case-insensitive name match. Only when none exists does it take the parameter at
     * the running position, and it throws when that position is out of range.
     */
    static private TypedParameter resolveParameter(int currParam, String paramName, List<TypedParameter> parameters) throws QbException3
    {
        if (paramName != null) {
            for (TypedParameter pe : parameters) {
                if (paramName.equalsIgnoreCase(pe.getName())) {
                    return pe;
                }
            }
        }
        if ((currParam > -1) && (currParam < parameters.size()))
            return parameters.get(currParam);

        throw new QbException3("Resolver", ErrorFactory2.create("Parameter {0} was not found in the parameter collection.", new Object[] {currParam
        }));
    }

    /**
     * Collects the alias of every chained-column item in the result whose name equals the column
     * name, ignoring case. So a column selected twice under different aliases yields both.
     */
    public static List<String> getAliasesFor(String columnName, ResultSink3 rso) {
        List<String> aliases = new ArrayList<>();

        for (ColumnAlias si : rso.getItems()) {
            if (si instanceof ChainedColumn && StringUtils2.equalsIgnoreCase(si.getName(), columnName))
                aliases.add(si.getAlias());
        }

        return aliases;
    }


    public static void setAllProperties(List<String> columnNames, String value, ParamMap result) throws QbException3 {
        //Puts the value under each of the given names unless the value is null.

        if (value == null)
            return;

        for (String name : columnNames) {
            result.put(name, value);
        }
    }

    /**
     * Looks up the BaseConnection stored under "connection" in the context and delegates to the
     * connection-based overload with no catalog or schema.
     */
    public static ColumnInfo[] getColumns(RequestContext3 context, String table)  throws QbException3{
        return getColumns(context, null, null, table);
    }

    public static ColumnInfo[] getColumns(RequestContext3 context, String catalog, String schema, String table)  throws QbException3{
        BaseConnection connection = (BaseConnection) context.getObject("connection");
        return getColumns(connection, catalog, schema, table);
    }

    public static ColumnInfo[] getColumns(BaseConnection connection, String table)  throws QbException3{
        return getColumns(connection, null, null, table);
    }

    /**
     * Wraps any failure from the connection in a "ListColumns" error. Also throws when the table
     * yields no columns, so callers never receive null or an empty array.
     */
    public static ColumnInfo[] getColumns(BaseConnection connection, String catalog, String schema, String table)  throws QbException3{
        ColumnInfo[] cis = null;

        try {
            cis = connection.getColumns(catalog, schema, table);
        } catch (Exception e) {
            throw new QbException3("ListColumns", StringUtils2.toMessage(e));
        }

        if (cis == null || cis.length == 0) {
            throw ErrorFactory2.create("ListColumns", "A table could not be found that matches {0}.", new Object[] {
                    table
            });
        }

        return cis;
    }

    /**
     * Delegates with no catalog or schema, like the getColumns overloads.
     */
    public static ColumnInfoList getTables(RequestContext3 context, String table) throws QbException3 {
        return getTables(context, null, null, table);
    }

    public static ColumnInfoList getTables(RequestContext3 context, String catalog, String schema, String table) throws QbException3 {
        BaseConnection connection = (BaseConnection) context.getObject("connection");
        return getTables(connection, catalog, schema, table);
    }

    public static ColumnInfoList getTables(BaseConnection connection, String table) throws QbException3 {
        return getTables(connection, null, null, table);
    }

    /**
     * Fetches the table's pseudo-column set with a fixed filter argument. Lookup failures and
     * empty or null results both surface as "ListColumns" errors.
     */
    public static ColumnInfoList getTables(BaseConnection connection, String catalog, String schema, String table) throws QbException3 {

        ColumnInfoList tables = null;
        try {
            tables = connection.getPseudoColumnSet(catalog, schema, table, "*=*");
        } catch (Exception e) {
            throw new QbException3("ListColumns", StringUtils2.toMessage(e));
        }

        if (tables == null || tables.isEmpty()) {
            throw ErrorFactory2.create("ListColumns", "A table could not be found that matches {0}.", new Object[] { table });
        }
        return tables;
    }

    public static TableInfo getTable(RequestContext3 context, String table, boolean includeViews) throws QbException3 {
        return getTable(context, null, null, table, includeViews);
    }

    /**
     * Resolves exactly one table or view. Views are fetched only when includeViews is true;
     * otherwise an empty list stands in for them.
     */
    public static TableInfo getTable(RequestContext3 context, String catalog, String schema, String table, boolean includeViews) throws QbException3 {
        BaseConnection connection = (BaseConnection) context.getObject("connection");
        TableList tables = connection.getTableSetFiltered(catalog, schema, table, true);
        TableList views = includeViews ? connection.getViewSetFiltered(catalog, schema, table, true) : new TableList();

        // Fails when nothing matches; views count toward a match only when they were requested.
        if (tables.size() == 0 && (!includeViews || views.size() == 0)) {
            throw ErrorFactory2.create("ListTables", "A table could not be found that matches {0}.", new Object[] {
                    table
            });
        }
        // Fails when more than one table matches, more than one view matches, or exactly one table
        // and exactly one view both match. That ambiguity check makes the choice below
        // unambiguous.
        if (tables.size() > 1 || (views != null && views.size() > 1) || (tables.size() == 1 && views != null && views.size() == 1)) {
            throw ErrorFactory2.create("ListTables", "Only one table was requested, yet information for multiple tables was returned when searching for {0}", new Object[] {
                    table
            });
        }

        return tables.size() == 1 ? tables.get(0) : views.get(0);
    }

    /**
     * Returns null when the column list is null or empty, and otherwise whatever findColumn gives.
     * An exception from findColumn is turned into an "Unrecognized column" error naming the column
     * and the list's first name.
     */
    public static ColumnInfo getColumn(String columnname, ColumnInfoList columns) throws QbException3 {


        ColumnInfo col = null;
        try {
            if (columns != null && !columns.isEmpty()) {
                col = columns.findColumn(columnname);
            }
        } catch (Exception e) {
            throw ErrorFactory2.create("SQLParser", "Unrecognized column [{0}] in query for table [{1}].", new Object[] { columnname, columns.getNameAt(0) });
        }
        return col;
    }

    /**
     * Always marks the token as a column. Only when the column is found does it attach the
     * metadata and set the text: the value of srcProperty if that is non-blank, otherwise the
     * column's own name.
     */
    public static ExpressionBuilder populateColumnToken(ColumnRef colRef, ExpressionBuilder token, ColumnInfoList table, String srcProperty) throws QbException3 {
        token.setType(ExprType.COLUMN);
        ColumnInfo searched = getColumn(colRef.getName(), table);
        if (searched != null) {
            token.setColumn(searched);
            String s = ""; 
            if (!StringUtils2.isBlank(srcProperty)){
               s = searched.getProperty(srcProperty);
            }
            if (StringUtils2.isBlank(s)){
                s = searched.getName();
            }
            token.setText(s);
        }

        return token;
    }

    /**
     * Sets the token kind and text from the parameter's evaluated value. DATETIME and UNKNOWN
     * values keep whatever kind the token already had, but still get their text set.
     */
    public static ExpressionBuilder populateParameterToken(NamedValue param, ExpressionBuilder token) {
        SqlValue val = param.createContext();

        if (val.getValueType() == ValueType.STRING) {
            token.setType(ExprType.STRING);
        } else if (val.getValueType() == ValueType.NUMBER) {
            token.setType(ExprType.NUMBER);
        } else if (val.getValueType() == ValueType.BOOLEAN) {
            token.setType(ExprType.BOOLEAN);
        }

        token.setText(val.asString((String)null));

        // A NULL value overrides both the kind and the text, so the token carries a null text
        // rather than any string form.
        if (val.getValueType() == ValueType.NULL) {
            token.setType(ExprType.NULL);
            token.setText((String)null);
        }

        return token;
    }

    /**
     * Evaluates each list argument to a string. Arguments that fail to evaluate are dropped, so
     * the token's list can be shorter than the argument list.
     */
    public static ExpressionBuilder populateListToken(ArgumentList list, ExpressionBuilder token) {
        List<String> tokens = new ArrayList();
        for (AbstractCopyableDigest arg : list.getArguments()) {
            try {
                tokens.add(arg.createContext().asString(""));
            } catch (Exception e) {

            }
        }
        token.setList(tokens);
        return token;
    }


    /**
     * True for equality and the four ordering operators; every other operator gives false.
     */
    public static boolean isComparisonOperator(CompareOperator op) {
        return (op == CompareOperator.BIGGER || op == CompareOperator.SMALLER || op == CompareOperator.BIGGER_EQUAL || op == CompareOperator.SMALLER_EQUAL || op == CompareOperator.EQUAL);
    }


    //apply a single endpoint format
    public static String applyPlaceholders(List<QueryParam> qparams, String endPoint) throws QbException3{
        return applyPlaceholders(qparams, new String[]{endPoint}, true, true);
    }

    //apply an array of endpoint formats for apis that support different formats
    public static String applyPlaceholders(List<QueryParam> qparams, String[] endPoints) throws QbException3{
        return applyPlaceholders(qparams, endPoints, true, true);
    }

    //apply an array of endpoint formats for apis that support different formats
    public static String applyPlaceholders(List<QueryParam> qparams, String[] endPoints, boolean throwOnMissingPlaceHolders) throws QbException3{
        return applyPlaceholders(qparams, endPoints, true, throwOnMissingPlaceHolders);
    }

    /**
     * Fills "{name}" placeholders in endpoint templates from the query parameters. It tries
     * templates from most placeholders to fewest and uses the first one left with no braces. On
     * success, qparams is replaced by the parameters that template did not use, ready for
     * buildQueryString.
     */
    public static String applyPlaceholders(List<QueryParam> qparams, String[] endPoints, boolean lookInRecordSchema, boolean throwOnMissingPlaceHolders) throws QbException3{
        String retVal = "";
        List<QueryParam> trailingQparams = new ArrayList<>();
        //sort the endpoints in order of most placeholders to least
        for (int i=0; i < endPoints.length; i++){
            for (int j=i+1; j<endPoints.length; j++){
                //if we find one with more placeholders than a previous one, swap.
                int iCnt = 0, jCnt = 0;
                for (int k=0; k < endPoints[i].length(); k++){
                    if (endPoints[i].charAt(k) == '{') iCnt++;
                }
                for (int k=0; k < endPoints[j].length(); k++){
                    if (endPoints[j].charAt(k) == '{') jCnt++;
                }
                if (jCnt > iCnt){
                    //swap !
                    String tmp = endPoints[i];
                    endPoints[i] = endPoints[j];
                    endPoints[j] = tmp;
                }
            }
        }

        for (int i=0; i < endPoints.length; i++){
            List<QueryParam> remaining = new ArrayList<>();
            retVal = endPoints[i];
            for (int j=0; j< qparams.size(); j++){
                QueryParam qp = qparams.get(j);
                // With lookInRecordSchema false the alternate name is used, and it is lower-cased
                // before matching. Placeholders in the templates must therefore be written in
                // lowercase.
                String searchName = (lookInRecordSchema ? qp.name : qp.alternateName);
                String possPlaceHolder = "{" + searchName.toLowerCase() + "}";
                if (retVal.contains(possPlaceHolder)) {
                    retVal = retVal.replace(possPlaceHolder, qp.value);
                } else {
                    remaining.add(qp);
                }
            }
            // A template counts as complete only when it has neither brace. For example,
            // "/items/{id}" with id=5 and page=2 gives "/items/5" and leaves qparams as [page=2],
            // whereas a template with no placeholders leaves every parameter in the list.
            if (retVal.indexOf('{') == -1 && retVal.indexOf('}') == -1){
                //we used them all up!
                qparams.clear();
                qparams.addAll(remaining);
                break;
            }
        }

        // Reached with braces only when no template was completed. retVal is then the last
        // template tried, with partial substitutions, and qparams is left untouched.
        if (retVal.indexOf('{') != -1 && retVal.indexOf('}') != -1){
            retVal = throwOnMissingPlaceHolders ? throwRequiredParameters(endPoints) : retVal;
        }

        return retVal;
    }


    /**
     * Always throws. The String return type lets it be used inside the conditional expression in
     * applyPlaceholders.
     */
    public static String throwRequiredParameters(String[] requiredEndpoints) throws QbException3{
        StringBuilder sb = new StringBuilder();
        sb.append("At least ");
        // Walks the templates from last to first, which after sorting means fewest placeholders
        // first. So ["/a/{id}/{sub}", "/a/{id}"] produces "At least ID, or ID and SUB should be
        // specified in this SQL statement."
        for (int j = requiredEndpoints.length-1; j>=0; j--) {
            ArrayList<String> parameters = extractBetween(requiredEndpoints[j], "{", "}");
            for (int i = 0; i < parameters.size(); i++) {
                sb.append(parameters.get(i).toUpperCase());
                if (i < parameters.size() - 1) {
                    sb.append(" and ");
                }
            }
            if (j > 0) sb.append(", or ");
        }

        sb.append(" should be specified in this SQL statement.");
        throw new QbException3("500", sb.toString());
    }

    /**
     * Returns every substring between a start tag and the next end tag, scanning left to right, so
     * "/a/{id}/{sub}" gives ["id", "sub"]. It returns null, not an empty list, when any argument
     * is blank.
     */
    private static ArrayList<String> extractBetween(String str, String startTag, String endTag){
        ArrayList<String> retval = null; int startPos = 0, endPos = 0;
        if (StringUtils2.isBlank(str) || StringUtils2.isBlank(startTag) || StringUtils2.isBlank(endTag)){
            return retval;
        }
        retval = new ArrayList<>();
        // Each search resumes from the previous end tag, and an unmatched start tag ends the scan,
        // keeping what was found so far.
        while (startPos > -1 && endPos > -1){
            startPos = str.indexOf(startTag, endPos);
            if (startPos <= -1){
                return retval;
            }
            endPos = str.indexOf(endTag, startPos);
            if (endPos <= -1){
                return retval;
            }
            retval.add(str.substring(startPos + startTag.length(), endPos));
        }
        return retval;
    }

    /**
     * Builds "?name=value&..." from the parameters in list order, so [page=2, q=a b] gives
     * "?page=2&q=a+b" or an equivalent encoding. Only values are URL-encoded, names are used as
     * they are, and an empty list gives "".
     */
    public static String buildQueryString(List<QueryParam> qparams){
        String qs = "";

        int cnt = qparams.size();

        if (cnt > 0){
            qs += "?";
        }

        for (int i = 0; i < cnt; i++) {
            String saveQP = qparams.get(i).name + "=" + StringUtils2.urlEncode(qparams.get(i).value);
            qs += (i < cnt - 1) ? saveQP + "&" : saveQP;
        }

        return qs;
    }

    /**
     * Does nothing when the source property is blank. Otherwise it stores the property value under
     * dstProp and the column's name under refProp, so the two entries are written together.
     */
    public static void copyColumnProperty(ColumnInfo col, ParamMap cl, String srcProperty, String dstProp, String refProp) throws QbException3 {
        String s = col.getProperty(srcProperty);
        if (!StringUtils2.isBlank(s)) {
            cl.put(dstProp, s);
            cl.put(refProp, col.getName()); //refers to source by name


        }
    }

    /**
     * Builds the native-name map and copies the property for each column in turn. Any exception
     * silently ends the loop, leaving the columns already processed in place.
     */
    public static void copyColumnProperties(ColumnInfoList cols, ParamMap cl, Hashtable colMap, String nativeNameProperty, String srcProperty, String dstProp, String refProp) {
        try {
            for (ColumnInfo columnInfo : cols.toArray()) {

                mapColumnName(nativeNameProperty, colMap, columnInfo);

                copyColumnProperty(columnInfo, cl, srcProperty, dstProp, refProp);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Records native name to column name, keyed by the lower-cased native name, only when the two
     * differ ignoring case. A missing or blank native name adds nothing.
     */
    public static void mapColumnName(String nativeNameProperty, Hashtable colMap, ColumnInfo col) {
        String colName = col.getName();
        if (!StringUtils2.isBlank(col.getProperty(nativeNameProperty))) {
            String nativeName = col.getProperty(nativeNameProperty);

            if (!StringUtils2.equalsIgnoreCase(nativeName, colName)) {
                colMap.put(nativeName.toLowerCase(), colName);
            }
        }
    }

    /**
     * Runs addColumnPair for every column in the list, in list order.
     */
    public static void addColumnPairs(ColumnInfoList cols, RequestContext3 context, String listExpansions, Vector<String[]> cl) throws QbException3 {
        for (ColumnInfo col : cols.toArray())
            addColumnPair(col, context, listExpansions, cl);
    }

    /**
     * Adds a [column name, alias] pair only when the column has a non-blank value for the property
     * named by listExpansions and the context has a non-blank alias for the column.
     */
    public static void addColumnPair(ColumnInfo col, RequestContext3 context, String listExpansions, Vector<String[]> cl)
            throws QbException3 {
        if (!StringUtils2.isBlank(col.getProperty(listExpansions))) {
            if (!StringUtils2.isBlank(context.getAlias(col.getName())))
                cl.add(new String[]{col.getName(), context.getAlias(col.getName())});
        }
    }


    /**
     * Handles a comparison with a column on one side and a parameter on the other, in either
     * order. The column always fills token and the parameter always fills pToken. Any other shape
     * leaves both tokens unchanged.
     */
    public static void buildComparisonTokens(BaseTask ao, ExpressionBuilder token, ExpressionBuilder pToken, ColumnInfoList table, String listDestinations) throws QbException3 {
        if (ao.getLeft() instanceof ColumnRef && ((ao.getRight() instanceof NamedValue) || (ao.getRight() instanceof NamedValue))) {
            populateColumnToken((ColumnRef) ao.getLeft(), token, table, null);
            populateParameterToken((NamedValue) ao.getRight(), pToken);
        } else if (ao.getRight() instanceof ColumnRef && ((ao.getLeft() instanceof NamedValue) || (ao.getLeft() instanceof NamedValue))) {
            populateColumnToken((ColumnRef) ao.getRight(), token, table, null);
            populateParameterToken((NamedValue) ao.getLeft(), pToken);
        }
    }

    /** Binds the parameters to the query with the preferred date formats (the name the procedure task calls it by). */
    public static void applyDateFormats(Query query, List<TypedParameter> parameters, String[] formats) throws Exception {
        bindParameters(query, parameters, formats);
    }

    /**
     * Kinds of expression token. populateColumnToken sets COLUMN, and populateParameterToken sets
     * STRING, NUMBER, BOOLEAN or NULL according to the value's type.
     */
    public static enum ExprType
    {
        STRING, 
        NUMBER, 
        BOOLEAN, 
        FORMULA, 
        COLUMN, 
        PSEUDOCOLUMN, 
        LIST, 
        NULL, 
        UNKNOWN;
    }
}
