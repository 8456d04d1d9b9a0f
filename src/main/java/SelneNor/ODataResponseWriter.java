/*
 * Abstract processing step that writes OData responses as Atom/XML or JSON. afterProcess first
 * settles the protocol version from the context and the request headers, then sets the
 * Content-Type and version headers and picks up the title, the container name and the current
 * operation. Subclasses append output text to the shared buffer, and flushBuffer sends it to the
 * stream and empties it. onError sets an error status and writes an error body whose shape depends
 * on the version and format. defaultVersion and versionString are shared state that
 * readVersionHeaders must set before any namespace or format choice is made.
 */
package SelneNor;

import java.io.OutputStream;

abstract class ODataResponseWriter implements ProcessingStep {
    protected static String EDM_STRING_TYPE;
    protected static String EDM_DATETIME_TYPE;
    protected static String EDM_INT32_TYPE;
    protected static String EDM_BOOLEAN_TYPE;
    protected static String EDM_DOUBLE_TYPE;
    protected static String EDM_DECIMAL_TYPE;
    protected static String ODATA_STRING_TYPE;
    protected static String ODATA_DATETIME_OFFSET_TYPE;
    protected static String ODATA_INT32_TYPE;
    protected static String ODATA_BOOLEAN_TYPE;
    protected static String ODATA_DOUBLE_TYPE;
    protected static String ODATA_DECIMAL_TYPE;
    protected static String INDENT;
    protected static String INDENT_2;
    protected static String INDENT_3;
    protected static String INDENT_4;
    protected static String INDENT_5;
    protected static final String ATOM_NAMESPACE = "http://www.w3.org/2005/Atom";
    protected static final String DATASERVICES_NAMESPACE = "http://schemas.microsoft.com/ado/2007/08/dataservices";
    protected static final String ODATA_DATA_NAMESPACE = "http://docs.oasis-open.org/odata/ns/data";
    protected static final String DATASERVICES_METADATA_NAMESPACE = "http://schemas.microsoft.com/ado/2007/08/dataservices/metadata";
    protected static final String ODATA_METADATA_NAMESPACE = "http://docs.oasis-open.org/odata/ns/metadata";
    protected static final String APP_NAMESPACE = "http://www.w3.org/2007/app";
    protected static final String DATASERVICES_SCHEME_NAMESPACE = "http://schemas.microsoft.com/ado/2007/08/dataservices/scheme";
    protected static final String ODATA_SCHEME_NAMESPACE = "http://docs.oasis-open.org/odata/ns/scheme";
    protected static final int STATUS_SERVER_ERROR = 500;
    protected static final int STATUS_BAD_REQUEST = 400;
    protected static final int STATUS_NO_CONTENT = 204;
    protected static final int STATUS_OK = 200;
    protected static final String TITLE_TAG = "odata:title";
    protected static final String CONTAINER_TAG = "odata:container";
    /**
     * formatDate subtracts this from the parsed date's ticks and divides the result by 10000 to
     * get the number it writes inside "\/Date(...)\/".
     */
    private static final long TICKS_EPOCH_OFFSET = 621355968000000000L;
    public static final double VERSION_1_0 = 1.0d;
    public static final double VERSION_2_0 = 2.0d;
    public static final double VERSION_3_0 = 3.0d;
    public static final double VERSION_4_0 = 4.0d;
    /**
     * Pattern passed to DateFormatter2 by formatDate for version 3.0 and above.
     */
    protected static final String DATETIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.ffffzzz";
    public OutputStream outputStream = null;
    /**
     * Starts at 4.0, and readVersionHeaders can replace it for each request. Every choice between
     * the older and newer namespaces and error shapes compares against this value.
     */
    protected double defaultVersion = VERSION_4_0;
    /**
     * One of "1.0", "2.0", "3.0" or "4.0" once readVersionHeaders has run, and used by
     * afterProcess to pick the version header.
     */
    protected String versionString = "";
    /**
     * Output text collected by subclasses and by writeErrorBody. flushBuffer writes it and clears
     * it.
     */
    protected StringBuffer buffer = new StringBuffer();
    protected boolean isCollection = false;
    /**
     * When true, errors get status 500 instead of 400.
     */
    protected boolean useErrorStatus = false;
    protected String containerName = "RSSBusDB";
    protected String title = "";
    protected OperationInfo currentOperation = null;

