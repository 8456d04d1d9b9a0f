/*
 * Builds a qbXML report request, sends it, and turns the response into output rows on the request
 * context. buildReport drives the steps in order. applyFilters copies optional inputs into filter
 * fields, and prepare is a subclass hook. The request XML is then built from those fields around
 * the subclass's own elements, sent through a NoteBuilder, and the response is loaded into
 * responseParser. readColumnData then collects column titles into rows and rowTypes, writeRows
 * emits them as title rows, and writeReportData emits the ReportData rows. Subclasses supply the
 * request name, which is used for both the request and the response path, and the request body.
 */
package SelneNor;

import java.util.Vector;

public abstract class ReportRequest extends QuickBooksRequestBuilder
{
    private DateMacroFilter           reportDateMacro        = null;
    private DateRange                 reportPeriod           = null;
    private AccountFilter             accountFilter          = null;
    private ReportEntityFilter        entityFilter           = null;
    private ItemFilter                itemFilter             = null;
    private ListFilterQuery           classFilter            = null;
    private TransactionTypeFilter     transactionTypeFilter  = null;
    private DateRange                 modifiedDateRange      = null;
    private DateMacroFilter           modifiedDateMacro      = null;
    private DetailLevel               detailLevel            = null;
    private PostingStatus             postingStatus          = null;
    private IncludeAccountsOption     includeAccounts        = null;
    private ReportBasis               reportBasis            = null;
    private XmlPathReader             responseParser         = null;
    private boolean                   includeSubcolumns      = false;
    private ReportCalendar            reportCalendar         = null;
    private ReturnListOption          returnColumns          = null;
    private ReturnListOption          returnRows             = null;
    /**
     * Despite its name, each element is a TypedList for one ColDesc column, holding that column's
     * data type and its titles.
     */
    private Vector                    rows                   = null;
    /**
     * Gets one "TitleData" entry for each column read by readColumnData.
     */
    private Vector                    rowTypes               = null;
    private Vector                    columnTitles           = null;
    /**
     * Stays null unless a subclass sets it; applyFilters sets its date only when it exists, and it
     * is written only when enabled.
     */
    AgingDateField             reportAsOf             = null;
    SummarizeColumnsBy         summarizeColumnsBy     = null;
    SummarizeRowsBy            summarizeRowsBy        = null;
    /**
     * Holds ReportColumn values in input order, with duplicates skipped by applyFilters.
     */
    Vector            includeColumns         = new Vector();
    // character sequence replaced by "?" when values are unescaped
    private static String garbledSpace = "\u00a1\u00a4 ";

