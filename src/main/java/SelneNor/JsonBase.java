/*
 * Flattens JSON into ParamMap items, one item per matched row path. configure normalizes the row,
 * group and key paths to a /json/... form and builds a parser that calls back into onStartElement,
 * onValue and onEndElement. Those handlers keep three path builders in step through shared length
 * stacks. Scalar text collects in valueBuffer and, when an element closes, is filed under a mapped
 * or derived name in rootItem or groupItem. closeGroup moves finished rows into items, and
 * flushRows or collectItems then appends values gathered outside rows to every item. Call
 * configure (or a parse* method) before parseText, then finishDocument or collectItems; handler
 * exceptions are stored and rethrown by checkError.
 */
package SelneNor;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class JsonBase implements JsonEventHandler {
    /**
     * setFormat accepts only these two names; they choose whether a subtree captured through
     * valueNames is serialized by XmlWriter2 or by XPathBuilder.
     */
    public static String XML_FORMAT = "xml";
    public static String JSON_FORMAT = "json";

    /**
     * setArrayMode compares these case-insensitively; PUSH_EACH_ENTRY and any unknown name both
     * fall through to MODE_NONE.
     */
    public static String PUSH_EACH_ENTRY   = "pusheachentry";
    public static String PUSH_AS_DELIMITED = "pushasdelimited";
    public static String PUSH_WITH_INDEX   = "pushwithindex";


    /**
     * MODE_DELIMITED keeps array values joined in valueBuffer and adds them when the array closes;
     * MODE_INDEXED appends the separator and the array index to explicitly mapped names.
     */
    private static int MODE_NONE = 0;
    private static int MODE_DELIMITED = 1;
    private static int MODE_INDEXED = 2;

    protected String encoding = "utf-8";

    private int arrayMode = MODE_NONE;

    // key is JSON path, value is key to use in output item.
    protected Hashtable pathKeys;

    /**
     * Key paths (with [i] for array positions, final [0] dropped) mapped to item names;
     * onEndElement consults this only when pathKeys has no entry for the concrete path.
     */
    protected Hashtable elementKeys = new Hashtable();

    // Collect values for later inclusion into rows.
    protected Hashtable<String, Vector<String>> collectedValues = new Hashtable();


    // Paths that define repeating rows.
    protected Hashtable<String, String> includedPaths = new Hashtable<String, String>();

    // Define a group path.
    protected Hashtable<String, String> groupPaths = new Hashtable<String, String>();

    protected Hashtable<String, String> wildcardPaths = new Hashtable<String, String>();

    // key is JSON path, value is the name to use in the item.
    Hashtable groupNames = new Hashtable();

    /**
     * Joins successive values in valueBuffer and in the pending tables, e.g. values a then b give
     * a,b with the default.
     */
    private String delimiter = ",";
    /**
     * Paths whose whole subtree is serialized as one value; normalized without the final [0].
     * captureDepth can add entries while parsing.
     */
    private Hashtable valueNames = new Hashtable();
    private String format = JSON_FORMAT;
    private boolean prettyPrint = true;
    private boolean debug = false;
    /**
     * When true, row values with no explicit mapping are named after their path in the row through
     * currentKey.
     */
    public boolean collapseSingles  = true;
    /**
     * When true, array indexes are pushed onto the path builders and popped again on close, so
     * values get index-bearing paths.
     */
    protected boolean unwrapArrays = true;
    /**
     * Replaces '/' and, unless keepBrackets, '[' when currentKey turns a path into a key name.
     */
    private char pathSeparator = '_';

    /**
     * addValue prefixes keys with this and a colon, but only when the key has no colon yet.
     */
    protected String namespacePrefix = null;

    /**
     * When true, currentKey drops leading [n] segments (and a following slash) from a row-relative
     * key.
     */
    private boolean stripBrackets = false;
    /**
     * When true, an object inside an array that closes without named children is recorded as a
     * null value under its key.
     */
    private boolean emitEmptyObjects = false;
    /**
     * When true, addValue calls padItem first so a field skipped by earlier array elements gets
     * empty placeholders.
     */
    private boolean padMissingFields = false;
    /**
     * When true, each key first seen when an array opens is recorded in arrayFlags with whether it
     * was inside a row.
     */
    private boolean trackArrayFlags = false;
    /**
     * When true, every added value also adds its item name under json:repeatElementOrder, keeping
     * the order in which names appeared.
     */
    private boolean emitElementOrder = true;
    private boolean emitRepeatElementName = false;
    /**
     * -1 disables it; otherwise a path reached when pathDepth equals captureDepth + 1 is added to
     * valueNames and captured whole.
     */
    private int captureDepth = -1;
    /**
     * -1 disables it; otherwise array elements whose index is at or above the limit are skipped
     * through rowDepth.
     */
    private int arrayIndexLimit = -1;
    /**
     * Only acts together with debug mode, where it sorts the first item's names and the collected
     * and pending tables before they are merged.
     */
    private boolean mergeDuplicates = true;
    /**
     * Positive values make closeGroup flush whenever items reaches this count, and the root close
     * flush the rest; flushRows then clears items.
     */
    private int batchSize = -1;

    /**
     * When true, currentKey keeps '[' and ']' instead of turning them into the separator and
     * dropping the closing bracket.
     */
    private boolean keepBrackets = false;

    // Keep track of all items created.
    protected ArrayList<ParamMap> items = new ArrayList<ParamMap>();
    /**
     * Group items finished by closeGroup; at the next row close each one becomes its own output
     * item combined with the row's values.
     */
    protected ArrayList<ParamMap> pendingItems = new ArrayList<ParamMap>();

    /**
     * Receives values outside nested groups; closeGroup replaces it with a new item after each
     * row.
     */
    protected ParamMap rootItem;
    /**
     * Receives values while inNestedGroup is set; replaced each time a group closes with values.
     */
    protected ParamMap groupItem;

    /**
     * Text of the value being read; addValue clears it, so callers read it before adding.
     */
    protected StringBuffer valueBuffer = new StringBuffer();
    protected boolean valueIsNull = true;

    /**
     * currentPath holds concrete indexes such as /json/a[2]/b, currentKeyPath uses [i] or no index
     * for array positions, and currentNamePath may be replaced by a wildcard prefix.
     */
    protected StringBuilder currentPath = new StringBuilder(1024);
    protected StringBuilder currentKeyPath = new StringBuilder(1024);
    protected StringBuilder currentNamePath = new StringBuilder(1024);

    /**
     * Each entry is a builder's length before a push; popPath pops all three stacks together, so
     * every push must add an entry to each of them.
     */
    protected Vector<Integer> pathLengths = new Vector<Integer>();
    protected Vector<Integer> keyPathLengths = new Vector<Integer>();
    protected Vector<Integer> namePathLengths = new Vector<Integer>();

    /**
     * Filled by setGroupNames with normalized paths whose original form contained [0]; these group
     * names are then not matched by full key path.
     */
    private Hashtable arrayPathMap = new Hashtable();
    /**
     * currentPath as it stood after the last push or pop; used as the first lookup into
     * groupNames.
     */
    private String lastPath = "";

    /**
     * Key path at which the current row started; closing an element at this key path ends the row
     * in closeGroup.
     */
    protected String rowStartPath;
    protected String groupPath;
    /**
     * The wildcard path that started the current row, if any; such a row's own element is not
     * added as an item.
     */
    protected String matchedWildcard;
    protected boolean inRows = false;
    protected boolean inNestedGroup = false;
    Hashtable<String, StringBuilder> pendingValues = new Hashtable<String, StringBuilder>();
    Hashtable<String, StringBuilder> pendingRowValues = new Hashtable<String, StringBuilder>();
    Hashtable<String, StringBuilder> pendingGroupValues = new Hashtable<String, StringBuilder>();
    /**
     * True while a valueNames subtree is being serialized; recordStartDepth is the parser depth
     * from which writeRecord builds element paths.
     */
    private boolean writingRecord = false;
    private int recordStartDepth = 0;



    private XmlWriter2 xmlWriter;
    private XPathBuilder jsonWriter;
    /**
     * State of the previous end event, used to recognize a repeated close of the same element at
     * the same depth.
     */
    private String lastElementName = "~";
    private String lastEventName = "~";
    private int lastDepth = -1;
    /**
     * Index at the depth of the last ']' event, or -1 after any other close; writeRecord tests it.
     */
    private int lastClosingIndex = -1;
    /**
     * 1 by default, 0 with setZeroBasedRows(true); array elements below this index do not get [n]
     * appended to currentPath.
     */
    private int minRowIndex = 1;
    private Hashtable<String, Boolean> arrayFlags = new Hashtable<String, Boolean>();
    /**
     * Nesting depth below the row start; reset to -1 whenever a close happens outside rows.
     */
    private int pathDepth = -1;
    private String repeatElementName = "";
    /**
     * Parser depth of the array whose indexes arrayIndexLimit restricts, or -1 when none is
     * active.
     */
    private int rowDepth = -1;


    protected RequestContext3 context;
    JsonParser parser;
    protected ItemListener itemListener;
    /**
     * First exception caught in a handler; every later event returns at once and checkError
     * rethrows it.
     */
    protected Exception error;

    /**
     * Reused buffers: indexSuffix for trimming index suffixes from derived names, rowPathBuilder
     * for record element paths.
     */
    StringBuilder indexSuffix = new StringBuilder();
    StringBuilder rowPathBuilder = new StringBuilder();

    /**
     * The context is required because both working items and every later item come from it; a null
     * context throws before any field is set.
     */
    public JsonBase(RequestContext3 requestContext) throws QbException3 {
        super();
        if (requestContext == null) {
            throw new QbException3("JsonBase", "The context must be specified for JsonBase to create items.");
        }
        this.context = requestContext;
        rootItem = requestContext.createItem();
        groupItem = requestContext.createItem();
        if (isDebug()) {
            setDebug(true);
        }
    }

    /**
     * Treats the whole document as a single row at /json, with no key mappings.
     */
    public void parseJson(String json) throws QbException3 {
        parseWithMap(json, null, "/json", true);
    }

    public void parseAtPath(String json, String objectPath) throws QbException3 {
        parseWithMap(json, null, objectPath, true);
    }

    /**
     * Wraps the single object path in a list; an empty path here is passed on, unlike
     * configureWithPath which leaves it out.
     */
    public void parseWithMap(String json, Hashtable pathKeyMap, String objectPath, boolean collapseSingles) throws QbException3 {
        ArrayList<String> rowPaths = new ArrayList<String>();
        rowPaths.add(objectPath);
        parseWithPaths(json, pathKeyMap, rowPaths, collapseSingles);
    }

    /**
     * Runs the three phases in the required order: configure builds the parser, parseText feeds
     * it, finishDocument emits the items.
     */
    public void parseWithPaths(String json, Hashtable pathKeyMap, ArrayList<String> rowPaths, boolean collapseSingles) throws QbException3 {
        configure(pathKeyMap, rowPaths, collapseSingles);
        parseText(json);
        finishDocument();
    }


    /**
     * An empty rowPath yields an empty list, which makes configure fall back to the /json row.
     */
    public void configureWithPath(Hashtable pathKeyMap, String rowPath, boolean collapseSingles) throws QbException3 {
        ArrayList<String> rowPaths = new ArrayList<String>();
        if (rowPath.length() > 0) {
            rowPaths.add(rowPath);
        }
        configure(pathKeyMap, rowPaths, collapseSingles);
    }


    /*
     * Set configuration options.
     */
    public void configure(Hashtable pathKeyMap, ArrayList<String> rowPaths, boolean collapseSingles) throws QbException3 {
        // Each call builds a new parser that reports its events back to this object's handlers.
        parser = new JsonParser(this);
        parser.setValidate(false);
        parser.config("CacheContent=False");
        parser.config("TrackNameStackIndexes=True");
        parser.config("FireEndElementBeforeStackUpdate=True");
        this.collapseSingles = collapseSingles;
        // Key paths keep a final [0], so "b[0]" normalizes to /json/b[0] and matches the
        // path-plus-index lookup in onEndElement; without that flag it would become /json/b.
        pathKeys = normalizeKeyMap(pathKeyMap, true, null);
        // No row paths means the whole document is one row at /json.
        if (rowPaths.size() == 0) {
            includedPaths.put("/json", "/json");
        }
        else {
            Hashtable rowPathsHash = new Hashtable();
            for (String rowPath: rowPaths) {
                String xpath = normalizeKey(rowPath);
                if (xpath.endsWith("/*")) {
                    wildcardPaths.put(xpath, xpath);
                }
                else {
                    rowPathsHash.put(xpath, xpath);
                }
            }
            // The row table is replaced rather than merged, so rows from an earlier configure call
            // are dropped.
            includedPaths = rowPathsHash;
        }

        parser.config("FireEventsOnBrackets=True");

    }

    /**
     * Handler exceptions are stored rather than thrown, so checkError runs first and stops feeding
     * input once a failure is recorded.
     */
    public void parseText(String json) throws QbException3 {
        checkError();
        parser.input(json);
        parser.flush();
    }

    /**
     * The root item is kept only if it holds values; flushRows then merges the collected values
     * and emits every item.
     */
    public void finishDocument() throws QbException3 {
        checkError();
        if (ItemUtils.hasValues(rootItem, debug)) {
            items.add(rootItem);
        }
        flushRows();
    }

    public void setDebug(boolean debug) {
        this.rootItem.setDebug(debug);
        this.groupItem.setDebug(debug);
        this.debug = debug;
    }

    public boolean isDebug() {
        return this.debug;
    }

    public void setMergeDuplicates(boolean merge) {
        this.mergeDuplicates = merge;
    }
    public void setUnwrapArrays(boolean unwrap) {
        unwrapArrays = unwrap;
    }

    /*
     * A string that will be prepended to each key name.
     */
    public void setNamespacePrefix(String namespacePrefix) {
        this.namespacePrefix = namespacePrefix;
    }

    /*
     * Set to true to include brackets around array index values.
     */
    public void setKeepBrackets(boolean keepBrackets) {
        this.keepBrackets = keepBrackets;
    }

    /**
     * Matching ignores case; any name other than the delimited or indexed one selects MODE_NONE.
     */
    public void setArrayMode(String arrayMode) {
        if (arrayMode.toLowerCase().equals(PUSH_AS_DELIMITED)) {
            this.arrayMode = MODE_DELIMITED;
        }
        else {
            if  (arrayMode.toLowerCase().equals(PUSH_WITH_INDEX)) {
                this.arrayMode = MODE_INDEXED;
            }
            else {
                this.arrayMode = MODE_NONE;
            }
        }
    }

    public void setArrayIndexLimit(int maxIndex) {
        this.arrayIndexLimit = maxIndex;
    }

    /**
     * Adds one group path beside those already set; setGroupPaths instead replaces the whole
     * table.
     */
    public void addGroupPath(String path) {
        String xpath = normalizeKey(path);
        groupPaths.put(xpath, xpath);
    }

    public void setGroupPaths(ArrayList<String> paths) {
        Hashtable groupPathsHash = new Hashtable();
        for (String groupPath: paths) {
            String xpath = normalizeKey(groupPath);
            groupPathsHash.put(xpath, xpath);
        }
        groupPaths = groupPathsHash;
    }

    /**
     * Final [0] indexes are removed, so element keys match key paths, which never carry that
     * suffix.
     */
    public void setElementKeys(Hashtable elementKeyMap) {
        elementKeys = normalizeKeys(elementKeyMap);
    }

    /*
     * Convert a JSON key elem.xxx to /json/elem/xxx.
     */
    public String normalizeKey(String key) {
        return normalizePath(key, false);
    }

    /**
     * Turns a dotted or $-rooted path into the /json slash form. Example: a.b[2].c gives
     * /json/a/b[2]/c. Numeric or i brackets stay as indexes; other bracket text is appended bare,
     * so a[x] becomes ax.
     */
    public String normalizePath(String path, boolean leaveFinalIndex) {
        if (path.length() <= 0) {
            return "";
        }
        // convert JsonPath to XPath.
        try {
            // A failure to convert a $ path is ignored and the text is parsed as given.
            path = jsonPathToXPath(path, true);
        }
        catch (Exception ex) {}
        StringBuilder xpath = new StringBuilder();
        StringBuilder brackets = new StringBuilder();
        boolean inBrackets = false;
        for (int i = 0; i < path.length(); i++) {
            // Bracket content is gathered until ']' and only then decided on, since it can be an
            // index or a name.
            if (path.charAt(i) == '[') {
                inBrackets = true;
                brackets.setLength(0);
            }
            else {
                if (path.charAt(i) == ']') {
                    inBrackets = false;
                    if (StringUtils2.isNumber(brackets.toString()) || brackets.toString().toLowerCase().equals("i")) {
                        xpath.append("[").append(brackets.toString()).append("]");
                    }
                    else {
                        xpath.append(brackets.toString());
                    }
                    brackets.setLength(0);
                }
                else if (inBrackets) {
                    brackets.append(path.charAt(i));
                }
                else {
                    // Backslash and dot both separate elements, and a second slash in a row is
                    // dropped, so a//b and a.b both give a/b.
                    if (path.charAt(i) == '\\' || path.charAt(i) == '.') {
                        // A \ or . separates path elements.
                        xpath.append("/");
                    }
                    else if (i > 0 && path.charAt(i) == '/' && path.charAt(i - 1) == '/') {
                        // Skip second of two / in a row.
                    }
                    else {
                        xpath.append(path.charAt(i));
                    }
                }
            }
        }

        String p = xpath.toString();
        // Relative paths get the /json root, e.g. a/b becomes /json/a/b; the prefix test ignores
        // case, so /JSON/a is left as it is.
        if (!p.startsWith("/")) {
            // Default to /json context.
            p = "/" + p;
        }
        if (!p.toLowerCase().startsWith("/json")) {
            p = "/json" + p;
        }
        // A trailing slash is removed so lookups compare equal to builder contents, which never
        // end in '/'.
        if (p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }

        // Remove the extra index suffix in the path name or a leaf name.
        int i = 0;
        // Drops [0] suffixes unless they belong to the path. Example: /json/a[0]/b becomes
        // /json/a/b, but in /json/a[0][1] the [0] is followed by '[' and stays. When no [0] is
        // found, p is left untouched.
        int end = p.indexOf("[0]");
        xpath.setLength(0);
        while (end > 0) {
            xpath.append(p.substring(i, end));
            // A [0] is kept when it ends the path and leaveFinalIndex is set, when another index
            // follows it, or when an index comes right before it.
            if ((leaveFinalIndex && p.length() == end + 3) || 
                (end + 4 < p.length() && (p.charAt(end + 3) == '[' || p.charAt(end + 4) == '[')) ||
                (end >= 2 && (p.charAt(end - 1) == ']' || p.charAt(end - 2) == ']')))   {
                    // [0] is part of the XPath and not part of a suffix.
                    // End index of [0] is last char in the path.
                    xpath.append("[0]"); 
                }
             // Copying resumes after the three characters of the dropped or kept [0]; the tail is
             // added once no further [0] exists.
             i = end + 3;
             end = p.indexOf("[0]", i);
             if (end < 0) {
                xpath.append(p.substring(i));
             }
        }
        if (xpath.length() > 0) {
            p = xpath.toString();
        }
        xpath.setLength(0);

        // Convert Company[0][0]/Name to Company[0]/[0]/Name
        int imarker = p.lastIndexOf('/');
        // p always starts with '/', so imarker is at least 0. Only indexes before the last element
        // are split, so in /json/a[1][2] the final segment keeps [1][2].
        xpath.append(p.substring(0, imarker).replace("][", "]/["));
        xpath.append(p.substring(imarker));
        return xpath.toString();
    }

    public Hashtable normalizeKeys(Hashtable pathHashtable) {
        return normalizeKeyMap(pathHashtable, false, null);
    }

    /**
     * Null input gives an empty table. Values are cast to String. If two paths normalize to the
     * same key, the one enumerated later wins. Original paths containing [0] after the first
     * character are recorded in indexedPathsMap.
     */
    public Hashtable normalizeKeyMap(Hashtable pathHashtable, boolean leaveFinalIndex, Hashtable indexedPathsMap) {
        Hashtable normalizedKeys = new Hashtable();
        if (pathHashtable == null) {
            return normalizedKeys;
        }
        Enumeration<String> ele = pathHashtable.keys();
        while (ele.hasMoreElements()) {
            String path = ele.nextElement();
            String keyName = (String)pathHashtable.get(path);
            String normPath = normalizePath(path, leaveFinalIndex);
            normalizedKeys.put(normPath, keyName);
            if (indexedPathsMap != null && path.indexOf("[0]") > 0) {
                indexedPathsMap.put(normPath, path);
            }
        }
        return normalizedKeys;
    }

    public void setEncoding(String value) {
        this.encoding = value;
    }

    public void setItemListener(ItemListener listener) {
        itemListener = listener;
    }


    public void setBatchSize(int size) {
        this.batchSize = size;
    }

    public void setCaptureDepth(int depth) {
        this.captureDepth = depth;
    }

    public void setValueNames(Hashtable valueNameArray) {
        valueNames = normalizeKeys(valueNameArray);
    }


    /**
     * Passing arrayPathMap records which group paths had an explicit [0], so onEndElement matches
     * those only through lastPath.
     */
    public void setGroupNames(Hashtable groupNames) {
        this.groupNames = normalizeKeyMap(groupNames, false, this.arrayPathMap);
    }

    /**
     * Unknown formats are ignored and the previous format stays in force.
     */
    public void setFormat(String format) {
        String lcFormat = format.toLowerCase();
        if (lcFormat.equals(JSON_FORMAT) || lcFormat.equals(XML_FORMAT)) {
            this.format = lcFormat.toLowerCase();
        }
    }

    public void setPrettyPrintEnabled(boolean enabled) {
        this.prettyPrint = enabled;
    }

    public void setDelimiter(String delimiter) {
        this.delimiter = delimiter;
    }

    public void setPathSeparator(char seperator) {
        this.pathSeparator = seperator;
    }

    public void setStripBrackets(boolean stripBrackets) {
        this.stripBrackets = stripBrackets;
    }

    public void setEmitRepeatElementName(boolean emitElementName) {
        this.emitRepeatElementName = emitElementName;
    }

    public void setEmitElementOrder(boolean emitElementOrder) {
        this.emitElementOrder = emitElementOrder;
    }

    public void setEmitEmptyObjects(boolean emitEmptyObjects) {
        this.emitEmptyObjects = emitEmptyObjects;
    }

    public void setPadMissingFields(boolean padMissingFields) {
        this.padMissingFields = padMissingFields;
    }

    /**
     * Selects whether the first array element counts as a row index and gets [0] in currentPath.
     */
    public void setZeroBasedRows(boolean zeroBasedRows) {
        if (zeroBasedRows) {
            this.minRowIndex = 0;
        }
        else {
            this.minRowIndex = 1;
        }
    }

    public void setTrackArrayFlags(boolean trackArrayFlags) {
        this.trackArrayFlags = trackArrayFlags;
    }

    /**
     * A QbException3 is rethrown unchanged; any other stored exception is wrapped with its
     * message.
     */
    private void checkError() throws QbException3 {
        if (error != null) {
            if (error instanceof QbException3) {
                throw (QbException3)error;
            }
            else {
                throw new QbException3("JSON parsing error.", StringUtils2.getMessage(error));
            }
        }
    }

    /**
     * With a listener and a positive batch size, values are added to items in place and handed
     * over in one onItems call. Otherwise each item is copied into the context's output item,
     * given the collected and pending values, and fired through the context or onItem. In batch
     * mode items is cleared so no item is emitted twice.
     */
    private void flushRows() throws QbException3 {
        int listenerCount = itemListener != null && batchSize > 0 ? 1 : 0;

        if (mergeDuplicates && isDebug()) {
            if (items.size() > 0) {
                StringUtils2.sort(items.get(0).getNames());
            }
            collectedValues = ItemUtils.sortLists(collectedValues);
            pendingValues = ItemUtils.sortBuilders(pendingValues);
        }
        for (int i = 0; i < items.size(); i++) {
            // This local output item shadows the groupItem field; only the context's item is
            // touched here.
            ParamMap groupItem = context.getOutputItem();
            if (listenerCount == 0) {
                if (isDebug()) {
                    groupItem.setDebug(true);
                }
                // The output item is cleared and refilled for each stored item, because one
                // context item is reused for every row.
                groupItem.clear("*");
                groupItem.copyFrom(items.get(i));
            }
            // Go through the collected values and add them to the item.
            Enumeration<String> ele = collectedValues.keys();
            while (ele.hasMoreElements()) {
                String columnName = ele.nextElement();
                Vector<String> values = collectedValues.get(columnName);
                for (String value: values) {
                    if (listenerCount != 0) {
                        items.get(i).add(columnName, value);
                    }
                    else {
                        groupItem.add(columnName, value);
                    }
                }
            }

            // Each pending name adds one joined string, e.g. tags a and b give a single value a,b.
            Enumeration<String> pendingEle = pendingValues.keys();
            while(pendingEle.hasMoreElements()) {
                String columnName = pendingEle.nextElement();
                if (listenerCount != 0) {
                    items.get(i).add(columnName, pendingValues.get(columnName).toString());
                }
                else {
                    groupItem.add(columnName, pendingValues.get(columnName).toString());
                }
            }
            if (itemListener == null) {
                context.fireItem();
            }
            else if (listenerCount == 0) {
                itemListener.onItem(context);
            }
        }
        if (listenerCount != 0) {
            itemListener.onItems(items);
        }
        if (batchSize > 0) {
            items.clear();
        }
    }

    /**
     * Performs the same merge as flushRows but returns the list instead of firing it; the root
     * item is added only if it has values.
     */
    public ArrayList<ParamMap> collectItems() throws QbException3 {
        checkError();
        if (ItemUtils.hasValues(rootItem, isDebug())) {
            items.add(rootItem);
        }

        if (mergeDuplicates && isDebug() && items.size() > 0) {
            StringUtils2.sort(items.get(0).getNames());
            collectedValues = ItemUtils.sortLists(collectedValues);
            pendingValues = ItemUtils.sortBuilders(pendingValues);
        }
        for (int i = 0; i < items.size(); i++) {
            Enumeration<String> ele = this.collectedValues.keys();
            while (ele.hasMoreElements()) {
                String columnName = ele.nextElement();
                Vector<String> values = collectedValues.get(columnName);
                for (String value: values) {
                    items.get(i).add(columnName, value);
                }
            }
            Enumeration<String> ele2 = this.pendingValues.keys();
            while(ele2.hasMoreElements()) {
                String columnName = ele2.nextElement();
                items.get(i).add(columnName, pendingValues.get(columnName).toString());
            }
        }
        return items;
    }

    /**
     * Returns the items without the collected or pending values merged in.
     */
    public ArrayList<ParamMap> getItems() throws QbException3 {
        return items;
    }


    public Hashtable<String, Boolean> getArrayFlags() throws QbException3 {
        return arrayFlags;
    }

    /**
     * Builds an item name from the current position. In a row, the part of currentPath after the
     * row's parent is taken and its first element (the row name) dropped. Example: row /json/items
     * with currentPath /json/items[2]/price/amount gives price/amount, then price_amount. Outside
     * rows and groups the key is the separator alone.
     */
    private String currentKey() {
        String keyString = "/";
        if (inNestedGroup) {
            if (groupPath.length() <= currentKeyPath.length()) {
                keyString = currentKeyPath.substring(rowStartPath.length() + 1);
            }
        }
        else if (inRows) {
            String currentPathString = currentPath.toString();
            int lastRowSlash = rowStartPath.lastIndexOf('/');
            int lastCurrentSlash = currentPathString.lastIndexOf('/');
            // A path ending at or above the row element yields no row-relative part, and the key
            // stays "/".
            if (lastCurrentSlash > lastRowSlash && lastCurrentSlash != currentPathString.length() - 1) { // not the last child node in the row.
                keyString = currentPathString.substring(lastRowSlash + 1);
                // Remove the first element name since it will be the row name.
                int firstSlash = keyString.indexOf('/');
                keyString = keyString.substring(firstSlash + 1);
                if (stripBrackets) {
                    while (keyString.indexOf('[') == 0 && keyString.indexOf(']') > 0) {
                        // Strip off the brackets plus a following slash.
                        keyString = keyString.substring(keyString.indexOf(']') + 1);
                        if (keyString.indexOf('/') == 0) {
                            keyString = keyString.substring(1);
                        }
                    }
                }
            }
        }


        char[] keyChars = new char[keyString.length()];
        int keyIndex = 0;
        char c;
        for (int i = 0; i < keyString.length(); i++) {
            c = keyString.charAt(i);
            // A slash directly after an emitted backslash is kept as a literal character and not
            // turned into the separator.
            if ((c == '/' && (keyIndex == 0 || keyChars[keyIndex - 1] != '\\')) || 
                ((c == '[') && !keepBrackets)) {
                keyChars[keyIndex] = pathSeparator;
                keyIndex++;
            }
            else if (c == ']' && !keepBrackets) {
                // Drop the closing bracket.
            }
            else {
                keyChars[keyIndex] = c;
                keyIndex++;
            }
        }
        
        return new String(keyChars, 0, keyIndex);
    }

    /**
     * Removes one pair of surrounding double quotes, e.g. "abc" becomes abc; other text is
     * returned unchanged.
     */
    public String unquote(String value) {
        if (value.charAt(0) == '"' && value.charAt(value.length() - 1) == '"') {
            return value.substring(1, value.length() - 1);
        }
        return value;
    }

    /**
     * Receives the raw token. Outside a record, or when writing XML, it is JSON-unescaped and
     * unquoted, and the literal null leaves no text but sets valueIsNull. For a JSON record the
     * raw token is kept so XPathBuilder sees its quotes. A value already in the buffer is joined
     * with the delimiter: 1 then 2 gives 1,2, and 1 then null gives 1,.
     */
    @Override
    public void onValue(String value) {
        // Called when one of the simple types (string, number, boolean, null) appears.
        if (error != null) {
            // Fail fast.
            return;
        }
        try {
            String outValue = "";
            if (!writingRecord || format.equals(XML_FORMAT)) {
                String cleanedValue = value;
                if (!cleanedValue.equals("null")) {
                    outValue = unquote(StringUtils2.unescapeJson(cleanedValue));
                    valueIsNull = false;
                }
                else {
                    // Null value so no character data is written.
                    outValue = null;
                    valueIsNull = true;
                }
            }
            else if (format.equals(JSON_FORMAT)) {
                outValue = value;
            }
            if (valueBuffer.length() > 0) {
                valueBuffer.append(this.delimiter);
            }
            if (outValue != null) {
                valueBuffer.append(outValue);
            }
        }
        catch (Exception ex) {
            error = ex;
        }
    }

    /**
     * event is "{", "[" or an element name. Three cases: an element directly inside an array
     * pushes its index, a container opened elsewhere only updates depth bookkeeping, and a named
     * element pushes /name onto all three paths. After that it checks for row, group and record
     * starts and flushes any value still buffered.
     */
    @Override
    public void onStartElement(String event) {
        // Called when an array or object is opened, or when any other event or value starts.
        if (error != null) {
            // Fail fast.
            return;
        }
        try {
            String otherPath = "";
            int currentDepth = parser.getDepth() - 1;
            // The element sits in an array when the parser's name one level up is "[";
            // currentIndex is that array's position.
            if (isInArray(currentDepth)) {
                // The object is the element in the array.
                int currentIndex = parser.getIndex(currentDepth - 1);
                if (unwrapArrays) {
                    // An array inside an array appends [n] to currentPath and [i] to the key and
                    // name paths, preceded by '/' when the grandparent is also an array, e.g.
                    // /json/m becomes /json/m[1] and /json/m[i].
                    if (event.equals("[")) {
                        pathLengths.add(currentPath.length());
                        keyPathLengths.add(currentKeyPath.length());
                        namePathLengths.add(currentNamePath.length());
                        if (isInNestedArray(currentDepth)) {
                            currentPath.append("/");
                            currentKeyPath.append("/");
                            currentNamePath.append("/");
                        }
                        currentPath.append("[").append(currentIndex).append("]");
                        currentKeyPath.append("[i]");
                        currentNamePath.append("[i]");
                    }
                    else if (isInNestedArray(currentDepth)) {
                        pathLengths.add(currentPath.length());
                        currentPath.append("/").append("[").append(currentIndex).append("]");
                        keyPathLengths.add(currentKeyPath.length());
                        currentKeyPath.append("/[i]");
                        namePathLengths.add(currentNamePath.length());
                        currentNamePath.append("/[i]");

                    }
                    else {
                        // A plain array element gets [n] only from minRowIndex on, so by default
                        // the first element keeps the bare path and later ones read /json/a[1],
                        // /json/a[2]. Only currentPath grows, but all three stacks are pushed so
                        // popPath stays balanced.
                        if (currentIndex >= minRowIndex && !currentPath.toString().equals(rowStartPath)) {
                            pathLengths.add(currentPath.length());
                            if (!currentPath.toString().equals(groupPath)) {
                                currentPath.append("[").append(currentIndex).append("]");
                            }
                            keyPathLengths.add(currentKeyPath.length());
                            namePathLengths.add(currentNamePath.length());
                        }
                    }
                }
                // Inside a row, each nested array adds one level to pathDepth.
                if (this.inRows && event.equals("[")) {
                    pathDepth++;
                }
                // With an index limit, rowDepth points at the enclosing array; when this is an
                // array still within the limit, the limit moves down to it.
                if (arrayIndexLimit >= 0 && !currentKeyPath.toString().equals(rowStartPath)) {
                    // Set this so that all objects under it are skipped.
                    rowDepth = currentDepth - 1;
                    if (parser.getIndex(rowDepth) < arrayIndexLimit && event.equals("[")) {
                        rowDepth = currentDepth;
                    }
                }
            }
            else if (event.equals("{") || event.equals("[")) {

                // An array opened outside an array takes over the index limit when none is active
                // or the limited array is still within its limit; the row start itself is exempt.
                if (event.equals("[")) {
                    if (arrayIndexLimit >= 0 && (rowDepth < 0 || parser.getIndex(rowDepth) < arrayIndexLimit) && !currentKeyPath.toString().equals(rowStartPath)) {
                        rowDepth = currentDepth;
                    }
                    if (trackArrayFlags) {
                        // Track that the value is an array for later lookup.
                        String key = currentKey();
                        // Only the first sighting of a key is recorded, and the root key (the
                        // separator alone) is skipped.
                        if (!arrayFlags.containsKey(key) && !(key.length() == 1 && key.charAt(0) == pathSeparator)) {
                            arrayFlags.put(key, this.inRows);
                        }
                    }
                }

                // Containers opened at or below the row start deepen pathDepth.
                if (inRows && currentKeyPath.length() >= rowStartPath.length()) {
                    this.pathDepth++;
                }
            }
            else {
                // Elements get added to paths during the [ or {.
                // This is used for non-array element names.
                otherPath = currentPath + "/*";
                pathLengths.add(currentPath.length());
                currentPath.append("/").append(event);
                keyPathLengths.add(currentKeyPath.length());
                currentKeyPath.append("/").append(event);
                namePathLengths.add(currentNamePath.length());
                currentNamePath.append("/").append(event);
                lastPath = currentPath.toString();
            }
            // Row detection runs only outside rows, so a row path nested inside another row does
            // not start a new row.
            if (!inRows) {
                if (this.wildcardPaths.containsKey(otherPath)) {
                    // Use the prefix for the row.
                    matchedWildcard = otherPath;
                    currentNamePath.setLength(0);
                    namePathLengths.clear();
                    namePathLengths.addAll(pathLengths);
                    namePathLengths.add(currentPath.length());
                    currentNamePath.append(otherPath);
                    rowStartPath = currentKeyPath.toString();
                    inRows = true;


                    repeatElementName = event;
                    pathDepth = 0;
                }
                else if (includedPaths.containsKey(currentPath.toString()) || includedPaths.containsKey(currentKeyPath.toString())) {
                    inRows = true;
                    repeatElementName = event;
                    pathDepth = 0;

                    rowStartPath = currentKeyPath.toString();
                    // Use the key path as the current path from here on.
                    currentPath.setLength(0);
                    currentPath.append(currentKeyPath);
                    pathLengths.clear();
                    pathLengths.addAll(keyPathLengths);
                }
            }
            // contains tests the table's values, which equal its keys, so this matches when the
            // key path is a group path.
            if (groupPaths.contains(currentKeyPath.toString())) {
                inNestedGroup = true;
                groupPath = currentKeyPath.toString();
            }

            // A path first reached at the capture depth is recorded in valueNames under its
            // derived key, which makes the next check start a record for it.
            if (captureDepth >= 0 && pathDepth == captureDepth + 1 && !writingRecord && !valueNames.containsKey(currentKeyPath.toString())) {
                // Capture paths below the row at the specified level.
                valueNames.put(currentKeyPath.toString(), currentKey());
            }
            // Reaching a valueNames path inside a row starts serializing its subtree; the record
            // ends in writeRecord when the same path closes.
            if (!writingRecord && inRows && valueNames.size() > 0 && (valueNames.containsKey(currentKeyPath.toString()) || valueNames.containsKey(currentNamePath.toString()))) {
                // Write out the portion of the json object that matches the current path.
                writingRecord = true;
                recordStartDepth = currentDepth;
                if (pathDepth == captureDepth + 1) {
                    // Don't include the current tag as a valueName.
                    recordStartDepth -= 1;
                }

                // A new writer is made for each record, so each captured value holds only its own
                // subtree.
                if (format.equals(XML_FORMAT)) {
                    xmlWriter = new XmlWriter2();
                    xmlWriter.setIndent(false);
                    xmlWriter.setFragment(true);
                }
                else if (format.equals(JSON_FORMAT)) {
                    jsonWriter = new XPathBuilder();
                    jsonWriter.setAutoCreate(true);
                    jsonWriter.setPrettyPrint(prettyPrint);

                }
            }

            // A value still in the buffer when a container opens is added first; if currentPath
            // ends in an index, the last separator part is dropped, e.g. list_2 becomes list.
            if (valueBuffer.length() > 0 && (event.equals("{") || event.equals("["))) {
                // A value is pending before this array or object opens, so write it out.
                String key = currentKey();

                if (unwrapArrays && currentPath.charAt(currentPath.length() - 1) == ']') {
                    // Drop the array index from the key.
                    key = key.substring(0, key.lastIndexOf(pathSeparator));
                }
                addValue(key, valueBuffer.toString());

            }

            // Preparation for a new event.
            valueIsNull = true;

        }
        catch (Exception ex) {
            error = ex;
        }
    }

    /**
     * Handles the close of a value, a named element, an array or an object. Named and array-value
     * closes pick an item name by a fixed lookup order and add or defer the value. Container
     * closes handle empty objects, delimited arrays, record ends and row or group ends. Every path
     * ends by recording the last element name, depth and event for the repeat checks.
     */
    @Override
    public void onEndElement(String event) {
        // Called when a value, an array or an object ends.
        if (error != null) {
            // Fail fast.
            return;
        }

        int currentDepth = parser.getDepth() - 1;
        boolean skipCurrentPath = false;

        // While the limited array's current index is at or above arrayIndexLimit, values are
        // discarded; the limit is released when that array itself closes.
        if (rowDepth >= 0) {
            // Skip values in array elements past the index limit.
            if (parser.getIndex(rowDepth) >= arrayIndexLimit) {
                skipCurrentPath = true;
                valueBuffer.setLength(0);
                valueIsNull = true;
            }

            if (event.equals("]") && currentDepth == rowDepth) {
                rowDepth = -1;
            }
        }

        // Covers named elements and array values (empty event) but not bracket closes or the root
        // json element.
        if (!event.equals("]") && !event.equals("}") && !event.equals("json")) {
            String key = event;
            // An empty event is a scalar inside an array; its key comes from the parser's name
            // stack, and "[" there marks inArray.
            if (StringUtils2.isEmpty(key)) {
                key = parser.getName(currentDepth);
            }
            boolean inArray = false;
            if (StringUtils2.isEmpty(event) && key.equals("[")) {
                inArray = true;
            }
            String path = currentPath.toString();
            String keyPath = currentKeyPath.toString();

            // A skipped element still pops its path and updates the last-close state, so later
            // repeat checks and path depths stay right.
            if (skipCurrentPath) {
                if (!inArray) {
                    popPath();
                    lastElementName = key;
                    lastDepth = currentDepth;
                }
                else {
                    lastElementName = currentDepth > 0 ? parser.getName(currentDepth - 1) : "";
                    lastDepth = currentDepth - 1;
                }
                lastEventName = event;
                return;
            }

            try {
                String itemName = null;
                // Lookups go in order: pathKeys by concrete path, elementKeys by key path,
                // groupNames, pathKeys with an index suffix, group pathKeys, wildcard name path,
                // then a derived name. The first match wins.
                if (pathKeys.containsKey(path)) {
                    // In delimited mode array values are not taken here one by one; the joined
                    // buffer is added when the array closes.
                    if (arrayMode != MODE_DELIMITED || !StringUtils2.isEmpty(event)) {
                        itemName = (String)pathKeys.get(path);
                        // Outside rows a mapped value is stored in collectedValues and itemName
                        // cleared, so it is added to every item at flush time and not to the
                        // current item.
                        if (!inRows) {
                            // Collect for later inclusion in the objects found.
                            if (!collectedValues.containsKey(itemName)) {
                                collectedValues.put(itemName, new Vector<String>());
                            }
                            else {
                                // Each array element is a new data row so keep track.
                                if (inArray && arrayMode == MODE_DELIMITED) {
                                    collectedValues.get(itemName).clear();
                                }                            
                            }
                            collectedValues.get(itemName).add(valueBuffer.toString());
                            itemName = null;
                        }
                    }
                }
                else if (elementKeys.containsKey(keyPath)) {
                    // A repeated close of the same element at the same depth is ignored for
                    // element keys.
                    if (lastDepth != currentDepth || !lastElementName.equals(event)) {
                        itemName = (String)elementKeys.get(keyPath);
                        if (!inRows) {
                            // Collect for later inclusion in the objects found.
                            if (!collectedValues.containsKey(itemName)) {
                                collectedValues.put(itemName, new Vector<String>());
                            }
                            else if (inArray && arrayMode == MODE_DELIMITED) {
                                collectedValues.get(itemName).clear();
                            }
                            collectedValues.get(itemName).add(valueBuffer.toString());
                            itemName = null;
                        }
                    }
                }
                else if (groupNames.containsKey(lastPath) || (groupNames.containsKey(keyPath) && !arrayPathMap.containsKey(keyPath))) {
                    // Element or array closes, so push element value into pending values.
                    if (lastDepth != currentDepth || !lastElementName.equals(event) || ((arrayMode == MODE_DELIMITED) && this.lastEventName.equals("]"))) {
                        itemName = (String)groupNames.get(lastPath);
                        if (StringUtils2.isEmpty(itemName)) {
                            // Group lookup didn't match the last element. See if the full path matches.
                            itemName = (String)groupNames.get(keyPath);
                        }
                        // In delimited mode, array values are left for the array close.
                        if (!inArray || arrayMode != MODE_DELIMITED) {
                            if (inNestedGroup) {
                                if (pendingGroupValues.containsKey(itemName)) {
                                    pendingGroupValues.get(itemName).append(this.delimiter).append(valueBuffer.toString());
                                }
                                else {
                                    pendingGroupValues.put(itemName, new StringBuilder(valueBuffer.toString()));
                                }
                            }
                            else if (inRows) {
                                if (pendingRowValues.containsKey(itemName)) {
                                    pendingRowValues.get(itemName).append(this.delimiter).append(valueBuffer.toString());
                                }
                                else {
                                    pendingRowValues.put(itemName, new StringBuilder(valueBuffer.toString()));
                                }
                            }
                            else {
                                if (pendingValues.containsKey(itemName)) {
                                    // The key already exists, so append.
                                    pendingValues.get(itemName).append(this.delimiter).append(valueBuffer.toString());
                                }
                                else {
                                    pendingValues.put(itemName, new StringBuilder(valueBuffer.toString()));
                                }
                            }
                        }
                        // Element value is already captured.
                        itemName = null;
                    }
                }
                else if (inArray && pathKeys.containsKey(path + "[" + parser.getIndex(currentDepth) + "]")) {
                    // The key is the array path with the index value.
                    itemName = (String)pathKeys.get(path + "[" + parser.getIndex(currentDepth) + "]");
                    if (!inRows) {
                        // Collect for later inclusion in the objects found.
                        if (!collectedValues.containsKey(itemName)) {
                            collectedValues.put(itemName, new Vector<String>());
                        }
                        else {
                            if (inArray && arrayMode == MODE_DELIMITED) {
                                collectedValues.get(itemName).clear();
                            }
                        }
                        collectedValues.get(itemName).add(valueBuffer.toString());
                        itemName = null;
                    }
                }
                else if (inArray && pathKeys.containsKey(keyPath + "[" + parser.getIndex(currentDepth) + "]")) {
                    itemName = (String)pathKeys.get(keyPath + "[" + parser.getIndex(currentDepth) + "]");
                    if (!inRows) {
                        // Collect for later inclusion in the objects found.
                        if (!collectedValues.containsKey(itemName)) {
                            collectedValues.put(itemName, new Vector<String>());
                        }
                        else {
                            if (inArray && arrayMode == MODE_DELIMITED) {
                                collectedValues.get(itemName).clear();
                            }
                        }
                        collectedValues.get(itemName).add(valueBuffer.toString());
                        itemName = null;
                    }
                }
                else if (inNestedGroup && pathKeys.containsKey(keyPath)) {
                    itemName = (String)pathKeys.get(keyPath);
                }
                else if (inRows && !StringUtils2.isEmpty(this.matchedWildcard) && pathKeys.containsKey(currentNamePath.toString())) {
                    itemName = resolveKey(currentNamePath.toString(), inArray);
                }
                else if (collapseSingles && inRows && !writingRecord) {
                    // Name the value after its path in the row.
                    itemName = currentKey();
                    if (!key.equals("[")) {
                        int nodeIndex = parser.getIndex(currentDepth - 1);
                        if (nodeIndex > 0) {
                            // Remove the index suffix from the name.
                            indexSuffix.setLength(0);
                            indexSuffix.append(pathSeparator).append(nodeIndex);
                            itemName = itemName.substring(0, itemName.length() - indexSuffix.length());
                        }
                    }
                }
                // During a record the value goes into the record writer; no item name is used.
                if (writingRecord) {
                    writeRecord(event, inArray);
                }
                else if (!StringUtils2.isEmpty(itemName)) {
                    // Delimited mode adds only named elements, skipping a null repeat of the
                    // element that just closed an array.
                    if (arrayMode == MODE_DELIMITED) {
                        if (!StringUtils2.isEmpty(event) && (!valueIsNull || lastDepth != currentDepth || !lastElementName.equals(event) || !this.lastEventName.equals("]"))) {
                            // Ignore if closing consecutive elements with same JSON path and null elements.
                            addValue(itemName, valueIsNull ? null : valueBuffer.toString());
                            if (emitElementOrder) {
                                addValue("json:repeatElementOrder", itemName);
                            }
                        }
                    }
                    else {
                        // Indexed mode gives each array value its own name, e.g. tags becomes
                        // tags_0, tags_1.
                        if (inArray && arrayMode == MODE_INDEXED) {
                            // Append the index to explicitly named values.
                            itemName = itemName + pathSeparator + parser.getIndex(currentDepth);
                        }
    
                        if (inArray || lastDepth != currentDepth || !lastElementName.equals(event) || key.equals(this.lastEventName)) {
                            addValue(itemName, valueIsNull ? null : valueBuffer.toString());
                            if (emitElementOrder) {
                                addValue("json:repeatElementOrder", itemName);
                            }
                        }
                    }
                }

                // A named element may itself be the row or group path, so its close can end that
                // scope.
                if (key.equals(event)) {
                    closeGroup(event);
                }
    
            }
            catch (Exception e) {
                error = e;
            }

            // An empty value is kept for the parent when values are pushed per array.
            if (!event.equals("") || writingRecord || arrayMode == MODE_NONE) {
                valueBuffer.setLength(0);
                valueIsNull = true;
            }
            // Only named elements pushed a path; array values instead take the parent's name and
            // depth as the last close.
            if (!inArray) {
                popPath();
                lastElementName = key;
                lastDepth = currentDepth;
            }
            else {
                lastElementName = currentDepth > 0 ? parser.getName(currentDepth - 1) : "";
                lastDepth = currentDepth - 1;
            }
            lastEventName = event;
            return;
        }

        // Handles a container closing directly inside an array.
        if (isInArray(currentDepth)) {
            try {
                // lastElementName is still "[" when no named child closed inside the object, which
                // is how an empty object is recognized.
                if (emitEmptyObjects && !skipCurrentPath && event.equals("}") && lastElementName.equals("[")) {
                    String emptyObjectKey = currentKey();
                    this.addValue(emptyObjectKey, null);
                    if (emitElementOrder) {
                        addValue("json:repeatElementOrder", emptyObjectKey);
                    }
                }
            }
            catch (QbException3 qe) {
                // Ignore.
            }

            // An element of a nested array ends any record still open at this level and pops the
            // index segment pushed when it opened.
            if (unwrapArrays && isInNestedArray(currentDepth)) {
                // The element is in a nested array.
                if (writingRecord) {
                    try {
                        writeRecord(null, false);
                    }
                    catch (Exception ex) {
                        error = ex;
                    }                        
                }
                popPath();
            }
            else {
                if (event.equals("]")) {
                    // In delimited mode, an array of scalars is added whole under the current key,
                    // e.g. [1,2,3] gives 1,2,3.
                    if (arrayMode == MODE_DELIMITED && StringUtils2.isEmpty(lastEventName)) {
                        try {
                            String jsonArrayObject = currentKey();
                            addValue(jsonArrayObject , valueBuffer.toString());
                        }
                        catch (Exception ex) {
                            error = ex;
                        }
                    }
                    // writeRecord with a null event writes no element; it only checks whether the
                    // record's own path has closed.
                    if (writingRecord && unwrapArrays) {
                        try {
                            writeRecord(null, false);
                        }
                        catch (Exception ex) {
                            error = ex;
                        }
                    }

                }

                // Rows and groups are not closed during a record, since the record's subtree must
                // finish first.
                if (!writingRecord) {
                    // Close the row or group if this is its path.
                    try {
                        if (closeGroup(event)) {
                            valueIsNull = true;
                        }
                    }
                    catch (Exception ex) {
                        error = ex;
                    }
                }

                // The pop mirrors the pushes in onStartElement: array closes, and elements that
                // got an index segment because they reached minRowIndex outside the row start.
                if (unwrapArrays && (event.equals("]") || (parser.getIndex(currentDepth - 1) >= minRowIndex && !currentPath.toString().equals(rowStartPath)))) {

                    popPath();
                }
            }
        }
        else if (currentDepth == 0) {
            // The root closes.
            try {
                // The root close ends any open row, flushes the last partial batch, and pops the
                // root path.
                if (closeGroup(event)) {
                    valueIsNull = true;
                }

                if (batchSize > 0) {
                    flushRows();
                }

                popPath();
            }
            catch (Exception ex) {
                error = ex;
            }
        }

        if (!inRows) {
            pathDepth = -1;            
        }
        else {

            // An object closing inside an array does not decrement, because its opening did not
            // increment pathDepth.
            if (currentKeyPath.length() >= rowStartPath.length() && !(event.equals("}") && isInArray(currentDepth))) {
                pathDepth--;

            }            
        }

        // These fields feed the repeat checks of the next close and writeRecord.
        lastElementName = currentDepth > 0 ? parser.getName(currentDepth - 1) : "";
        lastDepth = currentDepth - 1;
        lastEventName = event;
        if (event.equals("]")) {
            lastClosingIndex = parser.getIndex(currentDepth);
        }
        else {
            lastClosingIndex = -1;
        }

    }

    /**
     * Looks up the mapped name; outside rows the value goes to collectedValues and null is
     * returned so nothing is added now.
     */
    private String resolveKey(String jsonPath, boolean inArray) {
        String itemName;
        itemName = (String)pathKeys.get(jsonPath);
        if (!inRows) {
            // Collect for later inclusion in the objects found.
            if (!collectedValues.containsKey(itemName)) {
                collectedValues.put(itemName, new Vector<String>());
            }
            else {
                if (inArray && arrayMode == MODE_DELIMITED) {
                    collectedValues.get(itemName).clear();
                }
            }
            collectedValues.get(itemName).add(valueBuffer.toString());
            itemName = null;
        }
        return itemName;
    }

    /**
     * True when the parser's name one level up is "["; depth 0 has no parent.
     */
    private boolean isInArray(int depth) {
        if (depth < 1) {
            return false;
        }
        if (parser.getName(depth - 1).equals("[")) {
            return true;
        }
        return false;
    }

    /**
     * True when the name two levels up is "[", i.e. the grandparent is an array.
     */
    private boolean isInNestedArray(int depth) {
        if (depth < 2) {
            return false;
        }
        if (parser.getName(depth - 2).equals("[")) {
            // The grandparent is an array.
            return true;
        }
        return false;
    }

    /**
     * Writes into groupItem while in a nested group, otherwise into rootItem. Keys are cleaned
     * except in debug mode, prefixed when a namespace is set, and padded when requested. The
     * buffer is then cleared, so callers must read valueBuffer before calling.
     */
    private void addValue(String key, String value) throws QbException3 {
        ParamMap itemToUse = rootItem;
        if (inNestedGroup) {
            itemToUse = groupItem;
        }
        if (!isDebug()) {
            key = StringUtils2.cleanKey(key);
        }
        if (!StringUtils2.isEmpty(this.namespacePrefix) && !key.contains(":")) {
            if (padMissingFields) {
                padItem(itemToUse, namespacePrefix + ":" + key);
            }
            itemToUse.add(namespacePrefix + ":" + key, value);
        }
        else {
            if (padMissingFields) {
                padItem(itemToUse, key);
            }
            itemToUse.add(key, value);
        }
        valueBuffer.setLength(0);
        valueIsNull = true;
    }

    /*
     * This will populate the item with empty values up to the array index.
     */
    private void padItem(ParamMap itemToUse, String key) throws QbException3 {
        // The element that defines the group or row needs no padding.
        if (inNestedGroup) {
            if (currentPath.toString().equals(groupPath + "/" + key.substring(key.indexOf(pathSeparator) + 1))) {
                // This key is the group element and doesn't require padding.
                return;
            }
        }
        else {
            if (currentPath.toString().equals(rowStartPath + "/" + key)) {
                // This key is the repeating element.
                return;
            }
        }
        int currentIndex;


        // The object holding the field sits two levels above the parser depth; only fields of
        // objects inside arrays are padded.
        int objectDepth = parser.getDepth() - 2;
        if (!parser.getName(objectDepth).equals("{")) {
            // Only append to fields in objects.
            return;
        }
        if (isInArray(objectDepth)) {
            // Pads from the field's current count up to the object's array index. Example: one
            // stored value and an object at index 3 adds two empty values; debug mode adds nulls
            // instead.
            currentIndex = parser.getIndex(objectDepth - 1);
            int lastIndex = 0;
            if (isDebug()) {
                lastIndex = itemToUse.countAt(itemToUse.indexOf(key));
            }
            else {
                lastIndex = itemToUse.count(key);
            }


            int i = lastIndex;
            while (i < currentIndex) {
                // Pad empty fields for each omitted element.
                if (isDebug()) {
                    itemToUse.add(key, (String)null);
                }
                else {
                    itemToUse.add(key, "");
                }
                i++;
            }
        }
    }


    /**
     * Returns true when the current key path is the row start or the group path and that scope was
     * finished; otherwise false and nothing changes.
     */
    private boolean closeGroup(String event) throws QbException3 {
        String currentKeyPathString = currentKeyPath.toString();

        // Deferred row values are added first so they are part of the item being stored.
        if (currentKeyPathString.equals(rowStartPath)) {
            // Stop capturing elements and push them into the item.
            if (isDebug()) {
                pendingRowValues = ItemUtils.sortBuilders(pendingRowValues);
            }
            Enumeration<String> ele = pendingRowValues.keys();
            while(ele.hasMoreElements()) {
                String key = ele.nextElement();
                addValue(key, pendingRowValues.get(key).toString());
            }
            pendingRowValues.clear();
            // The row ends only when currentPath ends with the closing element's name.
            if (currentPath.toString().endsWith(event) && !StringUtils2.isEmpty(event)) {
                inRows = false;
            }
            // Each finished group becomes one item holding the row's values and then the group's
            // values, so three groups yield three items sharing the row fields.
            if (pendingItems.size() > 0) {
                if (this.emitRepeatElementName) {
                    this.rootItem.set("json:repeatElementName", this.repeatElementName);
                }
                for (ParamMap roItem : pendingItems) {
                    ParamMap newRootItem = ItemUtils.newItem(context, rootItem, isDebug());
                    PathJoiner.copyValues(rootItem, newRootItem, false);
                    PathJoiner.copyValues(roItem, newRootItem, false);
                    items.add(newRootItem);
                }
                pendingItems = new ArrayList<ParamMap>();
            }
            else if (inRows || ItemUtils.hasValues(rootItem, isDebug())) {
                // A row matched only by its wildcard parent is not added.
                if (StringUtils2.isEmpty(matchedWildcard) || !(this.rowStartPath + "/*").equals(matchedWildcard)) {
                    if (this.emitRepeatElementName) {
                        this.rootItem.set("json:repeatElementName", this.repeatElementName);
                    }
                    items.add(rootItem);
                }
            }
            // A full batch is emitted here, mid-parse.
            if (batchSize > 0 && items.size() == batchSize) {
                flushRows();
            }


            // A new root item is made from the context, based on the first stored item when one
            // exists, otherwise on the old root item.
            if (items.size() > 0) {
                rootItem = ItemUtils.newItem(context, items.get(0), isDebug());
            }
            else {
                rootItem = ItemUtils.newItem(context, rootItem, isDebug());
            }
            return true;
        }
        else {
            // The group values are added while inNestedGroup is still set, so addValue puts them
            // in groupItem before the flag is cleared.
            if (currentKeyPathString.equals(groupPath)) {
                // Stop capturing elements and push them into the item.
                if (isDebug()) {
                    pendingGroupValues = ItemUtils.sortBuilders(pendingGroupValues);
                }
                Enumeration<String> ele = pendingGroupValues.keys();
                while(ele.hasMoreElements()) {
                    String key = ele.nextElement();
                    addValue(key, pendingGroupValues.get(key).toString());
                }
                pendingGroupValues.clear();
                if (currentKeyPathString.endsWith(event)) {
                    inNestedGroup = false;
                    groupPath = "";
                }
                // A group with values is queued for the next row close, and a fresh group item
                // takes its place.
                if (inNestedGroup || ItemUtils.hasValues(groupItem, isDebug())) {
                    pendingItems.add(groupItem);
                    groupItem = ItemUtils.newItem(context, groupItem, isDebug());
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Writes the closing value into the record using the parser name stack from recordStartDepth.
     * Objects add nothing; an array adds /Row unless it is at the current depth with a non-array
     * parent; a name adds /name (an empty name becomes ~empty~); indexes above 0 add [n]. Example:
     * names order, [, {, sku with indexes 0 give /order/Row/sku.
     */
    private void writeRecord(String event, boolean inArray) throws QbException3 {

        int currentDepth = parser.getDepth() - 1;
        if (event != null) {
            // Writing is skipped when the same element closes again at the same depth and the last
            // close was an array with a recorded index.
            if (lastDepth != currentDepth || !lastElementName.equals(event) || lastClosingIndex < 0) {
                    // Skip a repeated close of the same element.
                    rowPathBuilder.setLength(0);
                    for (int i = recordStartDepth; i <= currentDepth; i++) {
                        if (!parser.getName(i).equals("{")) {
                            if (parser.getName(i).equals("[")) {
                                if (i != currentDepth || parser.getName(i - 1).equals("[")) {
                                    // An array directly in an array is written as a Row element.
                                    rowPathBuilder.append("/Row");
                                }
                            }
                            else { 
                                rowPathBuilder.append("/");
                                if (StringUtils2.isEmpty(parser.getName(i))) {
                                    rowPathBuilder.append("~empty~");
                                }
                                else {
                                    rowPathBuilder.append(parser.getName(i));
                                }
                            }
                            if (parser.getIndex(i) > 0) {
                                rowPathBuilder.append("[").append(parser.getIndex(i)).append("]");
                            }
                        }
                    }

                if (format.equals(XML_FORMAT)) {
                    xmlWriter.write(rowPathBuilder.toString(), valueBuffer.toString());
                }
                else if (format.equals(JSON_FORMAT)) {
                    // Array values always get an index so XPathBuilder stores them as an array.
                    if (inArray) {
                        if (!rowPathBuilder.toString().endsWith("]")) {
                            // One element array will write with [0] suffix.
                            rowPathBuilder.append("[0]");
                        }
                        jsonWriter.set(rowPathBuilder.toString(), valueBuffer.toString());
                    }
                    else if (lastEventName.equals("]") && lastElementName.equals(event)) {
                        // The last element closed an array.
                        jsonWriter.set(rowPathBuilder.toString() + "[0]", valueIsNull ? null : valueBuffer.toString());
                    }
                    else if (lastEventName.equals("}") && lastElementName.equals(event)) {
                        // The last element closed an object.
                        jsonWriter.set(rowPathBuilder.toString(), valueIsNull ? null : valueBuffer.toString());
                    }
                    else {
                        jsonWriter.set(rowPathBuilder.toString(), valueBuffer.toString());
                    }
                }

            }
        }
        String keyPathName = currentKeyPath.toString();
        String namePathName = currentNamePath.toString();


        // The record ends when its own valueNames path closes: the serialized text is added under
        // the mapped name, checked by key path first and then by name path.
        if (inRows && !inArray && (valueNames.containsKey(keyPathName) || valueNames.containsKey(namePathName))) {
            // Set the value using the full JSON value in case it had an array in it.
            if (format.equals(XML_FORMAT)) {
                if (valueNames.containsKey(keyPathName)) {
                    addValue((String)valueNames.get(keyPathName), xmlWriter.toString());
                }
                else {
                    addValue((String)valueNames.get(namePathName), xmlWriter.toString());
                }
            }
            else if (format.equals(JSON_FORMAT)) {
                if (valueNames.containsKey(keyPathName)) {
                    addValue((String)valueNames.get(keyPathName), jsonWriter.toString());
                }
                else {
                    addValue((String)valueNames.get(namePathName), jsonWriter.toString());
                }
            }
            writingRecord = false;
        }
    }


    /**
     * Restores all three builders to their lengths before the last push; each stack must hold an
     * entry, or Vector.get(-1) throws.
     */
    private void popPath() {
        int currentIndex = pathLengths.size() - 1;
        currentPath.setLength(this.pathLengths.get(currentIndex));
        pathLengths.remove(currentIndex);
        currentIndex = keyPathLengths.size() - 1;
        currentKeyPath.setLength(this.keyPathLengths.get(currentIndex));
        keyPathLengths.remove(currentIndex);
        currentIndex = namePathLengths.size() - 1;
        currentNamePath.setLength(this.namePathLengths.get(currentIndex));
        namePathLengths.remove(currentIndex);
        lastPath = currentPath.toString();
    }


    /*
     * Converts a JsonPath to an XPath. A path not starting with $ is returned as is.
     */
    public static String toXPath(String jsonPath) throws QbException3 {
        // Uses the mode that drops quoted-name brackets entirely.
        return jsonPathToXPath(jsonPath, false);
    }

    /*
     * Converts a JsonPath starting with $ to a slash separated path.
     * Quoted names in brackets become path elements.
     * A path not starting with $ is returned as is.
     */
    public static String jsonPathToXPath(String jsonPath, boolean preserveFinalIndex) throws QbException3 {
        // Only $-rooted paths are converted. Example: $.a['b.c'][2] gives /a/b.c[2]; the dot
        // inside quotes stays and the quoted brackets become a slash.
        String path = jsonPath;
        if (jsonPath.indexOf('$') == 0) {
            path = jsonPath.substring(1);
            StringBuilder xpath = new StringBuilder("/");
            boolean inQuotes = false;
            char prevSymbol = '/';
            for (int i = 0; i < path.length(); i++) {
                if (path.charAt(i) == '.') {
                    if (inQuotes) {
                        // Keep dot in string.
                        xpath.append(".");
                    }
                    else {
                        if (xpath.charAt(xpath.length() - 1) != '/') {
                            xpath.append("/");
                        }
                    }

                }
                else if (path.charAt(i) == '[') {
                    // An unquoted bracket is an index and copied; a quoted one becomes a
                    // separator, or with preserveFinalIndex stays as [ with a slash after a
                    // preceding ].
                    if (path.charAt(i + 1) != '\'') {
                        xpath.append("[");
                    }
                    else {
                        if (preserveFinalIndex) {
                            if (i > 1 && path.charAt(i - 1) == ']') {
                                xpath.append("/");
                            }
                            xpath.append("[");                            
                        }
                        else {
                            if (xpath.charAt(xpath.length() - 1) != '/') {
                                // Don't append another slash when there are two in a row.
                                xpath.append("/");
                            }
                        }
                    }
                }
                else {
                    if (path.charAt(i) == '\'') {
                        if (inQuotes) {
                            inQuotes = false;
                        }
                        else {
                            inQuotes = true;
                        }
                    }
                    else if (path.charAt(i) == ']') {
                        // A ] after a quote closes a quoted name and is dropped unless
                        // preserveFinalIndex is set.
                        if (prevSymbol != '\'') {
                            xpath.append(']');
                        }
                        else if (preserveFinalIndex) {
                            xpath.append(']');
                        }
                    }
                    else {
                        xpath.append(path.charAt(i));
                    }
                }

                prevSymbol = path.charAt(i);

            }
            return xpath.toString();
        }
        return jsonPath;
    }


    /**
     * These parser events are accepted and ignored; only exceptions thrown inside the handlers
     * above reach error.
     */
    @Override
    public void onError(int code, String description) {
    }

    @Override
    public void onComment(String comment) {
    }

    @Override
    public void onWhitespace(String text) {
    }

    /**
     * Returns the live table of values gathered outside rows; flushRows and collectItems also read
     * it.
     */
    public Hashtable<String, Vector<String>> getCollectedValues() {
        return collectedValues;
    }


}