    static {
        EDM_STRING_TYPE = "Edm.String";
        EDM_DATETIME_TYPE = "Edm.DateTime";
        EDM_INT32_TYPE = "Edm.Int32";
        EDM_BOOLEAN_TYPE = "Edm.Boolean";
        EDM_DOUBLE_TYPE = "Edm.Double";
        EDM_DECIMAL_TYPE = "Edm.Decimal";
        ODATA_STRING_TYPE = "String";
        ODATA_DATETIME_OFFSET_TYPE = "DateTimeOffset";
        ODATA_INT32_TYPE = "Int32";
        ODATA_BOOLEAN_TYPE = "Boolean";
        ODATA_DOUBLE_TYPE = "Double";
        ODATA_DECIMAL_TYPE = "Decimal";
        INDENT = "  ";
        INDENT_2 = INDENT + INDENT;
        INDENT_3 = INDENT_2 + INDENT;
        INDENT_4 = INDENT_3 + INDENT;
        INDENT_5 = INDENT_4 + INDENT;
    }

    @Override
    public abstract void beforeProcess(RequestContext requestContext) throws QbException3;

    @Override
    public abstract void visit(RequestContext requestContext, DataItem dataItem) throws QbException3;

    protected boolean isJsonFormat() {
        return false;
    }

    protected String contentTypeFor(RequestContext req) throws QbException3 {
        // JSON is chosen only when a subclass overrides isJsonFormat to return true. The default
        // is Atom.
        return isJsonFormat() ? "application/json;charset=utf-8" : "application/atom+xml;charset=utf-8";
    }

    protected String metadataNamespace() {
        // Versions up to 3.0 use the older dataservices namespaces and anything higher uses the
        // OASIS ones. For example, 3.0 gets the older one and 4.0 the newer one. The same rule
        // holds for the data and scheme namespaces and for the import element name below.
        return this.defaultVersion <= VERSION_3_0 ? "http://schemas.microsoft.com/ado/2007/08/dataservices/metadata" : "http://docs.oasis-open.org/odata/ns/metadata";
    }

    protected String dataNamespace() {
        return this.defaultVersion <= VERSION_3_0 ? "http://schemas.microsoft.com/ado/2007/08/dataservices" : "http://docs.oasis-open.org/odata/ns/data";
    }

    protected String schemeNamespace() {
        return this.defaultVersion <= VERSION_3_0 ? "http://schemas.microsoft.com/ado/2007/08/dataservices/scheme" : "http://docs.oasis-open.org/odata/ns/scheme";
    }

    protected String importElementName() {
        return this.defaultVersion <= VERSION_3_0 ? "FunctionImport" : "ActionImport";
    }

    @Override
    public void afterProcess(RequestContext req) throws QbException3 {
        // Runs first so that versionString is set before the headers below use it.
        readVersionHeaders(req);
        if (req.getSection("_httpheaders") != null) {
            req.getSection("_httpheaders").setValue("Content-Type", contentTypeFor(req));
            // The header name depends on the version. With versionString "3.0" this writes
            // DataServiceVersion "3.0;", and with "4.0" it writes OData-Version "4.0;".
            if (!StringUtils2.isNullOrEmpty(this.versionString) && !this.versionString.equals("4.0")) {
                req.getSection("_httpheaders").setValue("DataServiceVersion", this.versionString + ";");
            } else {
                req.getSection("_httpheaders").setValue("OData-Version", this.versionString + ";");
            }
        }
        DataItem ctx = req.getContext();
        this.title = ctx.getString(TITLE_TAG);
        this.containerName = ctx.getString(CONTAINER_TAG);
        // When a script tag is on the query stack, the operation comes from the top tag, and a
        // null top entry leaves currentOperation unchanged. Otherwise the operation is looked up
        // by the context's "_opname" value.
        if (req.queryState.stack.size() > 0) {
            ScriptTag top = (ScriptTag) req.queryState.stack.peek();
            if (top != null) {
                this.currentOperation = top.getOperation();
                return;
            }
            return;
        }
        String operationName = ctx.getOptional("_opname", false);
        if (operationName != null) {
            this.currentOperation = (OperationInfo) req.queryState.properties.get(operationName);
        }
    }

    @Override
    public void onError(RequestContext req, QbException3 e) throws QbException3 {
        RecordSource response = RequestContext2.get();
        if (response != null) {
            try {
                // Only a status below 400 is changed, so an error status that is already set is
                // kept. Exceptions while setting the status are ignored so that the error body is
                // still written.
                if (response.getResponse().getStatus() < 400) {
                    if (this.useErrorStatus) {
                        response.getResponse().setStatus(STATUS_SERVER_ERROR);
                    } else {
                        response.getResponse().setStatus(STATUS_BAD_REQUEST);
                    }
                }
            } catch (Exception ex) {
            }
        }
        writeErrorBody(req, e);
    }