    /**
     * A null or empty version becomes "3.0" in the qbxml header. The elements follow a fixed
     * order: subclass body, dates, filters, modified dates, then the remaining options.
     */
    protected String buildRequestXml(String version)
    {
        StringBuffer body = new StringBuffer();
        body.append("<?xml version=\"1.0\" ?>");
        body.append("<?qbxml version=\"" +
            (StringUtils2.isNullOrEmpty(version) ? "3.0" : version) + "\" ?>");

        body.append("<QBXML>");
        body.append("<QBXMLMsgsRq onError=\"stopOnError\">");
        body.append("<" + getRequestName() + "Rq>");

        appendRequestBody(body);

        // An explicit period wins only when it is set and the macro is absent or UNSPECIFIED.
        // Otherwise any macro present is written, even an UNSPECIFIED one when the period is
        // unset.
        if (reportPeriod != null && reportPeriod.isSet() && (reportDateMacro == null || reportDateMacro
            .getMacro() == DateRangeMacro.UNSPECIFIED))
        {
            reportPeriod.appendTo(body);
        }
        else if (reportDateMacro != null)
        {
            reportDateMacro.appendTo(body);
        }

        if (accountFilter != null) { accountFilter.appendTo(body); }
        if (entityFilter != null) { entityFilter.appendTo(body); }
        if (itemFilter != null) { itemFilter.appendTo(body); }
        if (classFilter != null) { classFilter.appendTo(body); }
        if (transactionTypeFilter != null) { transactionTypeFilter.appendTo(body); }

        // Same precedence as the report dates: the range is written only when no real
        // modified-date macro is given.
        if (modifiedDateRange != null && modifiedDateRange.isSet() && (modifiedDateMacro == null || modifiedDateMacro
            .getMacro() == DateRangeMacro.UNSPECIFIED))
        {
            modifiedDateRange.appendTo(body);
        }
        else if (modifiedDateMacro != null)
        {
            modifiedDateMacro.appendTo(body);
        }

        if (detailLevel != null) { detailLevel.appendTo(body); }
        if (postingStatus != null) { postingStatus.appendTo(body); }
        if (summarizeColumnsBy != null) { summarizeColumnsBy.appendTo(body); }
        if (summarizeRowsBy != null) { summarizeRowsBy.appendTo(body); }
        if (includeSubcolumns) { body.append("<IncludeSubcolumns>true</IncludeSubcolumns>"); }
        if (reportCalendar != null) { reportCalendar.appendTo(body); }
        if (returnRows != null) { returnRows.appendTo(body); }
        if (returnColumns != null) { returnColumns.appendTo(body); }
        // Each requested column is appended in the order applyFilters added it.
        if (includeColumns.size() > 0)
        {
            for (int j = 0; j < includeColumns.size(); j++)
            {
                ReportColumn c = (ReportColumn)includeColumns
                    .elementAt(j);
                c.appendTo(body);
            }
        }
        if (includeAccounts != null) { includeAccounts.appendTo(body); }
        if (reportAsOf != null && reportAsOf.isEnabled()) { reportAsOf.appendTo(body); }
        if (reportBasis != null) { reportBasis.appendTo(body); }
        // The closing tag uses getRequestName() again, so it must return the same name as for the
        // opening tag.
        body.append("</" + getRequestName() + "Rq>");
        body.append("</QBXMLMsgsRq>");
        body.append("</QBXML>");
        return body.toString();
    }

    /**
     * Writes subclass-specific elements directly after the opening request tag, before any filter.
     */
    protected abstract void appendRequestBody(StringBuffer paramStringBuffer);

    protected abstract String getRequestName();

    /**
     * Filters and the prepare hook must run before buildRequestXml, because the XML is built only
     * from the fields they set.
     */
    protected void buildReport(RequestContext3 context) throws QbException3
    {
        applyFilters(context);
        prepare();

        NoteBuilder note = new NoteBuilder();
        String conn = context.getInput("conn");
        if (!StringUtils2.isNullOrEmpty(conn)) { note.setConnectionString(conn); }

        String recordFile = context.getInput("recordtofile");
        if (!StringUtils2.isNullOrEmpty(recordFile)) 
        { note
            .config("RecordToFile=\"" + recordFile + "\""); }
        note.config("IgnoreQBOEWarnings=True");
        String qbxmlVersion = context.getInput("qbxmlversion");
        // The same version string goes to the connection and to the XML header, so the two agree.
        note.setQbxmlVersion(qbxmlVersion);
        note.config("AuthFlags=15");

        applyConnectionOptions(context, note);

        String requestXml = buildRequestXml(qbxmlVersion);
        // The full request and response text are both written to the context's log.
        logMessage(context, "Report Request: " + requestXml);

        note.sendRequest(requestXml);
        String reportXml = note.getResponse();
        logMessage(context, "Report Response: " + reportXml);
        // Parse failures are swallowed, and the steps below still run against this reader.
        try
        {
            responseParser = new XmlPathReader();
            responseParser.setBuildDom(true);
            responseParser.config("CacheContent=true");
            responseParser.input(reportXml);
        } catch (Exception ignored) {
        }
        // readColumnData must run before writeRows, which reads the rows and rowTypes it fills;
        // title rows are output before data rows.
        readColumnData(context);
        writeRows(context);
        writeReportData(context);
    }