    protected void flushBuffer(RequestContext req) throws QbException3 {
        try {
            // The step's own stream takes priority and the request's stream is the fallback. With
            // neither stream the buffer is still cleared, and the text is dropped.
            OutputStream target = this.outputStream;
            byte[] bytes = StringUtils2.toBytes(this.buffer.toString());
            if (target == null && req.outputStream != null) {
                target = req.outputStream;
            }
            if (target != null) {
                // An empty buffer writes nothing but still flushes the stream. Any failure is
                // reported as rsb:ds_response with the cause's description.
                if (bytes != null && bytes.length > 0) {
                    target.write(bytes);
                }
                target.flush();
            }
            this.buffer.setLength(0);
        } catch (Exception ex) {
            throw new QbException3("rsb:ds_response", "Unable to write an ATOM feed to the response stream.The write failed because of the following error." + EncodingException.describe(ex));
        }
    }

    protected void writeErrorBody(RequestContext req, QbException3 e) throws QbException3 {
        try {
            // For JSON, version 3.0 uses the "odata.error" key and every other version uses
            // "error". Version 4.0 and above writes a plain message string, and lower versions
            // write a message object with lang and value. For example, 2.0 gives {"error":
            // {"code": ..., "message": {"lang": "en-US", "value": ...}}}.
            if (isJsonFormat()) {
                String errCode = JsonEscaper.escape(e.getCode());
                String errMessage = JsonEscaper.escape(e.getMessage());
                this.buffer.append("{\r\n");
                if (this.defaultVersion == VERSION_3_0) {
                    this.buffer.append("\"odata.error\": {\r\n");
                } else {
                    this.buffer.append("\"error\": {\r\n");
                }
                writeProperty("code", errCode);
                appendSeparator();
                if (this.defaultVersion >= VERSION_4_0) {
                    writeProperty("message", errMessage);
                } else {
                    this.buffer.append("\"message\": {\r\n");
                    writeProperty("lang", "en-US");
                    appendSeparator();
                    writeProperty("value", errMessage);
                    this.buffer.append("\r\n}");
                }
                this.buffer.append("\r\n}");
                this.buffer.append("\r\n}");
            } else {
                // For XML, the Content-Type is switched to application/xml, the error element uses
                // the metadata namespace of the current version, and xml:lang appears only for
                // versions up to 3.0.
                req.getSection("_httpheaders").setValue("Content-Type", "application/xml");
                this.buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
                this.buffer.append("<error xmlns=\"" + metadataNamespace() + "\">\r\n");
                this.buffer.append("<code>").append(PathJoiner.escapeXml(e.getCode())).append("</code>\r\n");
                this.buffer.append("<message");
                if (this.defaultVersion <= VERSION_3_0) {
                    this.buffer.append(" xml:lang=\"en-US\"");
                }
                this.buffer.append(">").append(PathJoiner.escapeXml(e.getMessage())).append("</message>\r\n");
                this.buffer.append("</error>");
            }
            // Exceptions while building or flushing the error body are ignored, so onError does
            // not throw because of them.
            flushBuffer(req);
        } catch (Exception ex) {
        }
    }

    protected void appendSeparator() {
        this.buffer.append(", ");
    }

    protected void writeProperty(String propName, String propValue) throws QbException3 {
        writeTypedProperty(propName, "string", propValue);
    }

    protected void writeTypedProperty(String propName, String propType, String propValue) throws QbException3 {
        // The type is matched case-insensitively, and an empty type counts as string. A null name
        // writes nothing, and a null value writes the literal null.
        if (PathJoiner.isEmpty(propType)) {
            propType = "string";
        }
        String propType2 = propType.toLowerCase();
        if (propName != null) {
            this.buffer.append("\"").append(propName).append("\": ");
            if (propValue == null) {
                this.buffer.append("null");
            } else if (propType2.equals("string") || propType2.equals("double")) {
                this.buffer.append("\"").append(JsonEscaper.escape(propValue)).append("\"");
            } else if (propType2.equals("datetime") || propType2.equals("date")) {
                this.buffer.append("\"").append(formatDate(propValue, this.defaultVersion)).append("\"");
            } else if (propType2.equals("int") || propType2.equals("int16") || propType2.equals("int32") || propType2.equals("int64") || propType2.equals("integer") || propType2.equals("long")) {
                this.buffer.append(propValue);
            } else if (propType2.equals("bool") || propType2.equals("boolean")) {
                String bpValue = StringUtils2.toBoolean(propValue, false) ? "true" : "false";
                this.buffer.append(bpValue);
            } else if (propType2.equals("decimal")) {
                this.buffer.append(JsonEscaper.escape(propValue));
            }
        }
    }