    /**
     * Every input is optional, and an empty one leaves its field unchanged. For accounts, entities
     * and items, a list input replaces the filter built from the type input. For example, giving
     * both accounttype and accountlists keeps only the list filter.
     */
    protected void applyFilters(RequestContext3 context) throws QbException3 {
        String value = context.getInput("reportperiod");
        String reportType = context.getInput("reporttype");
        if (!StringUtils2.isNullOrEmpty(value))
        {
            reportPeriod = new DateRange("ReportPeriod", "FromReportDate", "ToReportDate");

            reportPeriod.parseRange(value);
        }

        value = context.getInput("modifieddaterange");
        if (!StringUtils2.isNullOrEmpty(value))
        {
            modifiedDateRange = new DateRange("ReportModifiedDateRangeFilter", "FromReportModifiedDate", "ToReportModifiedDate");

            modifiedDateRange.parseRange(value);
        }

        value = context.getInput("reportdaterangemacro");
        // Date macros, detail level and posting status are all ignored when reporttype is missing
        // or is PHYSICALINVENTORYWORKSHEET.
        if (!(StringUtils2.isNullOrEmpty(value)) && reportType != null)
        {
            if (!reportType.equals("PHYSICALINVENTORYWORKSHEET"))
            {
                reportDateMacro = new DateMacroFilter(DateRangeMacro.UNSPECIFIED, "ReportDateMacro");

                reportDateMacro.setMacro(DateRangeMacro.fromString(value));
            }
        }

        value = context.getInput("modifieddaterangemacro");
        if (!(StringUtils2.isNullOrEmpty(value)) && reportType != null)
        {
            if (!reportType.equals("PHYSICALINVENTORYWORKSHEET"))
            {
                modifiedDateMacro = new DateMacroFilter(DateRangeMacro.UNSPECIFIED, "ReportModifiedDateRangeMacro");

                modifiedDateMacro.setMacro(DateRangeMacro.fromString(value));
            }
        }

        value = context.getInput("accounttype");
        if (!StringUtils2.isNullOrEmpty(value))
        {
            accountFilter = new AccountFilter();
            accountFilter.setAccountType(AccountTypeFilterType.fromValue(value));
        }

        value = context.getInput("accountlists");
        if (!StringUtils2.isNullOrEmpty(value)) {
            String listType = context.getInput("accountlisttype");

            accountFilter = new AccountFilter();
            accountFilter.setMode(ListElementType.fromString(listType));

            accountFilter.addValue(value);
        }

        value = context.getInput("entitytype");
        if (!StringUtils2.isNullOrEmpty(value))
        {
            entityFilter = new ReportEntityFilter();
            entityFilter.setFilterType(EntityTypeFilterType.fromString(value));
        }

        value = context.getInput("entitylists");
        if (!StringUtils2.isNullOrEmpty(value))
        {
            String listType = context.getInput("entitylisttype");

            entityFilter = new ReportEntityFilter();
            entityFilter.setMode(ListElementType.fromString(listType));

            entityFilter.addValue(value);
        }

        value = context.getInput("itemtype");
        if (!StringUtils2.isNullOrEmpty(value))
        {
            itemFilter = new ItemFilter();
            itemFilter.setItemType(ItemType.fromString(value));
        }

        value = context.getInput("itemlists");
        if (!StringUtils2.isNullOrEmpty(value)) 
        {String listType;
            listType = context.getInput("itemlisttype");

            itemFilter = new ItemFilter();
            itemFilter.setMode(ListElementType.fromString(listType));

            itemFilter.addValue(value); }

        value = context.getInput("classlists");
        if (!StringUtils2.isNullOrEmpty(value)) 
        {String listType;
            listType = context.getInput("classlisttype");

            classFilter = new ListFilterQuery("ReportClassFilter");
            classFilter.setMode(ListElementType.fromString(listType));

            classFilter.addValue(value); }

        // Entries are comma-separated and blank ones are skipped. One filter is created lazily and
        // setTransactionType is called on it once for each remaining entry.
        value = context.getInput("transactiontypes");
        if (!StringUtils2.isNullOrEmpty(value)) 
        {String[] items;
            items = StringUtils2.split(value, ",");
            for (int j = 0; j < items.length; j++) { String item;
                if (StringUtils2.isNullOrEmpty(item = items[j].trim())) continue;

                if (transactionTypeFilter == null) { transactionTypeFilter = new TransactionTypeFilter(); }
                transactionTypeFilter.setTransactionType(TransactionType.fromString(item)); }
        }

        // Duplicates are dropped through Vector.contains, which depends on ReportColumn equality.
        // For example, "x, ,x,y" adds two columns.
        value = context.getInput("includecolumns");
        if (!StringUtils2.isNullOrEmpty(value)) 
        {String[] items;
            items = StringUtils2.split(value, ",");
            for (int j = 0; j < items.length; j++) { String item;
                if (StringUtils2.isNullOrEmpty(item = items[j].trim())) continue;

                ReportColumn c = ReportColumn.fromString(item);

                if (!includeColumns.contains(c)) { includeColumns.add(c); }
            }
        }
        value = context.getInput("detaillevel");
        if (!(StringUtils2.isNullOrEmpty(value)) && reportType != null)
        {
            if (!reportType.equals("PHYSICALINVENTORYWORKSHEET"))
            {
                detailLevel = DetailLevel.fromString(value);
            }
        }

        value = context.getInput("postingstatus");
        if (!(StringUtils2.isNullOrEmpty(value)) && reportType != null)
        {
            if (!reportType.equals("PHYSICALINVENTORYWORKSHEET"))
            {
                postingStatus = PostingStatus.fromString(value);
            }
        }

        value = context.getInput("summarizerowsby");
        if (!StringUtils2.isNullOrEmpty(value))
        {
            summarizeRowsBy = SummarizeRowsBy.fromString(value);
        }

        value = context.getInput("summarizecolumnsby");
        if (!StringUtils2.isNullOrEmpty(value))
        {
            summarizeColumnsBy = SummarizeColumnsBy.fromString(value);
        }

        value = context.getInput("includesubcolumns");
        if (!StringUtils2.isNullOrEmpty(value))
        {
            // Left false when the input is absent.
            includeSubcolumns = NumberParser.parseBoolean(value);
        }

        value = context.getInput("reportcalendar");
        if (!StringUtils2.isNullOrEmpty(value))
        {
            reportCalendar = ReportCalendar.parse(value);
        }

        value = context.getInput("returnrows");
        if (!StringUtils2.isNullOrEmpty(value))
        {
            returnRows = new ReturnListOption("ReturnRows");
            returnRows.setReturnType(ReturnRowsType.fromString(value));
        }

        value = context.getInput("returncolumns");
        if (!StringUtils2.isNullOrEmpty(value))
        {
            returnColumns = new ReturnListOption("ReturnColumns");
            returnColumns.setReturnType(ReturnRowsType.fromString(value));
        }

        value = context.getInput("includeaccounts");
        if (!StringUtils2.isNullOrEmpty(value))
        {
            includeAccounts = IncludeAccountsOption.fromString(value);
        }

        value = context.getInput("reportbasis");
        if (!StringUtils2.isNullOrEmpty(value))
        {
            reportBasis = ReportBasis.fromString(value);
        }

        value = context.getInput("reportasof");
        if (!StringUtils2.isNullOrEmpty(value) && reportAsOf != null)
        {
            reportAsOf.setDate(ReportDateOption.parse(value));
        }
    }