    public void readVersionHeaders(RequestContext req) throws QbException3 {
        DataItem headers = req.getSection("_httpheaders");
        // The context setting odata:defaultversion sets the starting value, with 4.0 used when it
        // cannot be parsed. Then the first non-empty header among OData-MaxVersion,
        // MaxDataServiceVersion, OData-Version and DataServiceVersion overrides it, keeping the
        // current value when that header cannot be parsed.
        if (!StringUtils2.isNullOrEmpty(req.getContext().getOptional("odata:defaultversion", true))) {
            this.defaultVersion = parseVersion(req.getContext().getOptional("odata:defaultversion", true), VERSION_4_0);
        }
        if (headers != null) {
            if (!StringUtils2.isNullOrEmpty(headers.getString("OData-MaxVersion"))) {
                this.defaultVersion = parseVersion(headers.getString("OData-MaxVersion"), this.defaultVersion);
            } else if (!StringUtils2.isNullOrEmpty(headers.getString("MaxDataServiceVersion"))) {
                this.defaultVersion = parseVersion(headers.getString("MaxDataServiceVersion"), this.defaultVersion);
            } else if (!StringUtils2.isNullOrEmpty(headers.getString("OData-Version"))) {
                this.defaultVersion = parseVersion(headers.getString("OData-Version"), this.defaultVersion);
            } else if (!StringUtils2.isNullOrEmpty(headers.getString("DataServiceVersion"))) {
                this.defaultVersion = parseVersion(headers.getString("DataServiceVersion"), this.defaultVersion);
            }
        }
        // The number is rounded down to a known version string. For example, 3.5 becomes "3.0" and
        // 0.5 becomes "1.0".
        if (this.defaultVersion >= VERSION_4_0) {
            this.versionString = "4.0";
        } else if (this.defaultVersion >= VERSION_3_0) {
            this.versionString = "3.0";
        } else if (this.defaultVersion >= VERSION_2_0) {
            this.versionString = "2.0";
        } else {
            this.versionString = "1.0";
        }
    }

    /**
     * Returns true when any output field of the operation is named "*". A null operation returns
     * false.
     */
    public static boolean hasWildcardNamespace(OperationInfo info) {
        if (info == null) {
            return false;
        }
        for (int i = 0; i < info.outputs.size(); i++) {
            if (((FieldDefinition) info.outputs.get(i)).name.equals("*")) {
                return true;
            }
        }
        return false;
    }

    public static String formatDate(String value, double version) {
        // Versions up to 2.0 write the "\/Date(n)\/" form, with n set to 0 when parsing fails.
        // Versions from 3.0 up use DATETIME_FORMAT and return the input unchanged when parsing
        // fails. A version strictly between 2.0 and 3.0, such as 2.5, also returns the input
        // unchanged.
        if (version <= VERSION_2_0) {
            long jms = 0;
            try {
                jms = (DateFormatter2.parse(value).getTicks() - TICKS_EPOCH_OFFSET) / 10000L;
            } catch (Exception ex) {
            }
            return "\\/Date(" + jms + ")\\/";
        } else if (version >= VERSION_3_0) {
            try {
                return DateFormatter2.parse(value).format(DATETIME_FORMAT);
            } catch (Exception ex2) {
                return value;
            }
        } else {
            return value;
        }
    }

    private double parseVersion(String token, double defaultValue) throws QbException3 {
        // Every "NetFx" token maps to 3.0, including "1.0;NetFx". The forms "3.0;" and "2.0;" with
        // a trailing semicolon are matched exactly. Any other token is parsed as a number, with
        // defaultValue as the fallback.
        if ("1.0;NetFx".equals(token) || "2.0;NetFx".equals(token) || "3.0;NetFx".equals(token)) {
            return VERSION_3_0;
        }
        if ("3.0;".equals(token)) {
            return VERSION_3_0;
        }
        if ("2.0;".equals(token)) {
            return VERSION_2_0;
        }
        return StringUtils2.parseDouble(token, defaultValue, StringUtils2.FORMAT);
    }
}