    /**
     * Does nothing by default. Subclasses may override it to act after the filters are read and
     * before the request is built.
     */
    protected void prepare()
        throws WrappedOAuthException
    {}

    /**
     * Reads ColDesc[1], ColDesc[2], and so on until setXPath throws. Within each, it reads
     * ColTitle[1], ColTitle[2], and so on until that throws, storing an empty string for a title
     * without a value attribute. For example, two ColDesc elements with two titles each give rows
     * two TypedLists of two items. NumColTitleRows is parsed, but the result is not kept.
     */
    private void readColumnData(RequestContext3 context)
    {
        String path = "";
        String param = "";
        int idx = 0;
        int dataIdx = 0;
        boolean wellFormed = true;
        String info = getReportPath() + "/NumColTitleRows";
        try {
            NumberParser.parseInt(readValueAt(info));
        }
        catch (Exception ignored) {
        }
        rows = new Vector();
        rowTypes = new Vector();
        do
        {
            TypedList colItem = new TypedList();

            // XPath positions are 1-based, so the post-incremented counter plus one gives 1, 2, 3
            // on successive passes.
            path = getReportPath() + "/ColDesc[" + (idx++ + 1) + "]";
            try
            {
                responseParser.setXPath(path);

                colItem.typeName = responseParser.getAttribute("dataType");
                boolean moreTitles = true;
                do
                {
                    String[] value = new String[1];

                    param = path + "/ColTitle[" + (dataIdx++ + 1) + "]";
                    try
                    {
                        responseParser.setXPath(param);

                        if (readNamedValue(param, "value", 
                            value)) { colItem.items.add(value[0]);
                        } else { colItem.items.add("");
                        } }
                    catch (Exception e)
                    {
                        moreTitles = false;
                    }
                } while (moreTitles);
                rows.add(colItem);
                rowTypes.add("TitleData");
                // Resets the counter so the next column's titles start again at ColTitle[1].
                dataIdx = 0;
            }
            catch (Exception e)
            {
                wellFormed = false;
            }
        } while (wellFormed);
    }

    /**
     * Transposes the column titles: output row r takes the r-th title from every column, and the
     * row count comes from the first column. With delimiter ",", title rows ["", "Jan"] and
     * ["Total", "Feb"] give row 0 the joined text ",Total,", including the trailing delimiter.
     */
    private void writeRows(RequestContext3 context)
        throws QbException3
    {
        String delim = context.getInput("delimiter");

        int col = 0;
        if (rows.size() > 0)
        {
            int rowCount = ((TypedList)rows.elementAt(0)).items.size();

            for (int row = 0; row < rowCount; row++) {
                String colText = "";
                for (col = 0; col < rows.size(); col++) { String value = (String)((TypedList)rows.elementAt(col)).items.elementAt(row);

                    // Each value and its column's data type are placed at the column's index,
                    // alongside the joined text set below.
                    context.setOutputAt("column_value", value, col);

                    context.setOutputAt("datatype", ((TypedList)rows.elementAt(col)).typeName, col);

                    colText = colText + value + delim;
                }
                if (!StringUtils2.isNullOrEmpty(delim)) 
                {context.setOutput("column_value", colText); }

                context.setOutput("rowtype", (String)rowTypes.elementAt(row));
                context.endRow();
            }
        }
    }

    /**
     * Emits one row per ReportData child. A TextRow puts its value at column 0. Other rows put
     * each ColData value at index colID-1 and build a delimited string. Empty delimiters are added
     * for any skipped colIDs. For example, colID 1 "A" and colID 3 "C" with delimiter "," give
     * "A,,C,". A row with no children produces no output row.
     */
    private void writeReportData(RequestContext3 context) throws QbException3
    {
        String value = "";
        int iterations2 = 0;
        int k = 0;
        int gaps = 0;
        int lastColId = 0;
        String delim = context.getInput("delimiter");

        String path = getReportPath() + "/ReportData/";
        // Without a ReportData element only the title rows are emitted.
        if (!(responseParser.hasXPath(path))) return;
        responseParser.setXPath(path);
        int rows = responseParser.getChildCount();
        for (int j = 0; j < rows; j++)
        {
            String rowType = "";
            value = "";

            responseParser.setXPath(path + "[" + (j + 1) + "]");
            rowType = responseParser.getElementName();
            if (responseParser.getElementName().equals("TextRow"))
            {
                context.setOutputAt("column_value", 
                    responseParser.getAttribute("value"), 0);

                context.setOutput("rowtype", rowType);
            }
            else
            {
                int colCount = responseParser.getChildCount();
                if (colCount == 0) continue;

                String colPath = path + "[" + (j + 1) + "]";
                // Starting lastColId at 1 means a first colID of 1 adds no leading delimiter,
                // while a first colID of 2 adds one.
                gaps = lastColId = 1;

                for (int col = 0; col < colCount; col++) {
                    responseParser.setXPath(colPath + "/[" + (col + 1) + "]");
                    // Children other than ColData are skipped and do not advance lastColId.
                    if (!(responseParser.getElementName().equals("ColData")))
                    {
                        continue;
                    }
                    int colId = NumberParser.parseInt(responseParser.getAttribute("colID"));

                    gaps = colId - lastColId;

                    String text = responseParser.getAttribute("value");

                    // pad skipped columns with delimiters
                    iterations2 = gaps; for (k = 0; k < iterations2; k++) { value = value + delim; }
                    context.setOutputAt("column_value", 
                        text, colId - 1);

                    value = value + text;
                    lastColId = colId;
                }
                if (!StringUtils2.isNullOrEmpty(delim)) 
                {context.setOutput("column_value", 
                    value + delim); }
                context.setOutput("rowtype", rowType);
            }
            context.endRow();
        }
    }

    /**
     * Returns the unescaped text at the path, or an empty string if the path or the read fails.
     */
    private String readValueAt(String pos) {
        String value = "";
        try {
            responseParser.setXPath(pos);
            value = unescapeXml(responseParser.getText());
        }
        catch (Exception ignored) {
        }
        return value;
    }

    /**
     * output[0] is an out-parameter, cleared first. It receives the unescaped value of the
     * attribute with the given name, and the return value says whether that attribute was found.
     */
    private boolean readNamedValue(String path, String name, String[] output)
    {
        boolean success = false;
        output[0] = "";
        try {
            responseParser.setXPath(path);
            for (int j = 0; j < responseParser.getAttributeCount(); j++) {
                String value = responseParser.getAttributeValue(j);
                if (responseParser.getAttributeName(j).equals(name))
                {
                    output[0] = unescapeXml(value);
                    success = true;
                } }
        }
        catch (Exception ignored)
        {
        }
        return success;
    }

    /**
     * For a request name "X" this gives "/QBXML/QBXMLMsgsRs/XRs/ReportRet".
     */
    private String getReportPath() {
        return "/QBXML/QBXMLMsgsRs/" + getRequestName() + "Rs/ReportRet";
    }

    /**
     * Replaces the five standard XML entities in the order shown, then the garbledSpace sequence.
     * A null value throws, which both callers catch and turn into an empty result.
     */
    private static String unescapeXml(String value)
    {
        String result;

        result = value.replaceAll("&amp;", 
            "&").replaceAll("&apos;", 
            "'").replaceAll("&quot;", 
            "\"").replaceAll("&lt;", 
            "<").replaceAll("&gt;", 
            ">").replaceAll(garbledSpace, 
            "?");

        return result;
    }

    /**
     * Per-column metadata holder. The constructor argument fixes the length of values, and
     * getValues returns that same array, so writes to it change this descriptor.
     */
    class ColumnDescriptor
    {
        private int columnCount;
        private String[] values;
        private String dataType;
        private String title;
        private String subtitle;
        private int width;

        public ColumnDescriptor(int column) {
            columnCount = column;

            values = new String[columnCount];
        }

        public String[] getValues() {
            return values;
        }

        public void setDataType(String type) {
            dataType = type;
        }

        public String getDataType() {
            return dataType;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }
    }
}
