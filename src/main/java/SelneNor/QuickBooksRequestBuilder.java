/*
 * Turns request inputs held in a RequestContext3 into QBXML, and turns QBXML responses back into
 * outputs. Static strings describe the inputs and outputs of operations. The address, custom-field
 * and item-group-line methods build request fragments or edit builder state, while
 * addAddressFields, readCustomFieldOutputs and collectAggregateFields scan response XML into
 * outputs. Builder setup runs in one order: fixed settings, record-to-file, QBXML version,
 * connection string, then SSL certificate, and applySessionOptions finally opens the connection,
 * which closeConnection undoes. The static openConnections table is shared by all instances, and
 * getRequestMode (-1 here) picks the add (0) or modify (1) branches.
 */
package SelneNor;

import java.text.DecimalFormat;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

public class QuickBooksRequestBuilder {
    /**
     * Static, so one table serves every instance. closeConnection removes the closing session
     * ticket from it and closes the builder's connection only once no ticket remains.
     */
    protected static Hashtable openConnections = new Hashtable();
    public boolean initialized = false;

    /**
     * Input descriptor for the conn connection string. Descriptor fragments like this are joined
     * into parameter lists, and connectionParams below combines four of them.
     */
    public static String connectionStringParams = " <input name=conn              desc='Connection String consisting of various QuickBooks connection properties for connecting to a QuickBooks instance. If QuickBooks is not running locally, a URL must be specified (i.e. URL=\"http://myserver\"). If opening a QuickBooks file locally and QuickBooks is not already open, a company file must be specified. Example:  CompanyFile=\"C:\\mycompanyfile.qbw\". Other possible values to provide are ApplicationName, User, Password, DelayAfterClose. If using QuickBooks Online Edition: QBOEConnectionTicket, QBOESessionTicket, QBOELogin. ' source='qb_conn'/>";
    /**
     * Its def attribute names 6.0. When the qbxmlversion input is empty, parseVersion falls back
     * to QbxmlComponent.DEFAULT_VERSION.
     */
    public static String qbxmlVersionParam = " <input name=qbxmlversion      desc='The version of QBXML used. It is recommended that you set the QBXMLVersion property to correspond to the version of QuickBooks you are interacting with. The default value is 6.0.'  def='6.0' />";

    /**
     * logfile is the input that logMessage and logSearchRequest read before writing anything.
     */
    public static String logParams = "<input name=logfile desc='Specifies a file where the request and response XML is logged.'/><input name=verbosity    desc='An integer describing the level of logging detail to use.'/>";

    /**
     * When writetofile is set, saveRequestToFile writes the request to that sink, and
     * applySessionOptions and closeConnection neither open nor close a connection.
     */
    public static String writeToFileParam = "<input name=writetofile desc='Specifies a file where the send raw XML aggregate saved.' />";

    public static String useLastSessionParam = "<input name=uselastsession desc='Set to True to use last QuickBooks online session ticket. Once you get an \"Invalid ticket\" exception, please set this to False to update new session ticket, then you can set this back to True to use the new session. This only works for QuickBooks Online.' values='True,False' default='False' />";

    /**
     * Joins the connection string, QBXML version, logging and last-session descriptors. The
     * writetofile descriptor is not part of this list.
     */
    public static String connectionParams = String.valueOf(connectionStringParams) + qbxmlVersionParam + logParams + useLastSessionParam;

    protected static Hashtable queryTable = new Hashtable();
    public static final int maxRetries = 11;

    public static String jobInputParams = "<input name=job_status              desc='The current status of the job.'/><input name=job_startdate           desc='The start date of the job.'/><input name=job_projectedenddate    desc='The expected end date for the job.'/><input name=job_enddate             desc='The actual end date for the job.'/><input name=job_description         desc='A description of the job.'/>";

    /**
     * The credit card input and output lists use the same six names, so an operation can accept
     * and return the same fields.
     */
    public static String creditCardInputParams = "<input name=creditcard_address        desc='The address associated with the CreditCard.'/><input name=creditcard_expmonth       desc='The expiration month associated with the CreditCard.'/><input name=creditcard_expyear        desc='The expiration year associated with the CreditCard.'/><input name=creditcard_nameoncard     desc='The name as it appears on the customers CreditCard.'/><input name=creditcard_number         desc='The credit card number on file for this customer.'/><input name=creditcard_postalcode     desc='The postal code associated with the Address and Number on file for this customer.'/>";

    /**
     * Names ending in # are the repeating ones. customfield_name# and customfield_value# match the
     * per-record values that readCustomFieldOutputs writes with setOutputAt.
     */
    public static String customFieldInputParams = "<input name=customfield_name#         desc='The name of a custom field, which has been defined by the user from within the QuickBooks UI.'/><input name=customfield_value#        desc='The value of a custom field.'/>";

    public static String customFieldOutputParams = "<output name=customfield_name#        desc='The name of a custom field.'/><output name=customfield_value#       desc='The value of a custom field.'/>";

    public static String itemCustomFieldOutputParams = "<output name=itemcustomfields#       desc='The qb aggregate of a item custom field.'/>";

    public static String expenseCustomFieldOutputParams = "<output name=expensecustomfield#       desc='The qb aggregate of an expense custom field.'/>";

    public static String creditCardOutputParams = "<output name=creditcard_address        desc='The address associated with the CreditCard.'/><output name=creditcard_expmonth       desc='The expiration month associated with the CreditCard.'/><output name=creditcard_expyear        desc='The expiration year associated with the CreditCard.'/><output name=creditcard_nameoncard     desc='The name as it appears on the customers CreditCard.'/><output name=creditcard_number         desc='The credit card number on file for this customer.'/><output name=creditcard_postalcode     desc='The postal code associated with the Address and Number on file for this customer.'/>";

    /**
     * The job output list holds the five job input names plus job_typeid and job_typename.
     */
    public static String jobOutputParams = "<output name=job_status             desc='The current status of the job.'/><output name=job_startdate          desc='The start date of the job.'/><output name=job_projectedenddate   desc='The expected end date for the job.'/><output name=job_enddate            desc='The actual end date for the job.'/><output name=job_description        desc='A description of the job.'/><output name=job_typeid             desc='A job type reference Id.'/><output name=job_typename           desc='The name of the job type.'/>";

    /**
     * One set of these linked-transaction outputs is written per linked record, as the # suffix
     * marks.
     */
    public static String linkedTxnOutputParams = "<output name=transactionid#                   desc='ID of a linked transaction.'/><output name=transactiontype#                 desc='Type of a linked transaction.'/><output name=transactionreferencenumber#            desc='Reference number of a linked transaction.'/><output name=transactionlinktype#             desc='Indicates the nature of a link between the transactions (based on amount value or quantity).'/><output name=transactionamount#               desc='Amount of a linked transaction.'/><output name=transactiondate#                 desc='Date of a linked transaction.'/>";

    /**
     * The mode checks in writeCustomFieldRequests, addItemCustomFields and isValueSet compare
     * getRequestMode with the literals 0 and 1, which equal these two constants.
     */
    public static final int ADD_MODE = 0;
    public static final int MODIFY_MODE = 1;

    /**
     * Returns an empty string for a null or empty value, so an optional element simply drops out.
     * The value is inserted as given, so callers must escape it first.
     */
    protected String xmlElement(String name, String value) {
        if (!StringUtils2.isNullOrEmpty(value)) {
            return "<" + name + ">" + value + "</" + name + ">";
        }
        return "";
    }

    /**
     * Unlike xmlElement, always writes the element, even when both parts are empty. value and
     * rawValue are joined in that order with no escaping.
     */
    protected String xmlElementRaw(String name, String value, String rawValue) throws Exception {
        return "<" + name + ">" + value + rawValue + "</" + name + ">";
    }

    /**
     * Returns -1.0 to mean absent: null, empty and unparseable text all give -1.0, so callers test
     * for a result of at least zero. Example: "2.5" gives 2.5 and "abc" gives -1.0.
     */
    protected double parseAmountOrDefault(String value) {
        if (value == null || value.equals("")) {
            return -1.0D;
        }
        double amount = 0.0D;
        try {
            amount = Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return -1.0D;
        }
        return amount;
    }

    /**
     * The pattern gives exactly two decimals, no required integer digit, and the default locale's
     * symbols. For example 10.0 gives "10.00" and 0.5 gives ".50".
     */
    protected String formatAmount(double amount) throws QbException3 {
        String ret = "";

        DecimalFormat f = new DecimalFormat(".00");
        ret = f.format(amount);

        return ret;
    }

    /**
     * Recognises the not-found error only by how its message text ends, so a message worded
     * differently does not match.
     */
    protected boolean isNotFoundException(Exception ex) {
        boolean ret = false;
        if (ex.getMessage().endsWith("that could not be found in QuickBooks.")) {
            ret = true;
        }
        return ret;
    }

    /**
     * Reads the parts of one address aggregate from response XML into outputs named prefix plus
     * address, line1 to line5, city, state, postalcode, country and note, and builds the combined
     * address text. Each part is found by a plain string search for the first start tag and the
     * end tag after it. xml should therefore hold only the address wanted, because any earlier
     * matching tag wins.
     */
    protected void addAddressFields(RequestContext3 context, String prefix, String xml) throws QbException3 {
        try {
            String address, line1 = "";
            String line2 = "";
            String line3 = "";
            String line4 = "";
            String line5 = "";
            String city = "";
            String state = "";
            String postalCode = "";
            String country = "";
            String note = "";

            address = "";

            // The number added to startIndex in each block is the length of the start tag: 7 for
            // <Addr1>, 6 for <City>, 12 for <PostalCode> and 9 for <Country>. Each value is
            // unescaped after it is cut out.
            int startIndex = xml.indexOf("<Addr1>");
            if (startIndex != -1) {
                int endIndex = xml.indexOf("</Addr1>", startIndex);
                if (endIndex != -1) {
                    line1 = StringUtils2.unescapeXml(xml.substring(startIndex + 7, endIndex));
                    // Example: Addr1 "1 Main St", Addr2 "Suite 2", City "Springfield", State "IL"
                    // and PostalCode "62701" combine to "1 Main St, Suite 2\r\nSpringfield, IL
                    // 62701".
                    address = String.valueOf(address) + line1;
                }
            }

            startIndex = xml.indexOf("<Addr2>");
            if (startIndex != -1) {
                int endIndex = xml.indexOf("</Addr2>", startIndex);
                if (endIndex != -1) {
                    line2 = StringUtils2.unescapeXml(xml.substring(startIndex + 7, endIndex));
                    address = String.valueOf(address) + (address.equals("") ? "" : ", ") + line2;
                }
            }

            startIndex = xml.indexOf("<Addr3>");
            if (startIndex != -1) {
                int endIndex = xml.indexOf("</Addr3>", startIndex);
                if (endIndex != -1) {
                    line3 = StringUtils2.unescapeXml(xml.substring(startIndex + 7, endIndex));
                    address = String.valueOf(address) + "\r\n" + line3;
                }
            }

            startIndex = xml.indexOf("<Addr4>");
            if (startIndex != -1) {
                int endIndex = xml.indexOf("</Addr4>", startIndex);
                if (endIndex != -1) {
                    line4 = StringUtils2.unescapeXml(xml.substring(startIndex + 7, endIndex));
                    address = String.valueOf(address) + "\r\n" + line4;
                }
            }

            startIndex = xml.indexOf("<Addr5>");
            if (startIndex != -1) {
                int endIndex = xml.indexOf("</Addr5>", startIndex);
                if (endIndex != -1) {
                    line5 = StringUtils2.unescapeXml(xml.substring(startIndex + 7, endIndex));
                    address = String.valueOf(address) + "\r\n" + line5;
                }
            }

            startIndex = xml.indexOf("<City>");
            if (startIndex != -1) {
                int endIndex = xml.indexOf("</City>", startIndex);
                if (endIndex != -1) {
                    city = StringUtils2.unescapeXml(xml.substring(startIndex + 6, endIndex));
                    address = String.valueOf(address) + "\r\n" + city;
                }
            }

            startIndex = xml.indexOf("<State>");
            if (startIndex != -1) {
                int endIndex = xml.indexOf("</State>", startIndex);
                if (endIndex != -1) {
                    state = StringUtils2.unescapeXml(xml.substring(startIndex + 7, endIndex));
                    // The state follows the city after a comma, or starts a new line when no city
                    // was found.
                    address = String.valueOf(address) + (city.equals("") ? "\r\n" : ", ") + state;
                }
            }

            startIndex = xml.indexOf("<PostalCode>");
            if (startIndex != -1) {
                int endIndex = xml.indexOf("</PostalCode>", startIndex);
                if (endIndex != -1) {
                    postalCode = StringUtils2.unescapeXml(xml.substring(startIndex + 12, endIndex));
                    // Postal code, country and note are each added after a single space.
                    address = String.valueOf(address) + " " + postalCode;
                }
            }

            startIndex = xml.indexOf("<Country>");
            if (startIndex != -1) {
                int endIndex = xml.indexOf("</Country>", startIndex);
                if (endIndex != -1) {
                    country = StringUtils2.unescapeXml(xml.substring(startIndex + 9, endIndex));
                    address = String.valueOf(address) + " " + country;
                }
            }

            startIndex = xml.indexOf("<Note>");
            if (startIndex != -1) {
                int endIndex = xml.indexOf("</Note>", startIndex);
                if (endIndex != -1) {
                    note = StringUtils2.unescapeXml(xml.substring(startIndex + 6, endIndex));
                    address = String.valueOf(address) + " " + note;
                }
            }

            // Every output is set, including those whose part was absent, which are set to an
            // empty string.
            context.setOutput(String.valueOf(prefix) + "address", address);
            context.setOutput(String.valueOf(prefix) + "line1", line1);
            context.setOutput(String.valueOf(prefix) + "line2", line2);
            context.setOutput(String.valueOf(prefix) + "line3", line3);
            context.setOutput(String.valueOf(prefix) + "line4", line4);
            context.setOutput(String.valueOf(prefix) + "line5", line5);
            context.setOutput(String.valueOf(prefix) + "city", city);
            context.setOutput(String.valueOf(prefix) + "state", state);
            context.setOutput(String.valueOf(prefix) + "postalcode", postalCode);
            context.setOutput(String.valueOf(prefix) + "country", country);
            context.setOutput(String.valueOf(prefix) + "note", note);
            return;
        } catch (Exception e) {
            // Any failure, whether in unescaping or in setting outputs, is rethrown wrapped in a
            // WrappedOAuthException.
            throw new WrappedOAuthException(e);
        }
    }

    /**
     * Builds the address aggregate XML from inputs whose names start with header, such as header
     * plus line1 or city. shipAddress, when given, is parsed first as a base. Then each part input
     * that is present replaces its part, and an input present with an empty value still replaces
     * the parsed part.
     */
    protected String buildAddressXml(RequestContext3 context, String header, String shipAddress) throws QbException3 {
        int hasFieldValues;
        QbSessionConnection addressWriter;
        String addressXml;
        // useDefaultAddress is read with true as the fallback, so leaving it out behaves like
        // true.
        boolean setAddress = StringUtils2.toBoolean(context.getInput("useDefaultAddress"), true);

        boolean hasSubFields = false;
        // Counts the inputs named header followed by any text. One or more means the request
        // supplied its own address parts.
        hasFieldValues = (context.getInputs().find(String.valueOf(header) + "*")).length;
        if (hasFieldValues > 0) {
            hasSubFields = true;
        }
        try {
            addressWriter = new QbSessionConnection();

            // The shipAddress base is used when the default address is on, or when no parts were
            // given and it is the only source.
            if (!StringUtils2.isNullOrEmpty(shipAddress) && (setAddress || !hasSubFields)) {
                addressWriter.parseAddress(shipAddress);
            }

            if (context.getInput(String.valueOf(header) + "line1") != null) {
                addressWriter.setLine1(context.getInput(String.valueOf(header) + "line1"));
            }

            if (context.getInput(String.valueOf(header) + "line2") != null) {
                addressWriter.setLine2(context.getInput(String.valueOf(header) + "line2"));
            }

            if (context.getInput(String.valueOf(header) + "line3") != null) {
                addressWriter.setLine3(context.getInput(String.valueOf(header) + "line3"));
            }

            if (context.getInput(String.valueOf(header) + "line4") != null) {
                addressWriter.setLine4(context.getInput(String.valueOf(header) + "line4"));
            }

            if (context.getInput(String.valueOf(header) + "line5") != null) {
                addressWriter.setLine5(context.getInput(String.valueOf(header) + "line5"));
            }

            if (context.getInput(String.valueOf(header) + "city") != null) {
                addressWriter.setCity(context.getInput(String.valueOf(header) + "city"));
            }

            if (context.getInput(String.valueOf(header) + "state") != null) {
                addressWriter.setState(context.getInput(String.valueOf(header) + "state"));
            }

            if (context.getInput(String.valueOf(header) + "postalcode") != null) {
                addressWriter.setPostalCode(context.getInput(String.valueOf(header) + "postalcode"));
            }

            if (context.getInput(String.valueOf(header) + "country") != null) {
                addressWriter.setCountry(context.getInput(String.valueOf(header) + "country"));
            }

            if (context.getInput(String.valueOf(header) + "note") != null) {
                addressWriter.setNote(context.getInput(String.valueOf(header) + "note"));
            }

            // No address is written when the default address is off and no address field was given
            addressXml = (setAddress || hasSubFields) ? addressWriter.toXml() : "";
        } catch (Exception e) {
            // Errors from parsing, setting or rendering the address reach the caller as a
            // WrappedOAuthException.
            throw new WrappedOAuthException(e);
        }

        return addressXml;
    }

    /**
     * Output descriptors for an address with no address name; see the three-argument form.
     */
    protected static String outputAddressFields(String paramName, String recordName) {
        return outputAddressFields(paramName, recordName, "");
    }

    /**
     * Builds the eleven output descriptors that match what addAddressFields sets under the same
     * prefix. addressName goes directly before the word address, so it needs a trailing space.
     * Example: "billto_", "invoice" and "billing " give first an output named billto_address with
     * desc 'The full billing address of the invoice.'.
     */
    protected static String outputAddressFields(String paramName, String recordName, String addressName) {
        String fields = "";
        fields = String.valueOf(fields) + "<output name=" + paramName + "address       desc='The full " + addressName + "address of the " + recordName + ".'/>";
        fields = String.valueOf(fields) + "<output name=" + paramName + "line1         desc='First line of the " + addressName + "address for the " + recordName + ".'/>";
        fields = String.valueOf(fields) + "<output name=" + paramName + "line2         desc='Second line of the " + addressName + "address for the " + recordName + ".'/>";
        fields = String.valueOf(fields) + "<output name=" + paramName + "line3         desc='Third line of the " + addressName + "address for the " + recordName + ".'/>";
        fields = String.valueOf(fields) + "<output name=" + paramName + "line4         desc='Fourth line of the " + addressName + "address for the " + recordName + ".'/>";
        fields = String.valueOf(fields) + "<output name=" + paramName + "line5         desc='Fifth line of the " + addressName + "address for the " + recordName + ".'/>";
        fields = String.valueOf(fields) + "<output name=" + paramName + "city          desc='City name for the " + addressName + "address of the " + recordName + ".'/>";
        fields = String.valueOf(fields) + "<output name=" + paramName + "state         desc='State name for the " + addressName + "address of the " + recordName + ".'/>";
        fields = String.valueOf(fields) + "<output name=" + paramName + "postalcode    desc='Postal code for the " + addressName + "address of the " + recordName + ".'/>";
        fields = String.valueOf(fields) + "<output name=" + paramName + "country       desc='Country for the " + addressName + "address of the " + recordName + ".'/>";
        fields = String.valueOf(fields) + "<output name=" + paramName + "note          desc='Note for the " + addressName + "address of the " + recordName + ".'/>";

        return fields;
    }

    /**
     * Input descriptors for an address with no address name.
     */
    protected static String inputAddressFields(String paramName, String paramNote) {
        return inputAddressFields(paramName, paramNote, "");
    }

    /**
     * Builds the ten input descriptors that buildAddressXml reads under the same header. Unlike
     * the output list, it has no combined address entry, only line1 to note.
     */
    protected static String inputAddressFields(String paramName, String paramNote, String addressName) {
        String fields = "";
        fields = String.valueOf(fields) + "<input name=" + paramName + "line1         desc='First line of the " + addressName + "address for the " + paramNote + ".'/>";
        fields = String.valueOf(fields) + "<input name=" + paramName + "line2         desc='Second line of the " + addressName + "address for the " + paramNote + ".'/>";
        fields = String.valueOf(fields) + "<input name=" + paramName + "line3         desc='Third line of the " + addressName + "address for the " + paramNote + ".'/>";
        fields = String.valueOf(fields) + "<input name=" + paramName + "line4         desc='Fourth line of the " + addressName + "address for the " + paramNote + ".'/>";
        fields = String.valueOf(fields) + "<input name=" + paramName + "line5         desc='Fifth line of the " + addressName + "address for the " + paramNote + ".'/>";
        fields = String.valueOf(fields) + "<input name=" + paramName + "city          desc='City name for the " + addressName + "address of the " + paramNote + ".'/>";
        fields = String.valueOf(fields) + "<input name=" + paramName + "state         desc='State name for the " + addressName + "address of the " + paramNote + ".'/>";
        fields = String.valueOf(fields) + "<input name=" + paramName + "postalcode    desc='Postal code for the " + addressName + "address of the " + paramNote + ".'/>";
        fields = String.valueOf(fields) + "<input name=" + paramName + "country       desc='Country for the " + addressName + "address of the " + paramNote + ".'/>";
        fields = String.valueOf(fields) + "<input name=" + paramName + "note          desc='Note for the " + addressName + "address of the " + paramNote + ".'/>";

        return fields;
    }

    /**
     * Reads input number type under prefix, a list of CustomField elements each with Name and
     * Value. Each named entry becomes a DataExt element with OwnerID 0. parseCustomFieldList
     * unescapes the text and it is escaped again here, so each special character ends up escaped
     * once. An empty list gives an empty string.
     */
    protected String buildCustomFieldXml(RequestContext3 context, String prefix, int type) throws QbException3 {
        String customFieldList = context.getInputAt(prefix, type);
        Vector<String[]> customFields = parseCustomFieldList(customFieldList, prefix, "CustomField");

        StringBuilder sb = new StringBuilder();
        for (String[] customField : customFields) {
            // %1$s is the escaped name and %2$s the escaped value.
            sb.append(String.format("<DataExt><OwnerID>0</OwnerID><DataExtName>%1$s</DataExtName><DataExtValue>%2$s</DataExtValue></DataExt>", new Object[] { escapeXmlValue(customField[0]), escapeXmlValue(customField[1]) }));
        }
        return sb.toString();
    }

    /**
     * Reformats the whole record's custom fields, with the customFieldMode input choosing JSON or
     * CustomField elements.
     */
    protected String getCustomFieldXml(RequestContext3 context, String resp) throws QbException3 {
        return extractDataExtXml(context, resp, false, context.getInput("customFieldMode"));
    }

    /**
     * Cuts the text from the first DataExtRet to the last </DataExtRet> and passes it to
     * buildDataExtFields, with flag as the format. The retLevel start point skips custom fields of
     * earlier lines. If either tag is missing, the result is an empty string.
     */
    protected String extractDataExtXml(RequestContext3 context, String resp, boolean retLevel, String flag) throws QbException3 {
        int startIndex = 0;

        // Only look at the custom fields after the last line item
        if (retLevel && resp.indexOf("LineRet>") > -1) {
            startIndex = resp.lastIndexOf("LineRet>");
        }

        int aggFirst = resp.indexOf("<DataExtRet>", startIndex);
        int aggLast = resp.lastIndexOf("</DataExtRet>");

        String dataExtXml = "";
        if (aggFirst != -1 && aggLast != -1) {
            // 13 is the length of </DataExtRet>, so the closing tag stays in the cut.
            dataExtXml = resp.substring(aggFirst, aggLast + 13);
        } else {
            return dataExtXml;
        }

        dataExtXml = buildDataExtFields(dataExtXml, flag);

        return dataExtXml;
    }

    /**
     * Converts DataExtRet elements into either a JSON object text or CustomField elements. v is
     * compared with JSON ignoring case, and null counts as the element form. The element form,
     * with Name escaped by escapeXmlValue and Value by StringUtils2.escapeXml, is the shape
     * parseCustomFieldList reads back.
     */
    protected String buildDataExtFields(String dataExtXml, String v) throws QbException3 {
        if (v == null) {
            v = "";
        }

        StringBuilder sb = new StringBuilder();

        // A wrapper root turns several sibling DataExtRet elements into one document that can be
        // parsed.
        String xml = "<Item>" + dataExtXml + "</Item>";

        XmlPathReader ingester = new XmlPathReader();
        ingester.parse(xml);
        ingester.setXPath("/Item");

        if (ingester.getChildCount() > 0) {

            int cnt = ingester.getChildCount();
            // XPath positions are 1-based, so a runs from 1 up to and including the child count.
            for (int a = 1; a <= cnt; a++) {
                String customFieldName, customFieldValue;
                ingester.setXPath("/Item/DataExtRet[" + a + "]/DataExtName");
                customFieldName = ingester.getText();

                ingester.setXPath("/Item/DataExtRet[" + a + "]/DataExtValue");
                customFieldValue = ingester.getText();

                // JSON pairs are joined by a comma and a space. Two fields give {n1:v1, n2:v2},
                // with each side written by StringUtils2.toJsonString.
                if (v.equalsIgnoreCase("JSON")) {
                    if (a > 1) {
                        sb.append(", ");
                    }

                    sb.append(
                        String.format("%1$s:%2$s", new Object[] { StringUtils2.toJsonString(customFieldName), StringUtils2.toJsonString(customFieldValue) }));
                } else {

                    sb.append(
                        "<CustomField><Name>" + escapeXmlValue(customFieldName) + "</Name><Value>" + StringUtils2.escapeXml(customFieldValue) + "</Value></CustomField>");
                }
            }
        }

        // With no fields, JSON mode returns {} and element mode returns an empty string.
        if (v.equalsIgnoreCase("JSON")) {
            dataExtXml = "{" + sb.toString() + "}";
        } else {
            dataExtXml = sb.toString();
        }

        return dataExtXml;
    }

    /**
     * Writes custom fields of the record header as the indexed outputs customfield_name and
     * customfield_value, counting from 0.
     */
    protected void readCustomFieldOutputs(RequestContext3 context, String resp) throws QbException3 {
        int rec = 0;

        // Start after the last line (or line group) so only header custom fields are read
        int startIndex = 0;
        int y = resp.lastIndexOf("LineRet>");
        int x = resp.lastIndexOf("LineGroupRet>");
        if (x > -1 || y > -1) {
            // Takes the larger of the two positions, which also handles one being -1. Example:
            // LineRet> at 500 and no LineGroupRet> gives a start of 500.
            startIndex = (x > y) ? x : y;
        }

        int i = resp.indexOf("<DataExtRet>", startIndex);
        // Start and end tags are paired in the order they appear, and the loop ends when either
        // search runs out.
        int e = resp.indexOf("</DataExtRet>", startIndex);

        while (i != -1 && e != -1) {
            String dataExtXml = resp.substring(i, e + 13);

            // The name and value are found by string search within this one DataExtRet. The 13 and
            // 14 added below are the lengths of <DataExtName> and <DataExtValue>.
            int startName = dataExtXml.indexOf("<DataExtName>");
            int endName = -1;
            if (startName != -1) {
                endName = dataExtXml.indexOf("</DataExtName>", startName);
            }
            int startValue = dataExtXml.indexOf("<DataExtValue>");
            int endValue = -1;
            if (startValue != -1) {
                endValue = dataExtXml.indexOf("</DataExtValue>", startValue);
            }
            // An entry missing either part is skipped without using up an index, so the output
            // indexes stay contiguous.
            if (endName != -1 && endValue != -1) {
                String customFieldName = StringUtils2.unescapeXml(dataExtXml.substring(startName + 13, endName));
                String customFieldValue = StringUtils2.unescapeXml(dataExtXml.substring(startValue + 14, endValue));

                context.setOutputAt("customfield_name", customFieldName, rec);
                context.setOutputAt("customfield_value", customFieldValue, rec);
                rec++;
            }
            // Searching past each tag, 12 characters for <DataExtRet> and 13 for </DataExtRet>,
            // finds the next pair.
            i = resp.indexOf("<DataExtRet>", i + 12);
            e = resp.indexOf("</DataExtRet>", e + 13);
        }
    }

    /**
     * Parses elements named containerName, each with Name and Value children, into arrays of
     * {name, value}, both unescaped. Null or empty input gives an empty vector. Entries with an
     * empty Name are left out, so the result can be shorter than the number of elements.
     */
    protected Vector<String[]> parseCustomFieldList(String customFieldList, String prefix, String containerName) throws QbException3 {
        Vector<String[]> customFields = new Vector<String[]>();
        if (!StringUtils2.isNullOrEmpty(customFieldList)) {

            XmlPathReader reader = new XmlPathReader();
            // The wrapper root lets a list of sibling elements parse as one document.
            String xml = "<Item>" + customFieldList + "</Item>";
            reader.parse(xml);
            reader.setXPath("/");

            int count = reader.getChildCount();

            try {
                // XPath positions are 1-based, so a runs from 1 to count.
                for (int a = 1; a < count + 1; a++) {
                    String[] customField = new String[2];

                    reader.setXPath("/Item/" + containerName + "[" + a + "]/Name");
                    customField[0] = reader.getText();

                    if (!StringUtils2.isNullOrEmpty(customField[0])) {
                        customField[0] = StringUtils2.unescapeXml(customField[0]);

                        reader.setXPath("/Item/" + containerName + "[" + a + "]/Value");
                        // Value may be empty, and only a non-empty value is unescaped.
                        customField[1] = reader.getText();
                        if (!StringUtils2.isNullOrEmpty(customField[1])) {
                            customField[1] = StringUtils2.unescapeXml(customField[1]);
                        }
                        customFields.add(customField);
                    }

                }
            } catch (Exception ex) {

                // Any error while reading entries becomes a 500 error naming the prefix input. An
                // error from parse, which runs before this block, is not converted.
                throw ErrorFactory2.formatException("500", "The {0} input has an invalid format.", new Object[] { prefix });
            }
        }

        return customFields;
    }

    /**
     * Sends custom-field requests for invoice lines. Input ItemCustomFields at index a belongs to
     * line a, and only indexes below both the input count and the builder's line count are used.
     * Each field becomes its own request through writeCustomFieldRequests, tagged with record type
     * Invoice and the builder's TxnID.
     */
    protected void addItemCustomFields(RequestContext3 context, InvoiceMessage invoiceMessage) throws QbException3 {
        String prefix = "ItemCustomFields";
        int count = context.getInputCount(prefix);

        for (int a = 0; a < count && a < invoiceMessage.getLineItemCount(); a++) {
            String customFieldList = context.getInputAt(prefix, a);
            Vector customFields = parseCustomFieldList(customFieldList, prefix, "CustomField");
            String itemLineId = invoiceMessage.getItemLineId(a);

            // In MODIFY_MODE the caller names existing lines through the itemlineid input at the
            // same index, instead of the line id the builder holds.
            if (getRequestMode() == 1) {
                itemLineId = context.getInputAt("itemlineid", a);
            }

            // The builder's QBXML version and connection string travel with each request that
            // writeCustomFieldRequests sends.
            writeCustomFieldRequests(context, invoiceMessage.getQbxmlVersion(), invoiceMessage.getConnectionString(), "Invoice", true, customFields, invoiceMessage
                .getTxnId(), itemLineId);
        }
    }

    /**
     * Same flow as the invoice form, for credit card charge lines tagged CreditCardCharge.
     */
    protected void addItemCustomFields(RequestContext3 context, CreditCardChargeRequest requestBuilder) throws QbException3 {
        String prefix = "ItemCustomFields";
        int count = context.getInputCount(prefix);

        // The loop stops at the smaller count, so custom-field inputs beyond the last line are
        // ignored.
        for (int a = 0; a < count && a < requestBuilder.getItemCount(); a++) {
            String customFieldList = context.getInputAt(prefix, a);

            Vector customFields = parseCustomFieldList(customFieldList, prefix, "CustomField");
            String itemLineId = requestBuilder.getItemLineId(a);

            if (getRequestMode() == 1) {
                itemLineId = context.getInputAt("itemlineid", a);
            }

            writeCustomFieldRequests(context, requestBuilder.getQbxmlVersion(), requestBuilder.getConnectionString(), "CreditCardCharge", true, customFields, requestBuilder
                .getTxnId(), itemLineId);
        }
    }

    /**
     * Same flow for credit card credit lines, tagged CreditCardCredit.
     */
    protected void addItemCustomFields(RequestContext3 context, CreditCardCreditRequest2 requestBuilder) throws QbException3 {
        String prefix = "ItemCustomFields";
        int count = context.getInputCount(prefix);

        for (int a = 0; a < count && a < requestBuilder.getItemCount(); a++) {
            String customFieldList = context.getInputAt(prefix, a);

            Vector customFields = parseCustomFieldList(customFieldList, prefix, "CustomField");
            String itemLineId = requestBuilder.getItemLineId(a);

            if (getRequestMode() == 1) {
                itemLineId = context.getInputAt("itemlineid", a);
            }

            writeCustomFieldRequests(context, requestBuilder.getQbxmlVersion(), requestBuilder.getConnectionString(), "CreditCardCredit", true, customFields, requestBuilder
                .getTxnId(), itemLineId);
        }
    }

    /**
     * Same flow for a RequestBuilder's lines, tagged with record type Bill.
     */
    protected void addItemCustomFields(RequestContext3 context, RequestBuilder requestBuilder) throws QbException3 {
        String prefix = "ItemCustomFields";
        int count = context.getInputCount(prefix);

        for (int a = 0; a < count && a < requestBuilder.getItemCount(); a++) {
            String customFieldList = context.getInputAt(prefix, a);
            Vector customFields = parseCustomFieldList(customFieldList, prefix, "CustomField");
            String itemLineId = requestBuilder.getItemLineId(a);

            if (getRequestMode() == 1) {
                itemLineId = context.getInputAt("itemlineid", a);
            }

            writeCustomFieldRequests(context, requestBuilder.getQbxmlVersion(), requestBuilder.getConnectionString(), "Bill", true, customFields, requestBuilder.getTxnId(), itemLineId);
        }
    }

    /**
     * Same flow for check lines, tagged Check.
     */
    protected void addItemCustomFields(RequestContext3 context, CheckRecord requestBuilder) throws QbException3 {
        String prefix = "ItemCustomFields";
        int count = context.getInputCount(prefix);

        for (int a = 0; a < count && a < requestBuilder.getItemCount(); a++) {
            String customFieldList = context.getInputAt(prefix, a);
            Vector customFields = parseCustomFieldList(customFieldList, prefix, "CustomField");
            String itemLineId = requestBuilder.getItemLineId(a);

            if (getRequestMode() == 1) {
                itemLineId = context.getInputAt("itemlineid", a);
            }

            writeCustomFieldRequests(context, requestBuilder.getQbxmlVersion(), requestBuilder.getConnectionString(), "Check", true, customFields, requestBuilder.getTxnId(), itemLineId);
        }
    }

    /**
     * Same flow for a BillPaymentRecord, bounded by getLineCount and tagged with record type
     * CreditMemo.
     */
    protected void addItemCustomFields(RequestContext3 context, BillPaymentRecord requestBuilder) throws QbException3 {
        String prefix = "ItemCustomFields";
        int count = context.getInputCount(prefix);

        for (int a = 0; a < count && a < requestBuilder.getLineCount(); a++) {
            String customFieldList = context.getInputAt(prefix, a);
            Vector customFields = parseCustomFieldList(customFieldList, prefix, "CustomField");
            String itemLineId = requestBuilder.getItemLineId(a);

            if (getRequestMode() == 1) {
                itemLineId = context.getInputAt("itemlineid", a);
            }

            writeCustomFieldRequests(context, requestBuilder.getQbxmlVersion(), requestBuilder.getConnectionString(), "CreditMemo", true, customFields, requestBuilder.getTxnId(), itemLineId);
        }
    }

    /**
     * Same flow for a QuickBooksConnection's lines, tagged Estimate.
     */
    protected void addItemCustomFields(RequestContext3 context, QuickBooksConnection requestBuilder) throws QbException3 {
        String prefix = "ItemCustomFields";
        int count = context.getInputCount(prefix);

        for (int a = 0; a < count && a < requestBuilder.getItemCount(); a++) {
            String customFieldList = context.getInputAt(prefix, a);
            Vector customFields = parseCustomFieldList(customFieldList, prefix, "CustomField");
            String itemLineId = requestBuilder.getItemLineId(a);

            if (getRequestMode() == 1) {
                itemLineId = context.getInputAt("itemlineid", a);
            }

            writeCustomFieldRequests(context, requestBuilder.getQbxmlVersion(), requestBuilder.getConnectionString(), "Estimate", true, customFields, requestBuilder
                .getTxnId(), itemLineId);
        }
    }

    /**
     * Same flow for item receipt lines, tagged ItemReceipt.
     */
    protected void addItemCustomFields(RequestContext3 context, ItemReceiptRequest2 requestBuilder) throws QbException3 {
        String prefix = "ItemCustomFields";
        int count = context.getInputCount(prefix);

        for (int a = 0; a < count && a < requestBuilder.getItemCount(); a++) {
            String customFieldList = context.getInputAt(prefix, a);
            Vector customFields = parseCustomFieldList(customFieldList, prefix, "CustomField");
            String itemLineId = requestBuilder.getItemLineId(a);

            if (getRequestMode() == 1) {
                itemLineId = context.getInputAt("itemlineid", a);
            }

            writeCustomFieldRequests(context, requestBuilder.getQbxmlVersion(), requestBuilder.getConnectionString(), "ItemReceipt", true, customFields, requestBuilder.getTxnId(), itemLineId);
        }
    }

    /**
     * Same flow for a QbSessionWrapper's lines, tagged PurchaseOrder.
     */
    protected void addItemCustomFields(RequestContext3 context, QbSessionWrapper requestBuilder) throws QbException3 {
        String prefix = "ItemCustomFields";
        int count = context.getInputCount(prefix);

        for (int a = 0; a < count && a < requestBuilder.getItemCount(); a++) {
            String customFieldList = context.getInputAt(prefix, a);
            Vector customFields = parseCustomFieldList(customFieldList, prefix, "CustomField");
            String itemLineId = requestBuilder.getItemLineId(a);

            if (getRequestMode() == 1) {
                itemLineId = context.getInputAt("itemlineid", a);
            }

            writeCustomFieldRequests(context, requestBuilder.getQbxmlVersion(), requestBuilder.getConnectionString(), "PurchaseOrder", true, customFields, requestBuilder
                .getTxnId(), itemLineId);
        }
    }

    /**
     * Same flow for sales order lines, bounded by getLineItemCount and tagged SalesOrder.
     */
    protected void addItemCustomFields(RequestContext3 context, SalesOrderRequest requestBuilder) throws QbException3 {
        String prefix = "ItemCustomFields";
        int count = context.getInputCount(prefix);

        for (int a = 0; a < count && a < requestBuilder.getLineItemCount(); a++) {
            String customFieldList = context.getInputAt(prefix, a);
            Vector customFields = parseCustomFieldList(customFieldList, prefix, "CustomField");
            String itemLineId = requestBuilder.getItemLineId(a);

            if (getRequestMode() == 1) {
                itemLineId = context.getInputAt("itemlineid", a);
            }

            writeCustomFieldRequests(context, requestBuilder.getQbxmlVersion(), requestBuilder.getConnectionString(), "SalesOrder", true, customFields, requestBuilder.getTxnId(), itemLineId);
        }
    }

    /**
     * Same flow for sales receipt lines, tagged SalesReceipt.
     */
    protected void addItemCustomFields(RequestContext3 context, SalesReceiptRequest requestBuilder) throws QbException3 {
        String prefix = "ItemCustomFields";
        int count = context.getInputCount(prefix);

        for (int a = 0; a < count && a < requestBuilder.getLineItemCount(); a++) {
            String customFieldList = context.getInputAt(prefix, a);
            Vector customFields = parseCustomFieldList(customFieldList, prefix, "CustomField");
            String itemLineId = requestBuilder.getItemLineId(a);

            if (getRequestMode() == 1) {
                itemLineId = context.getInputAt("itemlineid", a);
            }

            writeCustomFieldRequests(context, requestBuilder.getQbxmlVersion(), requestBuilder.getConnectionString(), "SalesReceipt", true, customFields, requestBuilder.getTxnId(), itemLineId);
        }
    }

    /**
     * Same flow for a QbConnection's lines, tagged VendorCredit.
     */
    protected void addItemCustomFields(RequestContext3 context, QbConnection requestBuilder) throws QbException3 {
        String prefix = "ItemCustomFields";
        int count = context.getInputCount(prefix);

        for (int a = 0; a < count && a < requestBuilder.getItemCount(); a++) {
            String customFieldList = context.getInputAt(prefix, a);
            Vector customFields = parseCustomFieldList(customFieldList, prefix, "CustomField");
            String itemLineId = requestBuilder.getItemLineId(a);

            if (getRequestMode() == 1) {
                itemLineId = context.getInputAt("itemlineid", a);
            }

            writeCustomFieldRequests(context, requestBuilder.getQbxmlVersion(), requestBuilder.getConnectionString(), "VendorCredit", true, customFields, requestBuilder.getTxnId(), itemLineId);
        }
    }

    /**
     * Sends one request per custom field at once, logging each first. host carries the QBXML
     * version, port the connection string and repName the TxnID, and sendQbxmlRequest and
     * buildDataExtRequest use them in those roles. In mode 0 every field is added. Mode 1 picks
     * Del or Mod for each field by its value. Any other mode, such as the -1 returned by this
     * class, sends nothing.
     */
    private void writeCustomFieldRequests(RequestContext3 context, String host, String port, String record, boolean isTransaction, Vector<String[]> fields, String repName, String itemLineId) throws QbException3 {
        for (int a = 0; a < fields.size(); a++) {
            String[] customField = fields.elementAt(a);

            if (getRequestMode() == 0) {

                String sqlRequest = buildDataExtRequest("Add", isTransaction, record, repName, itemLineId, customField[0], customField[1]);

                logMessage(context, "Adding custom field:\r\n" + sqlRequest + "\r\n");
                sendQbxmlRequest(sqlRequest, host, port);
            }
            else if (getRequestMode() == 1) {

                // An empty value removes the custom field
                if (StringUtils2.isNullOrEmpty(customField[1])) {

                    // buildDataExtRequest leaves the value out of Del requests, so the empty value
                    // passed here is never written.
                    String sqlRequest = buildDataExtRequest("Del", isTransaction, record, repName, itemLineId, customField[0], customField[1]);

                    logMessage(context, "Deleting custom field:\r\n" + sqlRequest + "\r\n");
                    sendQbxmlRequest(sqlRequest, host, port);
                } else {

                    String sqlRequest = buildDataExtRequest("Mod", isTransaction, record, repName, itemLineId, customField[0], customField[1]);

                    logMessage(context, "Updating custom field:\r\n" + sqlRequest + "\r\n");
                    sendQbxmlRequest(sqlRequest, host, port);
                }

            }
        }
    }

    /**
     * Builds a complete DataExt request of type Add, Mod or Del. Example: Mod for transaction
     * Invoice, TxnID T-1, line L-2, name Color, value Red gives <QBXML><QBXMLMsgsRq
     * onError="stopOnError"><DataExtModRq><DataExtMod><OwnerID>0</OwnerID><DataExtName>Color</DataExtName><TxnDataExtType>Invoice</TxnDataExtType><TxnID>T-1</TxnID><TxnLineID>L-2</TxnLineID><DataExtValue>Red</DataExtValue></DataExtMod></DataExtModRq></QBXMLMsgsRq></QBXML>.
     */
    protected static String buildDataExtRequest(String type, boolean isTransaction, String record, String itemName, String itemLineId, String customFieldName, String customFieldValue) {
        String request = String.format("<QBXML><QBXMLMsgsRq onError=\"stopOnError\"><DataExt%1$sRq><DataExt%2$s><OwnerID>0</OwnerID><DataExtName>%3$s</DataExtName>", new Object[] { type, type, escapeXmlValue(customFieldName) });

        if (!isTransaction) {
            // For list records, itemName is written as the ListID inside ListObjRef.
            request = String.valueOf(request) + String.format("<ListDataExtType>%1$s</ListDataExtType><ListObjRef><ListID>%2$s</ListID></ListObjRef>", new Object[] { record, escapeXmlValue(itemName) });
        }
        else {

            // TxnLineID is written only when itemLineId has text, so an empty id names the
            // transaction itself.
            request = String.valueOf(request) + String.format("<TxnDataExtType>%1$s</TxnDataExtType><TxnID>%2$s</TxnID>%3$s", new Object[] { record, escapeXmlValue(itemName),
                    StringUtils2.isNullOrEmpty(itemLineId) ? "" : ("<TxnLineID>" + escapeXmlValue(itemLineId) + "</TxnLineID>"), type });
        }

        // Del requests carry no value, while Add and Mod always carry one, escaped.
        if (!type.equals("Del")) {
            request = String.valueOf(request) + "<DataExtValue>" + escapeXmlValue(customFieldValue) + "</DataExtValue>";
        }

        // The request and message elements are closed under the same type they were opened with.
        request = String.valueOf(request) + String.format("</DataExt%1$s></DataExt%1$sRq></QBXMLMsgsRq></QBXML>", new Object[] { type, type });

        return request;
    }

    /**
     * Escapes XML special characters and passes null through as null.
     */
    protected static String escapeXmlValue(String value) {
        return (value == null) ? null : StringUtils2.escapeXml(value);
    }

    /**
     * Sends one request through a new NoteBuilder on each call, with port as its connection
     * string. host goes into the processing instruction: "6.0" gives <?qbxml version="6.0"?> after
     * the XML declaration.
     */
    protected void sendQbxmlRequest(String qbXml, String host, String port) {
        NoteBuilder rp = new NoteBuilder();
        rp.setConnectionString(port);
        rp.sendRequest(String.format("<?xml version=\"1.0\" ?>\r\n<?qbxml version=\"%1$s\"?>\r\n%2$s", new Object[] { host, qbXml }));
    }

    /**
     * Passes the SSLServerCert input to the builder as SSLAcceptServerCert=<value>, without
     * quotes. A missing or empty input leaves the builder untouched, and any failure is rethrown
     * as a WrappedOAuthException. The overloads below repeat this for each builder type, and each
     * applyConnectionOptions overload calls the one for its own type last.
     */
    protected void applySslServerCert(RequestContext3 context, QueryBuilder2 queryBuilder) throws QbException3 {
        try {
            String sslServerCert = context.getInput("SSLServerCert");
            if (!StringUtils2.isNullOrEmpty(sslServerCert)) {
                queryBuilder.config("SSLAcceptServerCert=" + sslServerCert);
            }
        } catch (Exception e) {
            throw new WrappedOAuthException(e);
        }
    }

    /**
     * NoteBuilder form of the certificate step, run by the NoteBuilder overload of
     * applyConnectionOptions.
     */
    protected void applySslServerCert(RequestContext3 context, NoteBuilder queryBuilder) throws QbException3 {
        try {
            String sslServerCert = context.getInput("SSLServerCert");
            if (!StringUtils2.isNullOrEmpty(sslServerCert)) {
                queryBuilder.config("SSLAcceptServerCert=" + sslServerCert);
            }
        } catch (Exception e) {
            throw new WrappedOAuthException(e);
        }
    }

    /**
     * QbxmlMessageWriterB form. The certificate text goes into the config string unquoted.
     */
    protected void applySslServerCert(RequestContext3 context, QbxmlMessageWriterB queryBuilder) throws QbException3 {
        try {
            String sslServerCert = context.getInput("SSLServerCert");
            if (!StringUtils2.isNullOrEmpty(sslServerCert)) {
                queryBuilder.config("SSLAcceptServerCert=" + sslServerCert);
            }
        } catch (Exception e) {
            throw new WrappedOAuthException(e);
        }
    }

    /**
     * QbxmlMessageWriterC form. A failing config call surfaces as a WrappedOAuthException.
     */
    protected void applySslServerCert(RequestContext3 context, QbxmlMessageWriterC queryBuilder) throws QbException3 {
        try {
            String sslServerCert = context.getInput("SSLServerCert");
            if (!StringUtils2.isNullOrEmpty(sslServerCert)) {
                queryBuilder.config("SSLAcceptServerCert=" + sslServerCert);
            }
        } catch (Exception e) {
            throw new WrappedOAuthException(e);
        }
    }

    /**
     * OutputRecord form, run at the end of the OutputRecord overload of applyConnectionOptions.
     */
    protected void applySslServerCert(RequestContext3 context, OutputRecord queryBuilder) throws QbException3 {
        try {
            String sslServerCert = context.getInput("SSLServerCert");
            if (!StringUtils2.isNullOrEmpty(sslServerCert)) {
                queryBuilder.config("SSLAcceptServerCert=" + sslServerCert);
            }
        } catch (Exception e) {
            throw new WrappedOAuthException(e);
        }
    }

    /**
     * RequestBuilder form. It makes no config call when no certificate input is given.
     */
    protected void applySslServerCert(RequestContext3 context, RequestBuilder queryBuilder) throws QbException3 {
        try {
            String sslServerCert = context.getInput("SSLServerCert");
            if (!StringUtils2.isNullOrEmpty(sslServerCert)) {
                queryBuilder.config("SSLAcceptServerCert=" + sslServerCert);
            }
        } catch (Exception e) {
            throw new WrappedOAuthException(e);
        }
    }

    /**
     * QbxmlMessageWriterD form of the same conditional SSLAcceptServerCert setting.
     */
    protected void applySslServerCert(RequestContext3 context, QbxmlMessageWriterD queryBuilder) throws QbException3 {
        try {
            String sslServerCert = context.getInput("SSLServerCert");
            if (!StringUtils2.isNullOrEmpty(sslServerCert)) {
                queryBuilder.config("SSLAcceptServerCert=" + sslServerCert);
            }
        } catch (Exception e) {
            throw new WrappedOAuthException(e);
        }
    }

    /**
     * CheckRecord form. CheckRecord builders also get record-to-file handling and item custom
     * fields from this class.
     */
    protected void applySslServerCert(RequestContext3 context, CheckRecord queryBuilder) throws QbException3 {
        try {
            String sslServerCert = context.getInput("SSLServerCert");
            if (!StringUtils2.isNullOrEmpty(sslServerCert)) {
                queryBuilder.config("SSLAcceptServerCert=" + sslServerCert);
            }
        } catch (Exception e) {
            throw new WrappedOAuthException(e);
        }
    }

    /**
     * CreditCardChargeRequest form, wrapping any error in a WrappedOAuthException.
     */
    protected void applySslServerCert(RequestContext3 context, CreditCardChargeRequest queryBuilder) throws QbException3 {
        try {
            String sslServerCert = context.getInput("SSLServerCert");
            if (!StringUtils2.isNullOrEmpty(sslServerCert)) {
                queryBuilder.config("SSLAcceptServerCert=" + sslServerCert);
            }
        } catch (Exception e) {
            throw new WrappedOAuthException(e);
        }
    }

    /**
     * CreditCardCreditRequest2 form. An empty SSLServerCert leaves the setting as the builder had
     * it.
     */
    protected void applySslServerCert(RequestContext3 context, CreditCardCreditRequest2 queryBuilder) throws QbException3 {
        try {
            String sslServerCert = context.getInput("SSLServerCert");
            if (!StringUtils2.isNullOrEmpty(sslServerCert)) {
                queryBuilder.config("SSLAcceptServerCert=" + sslServerCert);
            }
        } catch (Exception e) {
            throw new WrappedOAuthException(e);
        }
    }

    /**
     * CustomerBuilder form, called by its applyConnectionOptions overload after the connection
     * string is set.
     */
    protected void applySslServerCert(RequestContext3 context, CustomerBuilder queryBuilder) throws QbException3 {
        try {
            String sslServerCert = context.getInput("SSLServerCert");
            if (!StringUtils2.isNullOrEmpty(sslServerCert)) {
                queryBuilder.config("SSLAcceptServerCert=" + sslServerCert);
            }
        } catch (Exception e) {
            throw new WrappedOAuthException(e);
        }
    }

    /**
     * BillPaymentRecord form, passing SSLAcceptServerCert=<value> when the input has text.
     */
    protected void applySslServerCert(RequestContext3 context, BillPaymentRecord queryBuilder) throws QbException3 {
        try {
            String sslServerCert = context.getInput("SSLServerCert");
            if (!StringUtils2.isNullOrEmpty(sslServerCert)) {
                queryBuilder.config("SSLAcceptServerCert=" + sslServerCert);
            }
        } catch (Exception e) {
            throw new WrappedOAuthException(e);
        }
    }

    /**
     * DepositRecord form. The input is read by the exact name SSLServerCert.
     */
    protected void applySslServerCert(RequestContext3 context, DepositRecord queryBuilder) throws QbException3 {
        try {
            String sslServerCert = context.getInput("SSLServerCert");
            if (!StringUtils2.isNullOrEmpty(sslServerCert)) {
                queryBuilder.config("SSLAcceptServerCert=" + sslServerCert);
            }
        } catch (Exception e) {
            throw new WrappedOAuthException(e);
        }
    }

    /**
     * EmployeeRecord form, with the same rule: configure only for a non-empty input.
     */
    protected void applySslServerCert(RequestContext3 context, EmployeeRecord queryBuilder) throws QbException3 {
        try {
            String sslServerCert = context.getInput("SSLServerCert");
            if (!StringUtils2.isNullOrEmpty(sslServerCert)) {
                queryBuilder.config("SSLAcceptServerCert=" + sslServerCert);
            }
        } catch (Exception e) {
            throw new WrappedOAuthException(e);
        }
    }

    /**
     * QuickBooksConnection form. Errors from reading the input and from configuring are both
     * wrapped.
     */
    protected void applySslServerCert(RequestContext3 context, QuickBooksConnection queryBuilder) throws QbException3 {
        try {
            String sslServerCert = context.getInput("SSLServerCert");
            if (!StringUtils2.isNullOrEmpty(sslServerCert)) {
                queryBuilder.config("SSLAcceptServerCert=" + sslServerCert);
            }
        } catch (Exception e) {
            throw new WrappedOAuthException(e);
        }
    }

    /**
     * InvoiceMessage form, run last by its applyConnectionOptions overload.
     */
    protected void applySslServerCert(RequestContext3 context, InvoiceMessage queryBuilder) throws QbException3 {
        try {
            String sslServerCert = context.getInput("SSLServerCert");
            if (!StringUtils2.isNullOrEmpty(sslServerCert)) {
                queryBuilder.config("SSLAcceptServerCert=" + sslServerCert);
            }
        } catch (Exception e) {
            throw new WrappedOAuthException(e);
        }
    }

    /**
     * ItemQuery form of the certificate step, with no effect when the input is empty.
     */
    protected void applySslServerCert(RequestContext3 context, ItemQuery queryBuilder) throws QbException3 {
        try {
            String sslServerCert = context.getInput("SSLServerCert");
            if (!StringUtils2.isNullOrEmpty(sslServerCert)) {
                queryBuilder.config("SSLAcceptServerCert=" + sslServerCert);
            }
        } catch (Exception e) {
            throw new WrappedOAuthException(e);
        }
    }

    /**
     * ItemReceiptRequest2 form, called from its applyConnectionOptions overload.
     */
    protected void applySslServerCert(RequestContext3 context, ItemReceiptRequest2 queryBuilder) throws QbException3 {
        try {
            String sslServerCert = context.getInput("SSLServerCert");
            if (!StringUtils2.isNullOrEmpty(sslServerCert)) {
                queryBuilder.config("SSLAcceptServerCert=" + sslServerCert);
            }
        } catch (Exception e) {
            throw new WrappedOAuthException(e);
        }
    }

    /**
     * TransactionWrapper form. The value is passed through unchanged after the equals sign.
     */
    protected void applySslServerCert(RequestContext3 context, TransactionWrapper queryBuilder) throws QbException3 {
        try {
            String sslServerCert = context.getInput("SSLServerCert");
            if (!StringUtils2.isNullOrEmpty(sslServerCert)) {
                queryBuilder.config("SSLAcceptServerCert=" + sslServerCert);
            }
        } catch (Exception e) {
            throw new WrappedOAuthException(e);
        }
    }

    /**
     * QbSessionWrapper form of the conditional certificate setting.
     */
    protected void applySslServerCert(RequestContext3 context, QbSessionWrapper queryBuilder) throws QbException3 {
        try {
            String sslServerCert = context.getInput("SSLServerCert");
            if (!StringUtils2.isNullOrEmpty(sslServerCert)) {
                queryBuilder.config("SSLAcceptServerCert=" + sslServerCert);
            }
        } catch (Exception e) {
            throw new WrappedOAuthException(e);
        }
    }

    /**
     * QbxmlMessageWriterK form, wrapping failures like the other overloads.
     */
    protected void applySslServerCert(RequestContext3 context, QbxmlMessageWriterK queryBuilder) throws QbException3 {
        try {
            String sslServerCert = context.getInput("SSLServerCert");
            if (!StringUtils2.isNullOrEmpty(sslServerCert)) {
                queryBuilder.config("SSLAcceptServerCert=" + sslServerCert);
            }
        } catch (Exception e) {
            throw new WrappedOAuthException(e);
        }
    }

    /**
     * SalesOrderRequest form, skipped when SSLServerCert is empty.
     */
    protected void applySslServerCert(RequestContext3 context, SalesOrderRequest queryBuilder) throws QbException3 {
        try {
            String sslServerCert = context.getInput("SSLServerCert");
            if (!StringUtils2.isNullOrEmpty(sslServerCert)) {
                queryBuilder.config("SSLAcceptServerCert=" + sslServerCert);
            }
        } catch (Exception e) {
            throw new WrappedOAuthException(e);
        }
    }

    /**
     * SalesReceiptRequest form, run after the connection string in applyConnectionOptions.
     */
    protected void applySslServerCert(RequestContext3 context, SalesReceiptRequest queryBuilder) throws QbException3 {
        try {
            String sslServerCert = context.getInput("SSLServerCert");
            if (!StringUtils2.isNullOrEmpty(sslServerCert)) {
                queryBuilder.config("SSLAcceptServerCert=" + sslServerCert);
            }
        } catch (Exception e) {
            throw new WrappedOAuthException(e);
        }
    }

    /**
     * QbUpdateBuilder form of the certificate step.
     */
    protected void applySslServerCert(RequestContext3 context, QbUpdateBuilder queryBuilder) throws QbException3 {
        try {
            String sslServerCert = context.getInput("SSLServerCert");
            if (!StringUtils2.isNullOrEmpty(sslServerCert)) {
                queryBuilder.config("SSLAcceptServerCert=" + sslServerCert);
            }
        } catch (Exception e) {
            throw new WrappedOAuthException(e);
        }
    }

    /**
     * QbxmlMessageWriterN form. It makes one config call, and only when the input has text.
     */
    protected void applySslServerCert(RequestContext3 context, QbxmlMessageWriterN queryBuilder) throws QbException3 {
        try {
            String sslServerCert = context.getInput("SSLServerCert");
            if (!StringUtils2.isNullOrEmpty(sslServerCert)) {
                queryBuilder.config("SSLAcceptServerCert=" + sslServerCert);
            }
        } catch (Exception e) {
            throw new WrappedOAuthException(e);
        }
    }

    /**
     * QbRecordWrapper form, with errors wrapped in a WrappedOAuthException.
     */
    protected void applySslServerCert(RequestContext3 context, QbRecordWrapper queryBuilder) throws QbException3 {
        try {
            String sslServerCert = context.getInput("SSLServerCert");
            if (!StringUtils2.isNullOrEmpty(sslServerCert)) {
                queryBuilder.config("SSLAcceptServerCert=" + sslServerCert);
            }
        } catch (Exception e) {
            throw new WrappedOAuthException(e);
        }
    }

    /**
     * QbConnection form, called by the QbConnection overload of applyConnectionOptions.
     */
    protected void applySslServerCert(RequestContext3 context, QbConnection queryBuilder) throws QbException3 {
        try {
            String sslServerCert = context.getInput("SSLServerCert");
            if (!StringUtils2.isNullOrEmpty(sslServerCert)) {
                queryBuilder.config("SSLAcceptServerCert=" + sslServerCert);
            }
        } catch (Exception e) {
            throw new WrappedOAuthException(e);
        }
    }

    /**
     * QbxmlMessageWriterO form of the same step.
     */
    protected void applySslServerCert(RequestContext3 context, QbxmlMessageWriterO queryBuilder) throws QbException3 {
        try {
            String sslServerCert = context.getInput("SSLServerCert");
            if (!StringUtils2.isNullOrEmpty(sslServerCert)) {
                queryBuilder.config("SSLAcceptServerCert=" + sslServerCert);
            }
        } catch (Exception e) {
            throw new WrappedOAuthException(e);
        }
    }

    // The callers pass the first and last modified date and the maximum results.
    protected void applySearchFilters(RequestContext3 context, QueryBuilder2 queryBuilder, String iteratorType, String iteratorID, String maxResults) throws QbException3 {
        // Searches always request line items, and unlike applyQueryFilters there is no input here
        // to turn them off.
        try {
            queryBuilder.setIncludeLineItems(true);

            // Each bound is applied only when it has text, so an empty string leaves that end of
            // the range open.
            if (!StringUtils2.isNullOrEmpty(iteratorType)) {
                queryBuilder.setModifiedDateStart(iteratorType);
            }

            if (!StringUtils2.isNullOrEmpty(iteratorID)) {
                queryBuilder.setModifiedDateEnd(iteratorID);
            }

            // The name filter applies only to a non-empty name. namematchtype defaults to CONTAINS
            // and is compared in upper case.
            String name = context.getInput("name");
            if (!StringUtils2.isNullOrEmpty(context.getInput("name"))) {

                String matchType = "CONTAINS";
                if (!StringUtils2.isNullOrEmpty(context.getInput("namematchtype"))) {
                    matchType = context.getInput("namematchtype").toUpperCase();
                }

                // Any type ending in STARTSWITH selects starts-with, while ENDSWITH and CONTAINS
                // must match exactly. Other types are errors: "exact" becomes EXACT and is
                // rejected here, although applyQueryFilters accepts it for reference numbers.
                if (matchType.endsWith("STARTSWITH")) {
                    queryBuilder.setNameStartsWith(name);
                } else if (matchType.equals("ENDSWITH")) {
                    queryBuilder.setNameEndsWith(name);
                } else if (matchType.equals("CONTAINS")) {
                    queryBuilder.setNameContains(name);
                } else {
                    throw ErrorFactory2.formatException("500", "An unknown matchtype was specified: {0}.", new Object[] { matchType });
                }
            }

            // activestatus maps empty to 0, ALL to 3, ACTIVE to 1 and INACTIVE to 2,
            // case-sensitively. Any other text leaves the status as the builder had it.
            String activeStatus = context.getInput("activestatus");
            if (StringUtils2.isNullOrEmpty(activeStatus)) {
                queryBuilder.setActiveStatus(0);
            } else if (activeStatus.equals("ALL")) {
                queryBuilder.setActiveStatus(3);
            } else if (activeStatus.equals("ACTIVE")) {
                queryBuilder.setActiveStatus(1);
            } else if (activeStatus.equals("INACTIVE")) {
                queryBuilder.setActiveStatus(2);
            }

            // isactive is read after activestatus and overrides it. true, t or 1 gives 1, the
            // ACTIVE code, and false, f or 0 gives 2, the INACTIVE code, in any letter case. Other
            // text changes nothing.
            if (!StringUtils2.isNullOrEmpty(context.getInput("isactive"))) {
                String isActive = context.getInput("isactive").toLowerCase();
                if (isActive.equals("true") || isActive.equals("t") || isActive.equals("1")) {
                    queryBuilder.setActiveStatus(1);
                } else if (isActive.equals("false") || isActive.equals("f") || isActive.equals("0")) {
                    queryBuilder.setActiveStatus(2);
                }
            }

            // maxResults must parse as a number: "25" sets 25, while "ten" raises the non-integral
            // MaxResults error.
            if (!StringUtils2.isNullOrEmpty(maxResults)) {
                try {
                    queryBuilder.setMaxResults(NumberParser.parseNumber(maxResults));
                }
                catch (Exception e) {
                    throw ErrorFactory2.formatException("500", "A non-integral value was specified for {0}, which must be an integer.", new Object[] { "MaxResults" });
                }
            }

            // The SSL certificate is set after all the filters.
            applySslServerCert(context, queryBuilder);
        }
        catch (Exception e)
        {
            // Every exception from the block, including the formatted errors thrown above, reaches
            // the caller wrapped in a WrappedOAuthException.
            throw new WrappedOAuthException(e);
        }
    }

    // The callers pass: reference number, entity name, entity id, account name, account id,
    // first and last transaction date, first and last modified date, maximum results.
    protected void applyQueryFilters(RequestContext3 context, QueryBuilder2 queryBuilder, String pendingStatus, String fromTxnDateStr, String toTxnDateStr, String toRefnumber, String fromRefnumber, String modifiedSince, String settings, String iteratorType, String iteratorID, String maxResults) throws QbException3 {
        try {
            queryBuilder.setQbxmlVersion(context.getInput("qbxmlversion"));
            // a get by id (qbGet<Entity>) is the search of that one transaction
            if (!StringUtils2.isNullOrEmpty(context.getInput("id")))
                queryBuilder.setId(context.getInput("id"));

            // Linked transactions and line items start included. Only an input equal to false, in
            // any letter case, turns either one off.
            queryBuilder.setIncludeLinkedTxns(true);
            queryBuilder.setIncludeLineItems(true);

            if (!StringUtils2.isNullOrEmpty(context.getInput("includelinkedtxns")) && context.getInput("includelinkedtxns").toLowerCase().equals("false")) {
                queryBuilder.setIncludeLinkedTxns(false);
            }

            if (!StringUtils2.isNullOrEmpty(context.getInput("includelineitems")) && context.getInput("includelineitems").toLowerCase().equals("false")) {
                queryBuilder.setIncludeLineItems(false);
            }

            // The reference number filter applies only when it has text. referencenumbermatchtype
            // defaults to CONTAINS and, unlike the name match in applySearchFilters, also accepts
            // EXACT.
            if (!StringUtils2.isNullOrEmpty(pendingStatus)) {
                String matchType;
                if (!StringUtils2.isNullOrEmpty(context.getInput("referencenumbermatchtype"))) {
                    matchType = context.getInput("referencenumbermatchtype").toUpperCase();
                } else {
                    matchType = "CONTAINS";
                }

                // Example: a match type of "exact" becomes EXACT and calls setRefNumber with the
                // whole value.
                if (matchType.endsWith("STARTSWITH")) {
                    queryBuilder.setRefNumberStartsWith(pendingStatus);
                } else if (matchType.equals("ENDSWITH")) {
                    queryBuilder.setRefNumberEndsWith(pendingStatus);
                } else if (matchType.equals("CONTAINS")) {
                    queryBuilder.setRefNumberContains(pendingStatus);
                } else if (matchType.equals("EXACT")) {
                    queryBuilder.setRefNumber(pendingStatus);
                } else {
                    throw ErrorFactory2.formatException("500", "An unknown matchtype was specified: {0}.", new Object[] { matchType });
                }
            }

            // Each of these filters is set only when its value is non-empty, so empty strings
            // leave the builder's filters as they were.
            if (!StringUtils2.isNullOrEmpty(fromTxnDateStr)) {
                queryBuilder.setEntityName(fromTxnDateStr);
            }

            if (!StringUtils2.isNullOrEmpty(toTxnDateStr)) {
                queryBuilder.setEntityId(toTxnDateStr);
            }

            if (!StringUtils2.isNullOrEmpty(toRefnumber)) {
                queryBuilder.setAccountName(toRefnumber);
            }

            if (!StringUtils2.isNullOrEmpty(fromRefnumber)) {
                queryBuilder.setAccountId(fromRefnumber);
            }

            if (!StringUtils2.isNullOrEmpty(modifiedSince)) {
                queryBuilder.setTxnDateStart(modifiedSince);
            }

            if (!StringUtils2.isNullOrEmpty(settings)) {
                queryBuilder.setTxnDateEnd(settings);
            }

            if (!StringUtils2.isNullOrEmpty(iteratorType)) {
                queryBuilder.setModifiedDateStart(iteratorType);
            }

            if (!StringUtils2.isNullOrEmpty(iteratorID)) {
                queryBuilder.setModifiedDateEnd(iteratorID);
            }

            // Same MaxResults parsing and error as in applySearchFilters.
            if (!StringUtils2.isNullOrEmpty(maxResults)) {
                try {
                    queryBuilder.setMaxResults(NumberParser.parseNumber(maxResults));
                }
                catch (Exception e) {
                    throw ErrorFactory2.formatException("500", "A non-integral value was specified for {0}, which must be an integer.", new Object[] { "MaxResults" });
                }
            }

            applySslServerCert(context, queryBuilder);
        }
        catch (Exception e)
        {
            // The unknown match type and MaxResults errors are wrapped too, like every other
            // exception from the block.
            throw new WrappedOAuthException(e);
        }
    }

    /**
     * Applies the item line at input index i to lineGroups, a list of ItemGroupLine objects,
     * following item_behavior ADD, UPDATE or DELETE in any letter case. Returns true when the
     * input changed a group or an item inside one. Returns false when the input does not name a
     * group line or its target is not found. lineGroupIndex becomes the kind of any group created.
     */
    protected boolean addOrUpdateItemLine(Vector lineGroups, int lineGroupIndex, RequestContext3 context, int i) throws QbException3 {
        // key is the line's TxnLineID for UPDATE and DELETE. For ADD it is replaced by -1 below.
        String key = context.getInputAt("itemlineid", i);
        String value1 = context.getInputAt("itemname", i);
        String value2 = context.getInputAt("itemid", i);
        String value3 = context.getInputAt("itemdescription", i);
        String value4 = context.getInputAt("itemquantity", i);
        String value5 = context.getInputAt("itemunitofmeasure", i);
        String value6 = context.getInputAt("itemcost", i);
        String value7 = context.getInputAt("itemamount", i);
        String value8 = context.getInputAt("itemcustomer", i);
        String value9 = context.getInputAt("itemcustomerid", i);
        String value10 = context.getInputAt("itemclass", i);
        String value11 = context.getInputAt("itemclassid", i);
        String value12 = context.getInputAt("itemtaxcode", i);
        String value13 = context.getInputAt("itemtaxcodeid", i);
        String value14 = context.getInputAt("itembillablestatus", i);
        String value15 = context.getInputAt("itemoverrideaccount", i);
        String value16 = context.getInputAt("itemoverrideaccountid", i);
        String value17 = context.getInputAt("itemgroup", i);
        String value18 = context.getInputAt("itemgroupid", i);
        String value19 = context.getInputAt("itemother1", i);
        String value20 = context.getInputAt("itemother2", i);
        String value21 = context.getInputAt("itempricelevel", i);
        String value22 = context.getInputAt("itempricelevelid", i);
        String value23 = context.getInputAt("itemrate", i);
        String value24 = context.getInputAt("itemratepercent", i);
        String value25 = context.getInputAt("itemservicedate", i);
        String value26 = context.getInputAt("itemmanuallyclosed", i);
        // Compared in upper case, so add, Add and ADD behave alike.
        String itemBehavior = context.getInputAt("item_behavior", i);
        String qbVersion = context.getInput("qbxmlversion");

        int itemIndex = -1;
        ItemGroupLine itemGroup = null;

        // Find the group line this item belongs to
        for (int a = 0; a < lineGroups.size(); a++) {
            ItemGroupLine tmpGroup = (ItemGroupLine) lineGroups.get(a);

            // ADD matches a group by group id or group name. UPDATE and DELETE match the group
            // line's own TxnLineID. The first match wins.
            if (((
                !StringUtils2.isNullOrEmpty(value18) && tmpGroup.getItemGroupId().equals(value18)) || (
                !StringUtils2.isNullOrEmpty(value17) && tmpGroup.getItemGroupName().equals(value17))) && itemBehavior
                .toUpperCase().equals("ADD")) {

                itemGroup = tmpGroup;

                break;
            }

            if (!StringUtils2.isNullOrEmpty(key) && tmpGroup.getTxnLineId().equals(key) && (itemBehavior
                .toUpperCase().equals("UPDATE") || itemBehavior.toUpperCase().equals("DELETE"))) {

                itemGroup = tmpGroup;

                break;
            }
        }

        if (itemBehavior.toUpperCase().equals("ADD")) {

            // Added groups and items get the line id -1, whatever itemlineid was given.
            key = "-1";

            if (itemGroup == null) {

                // ADD with no existing group and neither a group name nor an id is not a group
                // line.
                if (StringUtils2.isNullOrEmpty(value17) && StringUtils2.isNullOrEmpty(value18)) {
                    return false;
                }

                // A new group takes its kind from lineGroupIndex, its QBXML version from the
                // input, and whichever of id and name are given.
                itemGroup = new ItemGroupLine();
                itemGroup.setKind(lineGroupIndex);
                itemGroup.setTxnLineId(key);
                itemGroup.setQbxmlVersion(qbVersion);

                if (!StringUtils2.isNullOrEmpty(value18))
                    itemGroup.setItemGroupId(value18);
                if (!StringUtils2.isNullOrEmpty(value17)) {
                    itemGroup.setItemGroupName(value17);
                }
                // The new group joins lineGroups, so later inputs with the same group id or name
                // attach to it.
                lineGroups.add(itemGroup);
            }

            // Without an item only the group itself is changed
            if (StringUtils2.isNullOrEmpty(value1) && StringUtils2.isNullOrEmpty(value2)) {

                if (!StringUtils2.isNullOrEmpty(value4)) {
                    itemGroup.setQuantity(value4);
                }

                if (!StringUtils2.isNullOrEmpty(value5)) {
                    itemGroup.setUnitOfMeasure(value5);
                }
                return true;
            }

            // The new item is appended, so its index is the last one.
            itemGroup.addItem();

            itemIndex = itemGroup.getItemCount() - 1;
        }
        else if (itemBehavior.toUpperCase().equals("UPDATE")) {

            // An UPDATE of a group line itself changes only the group's quantity and unit.
            // Quantity needs a non-empty value, while unit follows isValueSet, so in modify mode
            // an empty unit clears it.
            if (itemGroup != null) {

                if (!StringUtils2.isNullOrEmpty(value4)) {
                    itemGroup.setQuantity(value4);
                }

                if (isValueSet(value5)) {
                    itemGroup.setUnitOfMeasure(value5);
                }
                return true;
            }

            // Otherwise the id names an item inside some group. Every group's items are searched,
            // and if none matches the method ends with false.
            for (int a = 0; a < lineGroups.size(); a++) {

                ItemGroupLine tmpLineGroup = (ItemGroupLine) lineGroups.get(a);
                for (int b = 0; b < tmpLineGroup.getItemCount(); b++) {

                    if (tmpLineGroup.getItemTxnLineId(b).equals(key)) {

                        itemGroup = tmpLineGroup;
                        itemIndex = b;

                        break;
                    }
                }
                if (itemGroup != null)
                    break;
            }
        } else {
            if (itemBehavior
                .toUpperCase().equals("DELETE")) {

                // DELETE of an item finds it by line id across groups and removes it. An unknown
                // id returns false.
                if (itemGroup == null) {
                    for (int a = 0; a < lineGroups.size(); a++) {
                        ItemGroupLine tmpLineGroup = (ItemGroupLine) lineGroups.get(a);
                        for (int b = 0; b < tmpLineGroup.getItemCount(); b++) {
                            if (tmpLineGroup.getItemTxnLineId(b).equals(key)) {
                                itemGroup = tmpLineGroup;
                                itemIndex = b;
                                break;
                            }
                        }
                        if (itemGroup != null) {
                            break;
                        }
                    }

                    if (itemGroup == null || itemIndex == -1) {
                        return false;
                    }

                    itemGroup.removeItem(itemIndex);
                    return true;
                }

                // The line id named a whole group line: drop the group
                lineGroups.remove(itemGroup);

                return false;
            }
        }

        // From here on, the located item gets its fields. Fields tested with isNullOrEmpty
        // (quantity, name, id, cost, amount, billable status and the pricing inputs) keep their
        // value for empty input. Fields tested with isValueSet can be cleared by an empty input in
        // modify mode.
        if (itemGroup != null && itemIndex != -1) {

            // For ADD this stores -1. For UPDATE it stores the same id the item was found by.
            itemGroup.setItemTxnLineId(itemIndex, key);

            if (!StringUtils2.isNullOrEmpty(value4)) {
                itemGroup.setItemQuantity(itemIndex, value4);
            }

            if (isValueSet(value5)) {
                itemGroup.setItemUnitOfMeasure(itemIndex, value5);
            }

            if (!StringUtils2.isNullOrEmpty(value1)) {
                itemGroup.setItemName(itemIndex, value1);
            }

            if (!StringUtils2.isNullOrEmpty(value2)) {
                itemGroup.setItemId(itemIndex, value2);
            }

            if (isValueSet(value3)) {
                itemGroup.setItemDescription(itemIndex, value3);
            }

            if (!StringUtils2.isNullOrEmpty(value6)) {
                itemGroup.setItemCost(itemIndex, value6);
            }

            if (!StringUtils2.isNullOrEmpty(value7)) {
                itemGroup.setItemAmount(itemIndex, value7);
            }

            if (isValueSet(value8)) {
                itemGroup.setItemCustomerName(itemIndex, value8);
            }

            if (isValueSet(value9)) {
                itemGroup.setItemCustomerId(itemIndex, value9);
            }

            if (isValueSet(value10)) {
                itemGroup.setItemClassName(itemIndex, value10);
            }

            if (isValueSet(value11)) {
                itemGroup.setItemClassId(itemIndex, value11);
            }

            if (isValueSet(value12)) {
                itemGroup.setItemTaxCodeName(itemIndex, value12);
            }

            if (isValueSet(value13)) {
                itemGroup.setItemTaxCodeId(itemIndex, value13);
            }

            if (isValueSet(value19)) {
                itemGroup.setItemOther1(itemIndex, value19);
            }

            if (isValueSet(value20)) {
                itemGroup.setItemOther2(itemIndex, value20);
            }

            if (isValueSet(value25)) {
                // Service dates are stored as yyyy-MM-dd through toQbDate.
                itemGroup.setItemServiceDate(itemIndex, toQbDate(value25));
            }

            if (!StringUtils2.isNullOrEmpty(value14)) {
                // Billable status text is converted by BillableStatusConverter before it is
                // stored.
                itemGroup.setItemBillableStatus(itemIndex, BillableStatusConverter.parseBillableStatus(value14));
            }

            if (isValueSet(value15)) {
                itemGroup.setItemOverrideAccountName(itemIndex, value15);
            }

            if (isValueSet(value16)) {
                itemGroup.setItemOverrideAccountId(itemIndex, value16);
            }

            // Manually closed is stored as 1 for true and 2 for false.
            if (isValueSet(value26)) {
                if (NumberParser.parseBoolean(value26)) {
                    itemGroup.setItemManuallyClosed(itemIndex, 1);
                } else {
                    itemGroup.setItemManuallyClosed(itemIndex, 2);
                }
            }

            // Only one pricing input is used, taken in this order: rate, rate percent, price level
            // name, price level id. A rate and a price level given together set only the rate.
            if (!StringUtils2.isNullOrEmpty(value23)) {
                itemGroup.setItemRate(itemIndex, value23);
            } else if (!StringUtils2.isNullOrEmpty(value24)) {
                itemGroup.setItemRatePercent(itemIndex, value24);
            } else if (!StringUtils2.isNullOrEmpty(value21)) {
                itemGroup.setItemPriceLevelName(itemIndex, value21);
            } else if (!StringUtils2.isNullOrEmpty(value22)) {
                itemGroup.setItemPriceLevelId(itemIndex, value22);
            }

            if (itemBehavior.toUpperCase().equals("UPDATE"))
            {
                // Recalculate the amount when an update gives none
                if (StringUtils2.isNullOrEmpty(value7)) {
                    double amount = 0.0D;
                    double rate = 0.0D;
                    double ratePercent = 0.0D;
                    // Cost and quantity are read back from the item, so they include values just
                    // set as well as values it already held. An absent or unparseable one reads as
                    // -1.
                    double cost = parseAmountOrDefault(itemGroup.getItemCost(itemIndex));
                    double _rate = parseAmountOrDefault(itemGroup.getItemRate(itemIndex));
                    double qty = parseAmountOrDefault(itemGroup.getItemQuantity(itemIndex));

                    // Both must be at least zero: cost 2.5 and quantity 4 give 10.0, stored as
                    // "10.00". Otherwise the amount is left as it was.
                    if (cost >= 0.0D && qty >= 0.0D) {
                        itemGroup.setItemAmount(itemIndex, formatAmount(cost * qty));
                    }
                }
            }

            return true;
        }

        // Reached when UPDATE finds no item with the given line id, or when item_behavior is none
        // of the three values.
        return false;
    }

    /**
     * Walks the response element at currentPath and writes its contents as outputs. Leaf elements
     * with text become outputs named after their path below the record root. Repeating aggregates
     * (linked transactions, line returns, journal lines, units, price levels per item) are also
     * written whole as Agg# outputs and then walked themselves. The parser's current path moves
     * during the walk.
     */
    protected void collectAggregateFields(RequestContext3 context, XmlPathReader xmlParser, String currentPath) throws QbException3 {
        xmlParser.setXPath(currentPath);
        // getChildCount is read again on each pass, which is why the parser must be back at
        // currentPath before the next child is read.
        for (int i = 0; i < xmlParser.getChildCount(); i++) {

            String fieldName = xmlParser.getChildName(i);

            // Any name ending in LineRet counts, such as InvoiceLineRet, in addition to the exact
            // names listed.
            if (fieldName.equals("LinkedTxn") || fieldName.endsWith("LineRet") || fieldName
                .equals("JournalDebitLine") || fieldName.equals("JournalCreditLine") || fieldName
                .equals("RelatedUnit") || fieldName
                .equals("DefaultUnit") || fieldName
                .equals("PriceLevelPerItemRet")) {

                // The positional step /[n], counting from 1, selects this exact child even when
                // its siblings share its name.
                xmlParser.setXPath(String.valueOf(currentPath) + "/[" + (i + 1) + "]");

                // A child named exactly LineRet is written as LineAggregateAgg#. Other aggregates
                // use their name plus Agg#, for example LinkedTxnAgg#.
                if (!fieldName.equals("LineRet")) {
                    context.setOutput(String.valueOf(fieldName) + "Agg#", xmlParser.getSubtree());
                } else {
                    context.setOutput("LineAggregateAgg#", xmlParser.getSubtree());
                }

                collectAggregateFields(context, xmlParser, String.valueOf(currentPath) + "/[" + (i + 1) + "]/");

                // The recursion moved the parser, so its position is reset before the next child
                // is read.
                xmlParser.setXPath(currentPath);

            }
            else if (!StringUtils2.isNullOrEmpty(xmlParser.getChildText(i))) {

                // A currentPath with a slash after the leading one lies below the record root,
                // such as /InvoiceRet/BillAddress. /InvoiceRet alone does not.
                if (currentPath.substring(1).indexOf("/") > -1) {

                    // Output name is the path below the root element, joined with underscores
                    String agg = xmlParser.getXPath().substring(xmlParser.getXPath().substring(1).indexOf("/") + 2);
                    // Example: path /InvoiceRet/BillAddress gives BillAddress, so its child City
                    // is written as BillAddress_City#.
                    agg = StringUtils2.replace(agg, "/", "_");

                    context.setOutput(String.valueOf(agg) + "_" + xmlParser.getChildName(i) + "#", xmlParser.getChildText(i));
                } else {
                    // Children of the root are named directly, such as TxnID#.
                    context.setOutput(String.valueOf(xmlParser.getChildName(i)) + "#", xmlParser.getChildText(i));
                }
            } else {
                // A child with no text is walked as a nested element, its path extended by its
                // name.
                collectAggregateFields(context, xmlParser, String.valueOf(currentPath) + "/" + xmlParser.getChildName(i));
            }
        }

        // Steps back to the parent when the current element's name appears after the start of
        // currentPath. At /InvoiceRet/BillAddress the parser returns to InvoiceRet, while at the
        // root /InvoiceRet it stays.
        if (currentPath
            .indexOf("/" + xmlParser.getElementName()) > 0)
        {
            xmlParser.setXPath("..");
        }
    }

    /**
     * Returns -1, which matches neither ADD_MODE nor MODIFY_MODE. With this value no custom fields
     * are written, item lines keep the builder's line ids, and isValueSet treats empty values as
     * unset.
     */
    protected int getRequestMode() {
        return -1;
    }

    boolean isValueSet(String value) {
        // In modify mode an empty value is a real value (it clears the field)
        if (getRequestMode() == 1) {
            return (value != null);
        }
        // Outside modify mode, both null and empty mean the input was not given.
        return (value != null && !value.equals(""));
    }

    /**
     * Throws a 500 error when the version is below minVersion. "CA3.0" parses to 3.0, so a minimum
     * of 6.0 fails.
     */
    protected void checkMinQbxmlVersion(String qbxmlVersion, double minVersion) throws QbException3 {
        double qbxmlVersionDouble = parseVersion(qbxmlVersion);
        if (qbxmlVersionDouble < minVersion)
            throw ErrorFactory2.formatException("500", "The lowest QBXML version required by the operation is {0}.", new Object[] { Double.valueOf(minVersion) });
    }

    /** The ids without the one at index n, as a line list is after its line n is removed. */
    protected static String[] removeIdAt(String[] ids, int n) {
        String[] result = new String[ids.length - 1];
        // Example: {"a","b","c"} with n 1 copies "a", then moves "c" into place 1, giving
        // {"a","c"}. n must lie between 0 and length-1.
        System.arraycopy(ids, 0, result, 0, n);
        System.arraycopy(ids, n + 1, result, n, ids.length - n - 1);
        return result;
    }

    /**
     * Empty input gives an empty string. Other input is parsed by DateFormatter2 and written as
     * yyyy-MM-dd.
     */
    protected static String toQbDate(String date) throws QbException3 {
        return StringUtils2.isNullOrEmpty(date) ? "" : DateFormatter2.parse(date, false, true).format("yyyy-MM-dd");
    }

    /**
     * Parses the same way as toQbDate, then writes yyyy-MM-dd'T'HH:mm:ss followed by the zzz zone
     * field.
     */
    protected String toQbDateTime(String date) throws QbException3 {
        return StringUtils2.isNullOrEmpty(date) ? "" : DateFormatter2.parse(date, false, true).format("yyyy-MM-dd'T'HH:mm:sszzz");
    }

    /**
     * Gives the same text as toQbDateTime for the date.
     */
    protected String formatDateTime(RequestContext3 context, String date) throws QbException3 {
        String ret = toQbDateTime(date);

        return ret;
    }

    /**
     * Splits text on CRLF or LF after trimming the whole text. When there is more than one line,
     * lines made only of spaces are dropped and the rest are trimmed: " a \r\n\r\n b " gives {"a",
     * "b"}. Null or empty text gives an empty array.
     */
    protected String[] splitLines(String lineString) {
        String[] lines = new String[0];

        if (!StringUtils2.isNullOrEmpty(lineString)) {
            lines = lineString.trim().replaceAll("\r", "").split("\n");

            if (lines.length != 1) {
                // Kept lines are packed at the front of _lines, and i counts them and sets the
                // size of the result.
                String[] _lines = new String[lines.length];
                int i = 0;

                // Drop blank lines
                for (int m = 0; m < lines.length; m++) {
                    if (!lines[m].replaceAll(" ", "").equals("")) {
                        _lines[i] = lines[m];
                        i++;
                    }
                }

                lines = new String[i];
                for (int m = 0; m < i; m++) {
                    lines[m] = _lines[m].trim();
                }
            }
        }

        return lines;
    }

    /**
     * When writetofile is set, writes the request XML to that log sink and reports the file name
     * in the writetofile result. Otherwise does nothing.
     */
    protected void saveRequestToFile(RequestContext3 context, String sqlRequest) throws QbException3 {
        String writeToFile = context.getInput("writetofile");
        if (!StringUtils2.isNullOrEmpty(writeToFile)) {

            EventLogSink.lookup(writeToFile).log(3, sqlRequest, null);
            context.setResult("writetofile", "The request XML aggregate is saved to " + writeToFile);
        }
    }

    /**
     * Logs the builder's SearchAggregate setting, labelled as the search request, when logfile is
     * set.
     */
    protected void logSearchRequest(RequestContext3 context, QueryBuilder2 queryBuilder) throws QbException3 {
        String strLogFile = context.getInput("logfile");
        if (!StringUtils2.isNullOrEmpty(strLogFile)) {

            EventLogSink lf = EventLogSink.lookup(strLogFile);
            String searchRequest = "Search Request:\r\n" + queryBuilder.config("SearchAggregate");
            lf.log(3, searchRequest);
        }
    }

    /**
     * Appends message to the logfile sink. Without a logfile input nothing is logged.
     */
    protected void logMessage(RequestContext3 context, String message) throws QbException3 {
        String strLogFile = context.getInput("logfile");
        if (!StringUtils2.isNullOrEmpty(strLogFile)) {

            EventLogSink lf = EventLogSink.lookup(strLogFile);
            lf.log(2, message, null);
        }
    }

    /**
     * Passes the recordtofile input to the builder as RecordToFile wrapped in double quotes, so
     * "req.xml" becomes RecordToFile="req.xml". An empty input does nothing. Unlike
     * applySslServerCert, errors from config are not wrapped. The overloads below repeat this for
     * each builder type.
     */
    protected void applyRecordToFile(RequestContext3 context, QueryBuilder2 queryBuilder) throws QbException3 {
        String strRecordToFile = context.getInput("recordtofile");

        if (!StringUtils2.isNullOrEmpty(strRecordToFile)) {
            queryBuilder.config("RecordToFile=\"" + strRecordToFile + "\"");
        }
    }

    /**
     * QbxmlMessageWriterB form, called by its applyConnectionOptions overload before the QBXML
     * version is set.
     */
    protected void applyRecordToFile(RequestContext3 context, QbxmlMessageWriterB queryBuilder) throws QbException3 {
        String strRecordToFile = context.getInput("recordtofile");

        if (!StringUtils2.isNullOrEmpty(strRecordToFile)) {
            queryBuilder.config("RecordToFile=\"" + strRecordToFile + "\"");
        }
    }

    /**
     * NoteBuilder form. The value is quoted before it is passed to config.
     */
    protected void applyRecordToFile(RequestContext3 context, NoteBuilder queryBuilder) throws QbException3 {
        String strRecordToFile = context.getInput("recordtofile");

        if (!StringUtils2.isNullOrEmpty(strRecordToFile)) {
            queryBuilder.config("RecordToFile=\"" + strRecordToFile + "\"");
        }
    }

    /**
     * CustomerBuilder form, making no config call without recordtofile.
     */
    protected void applyRecordToFile(RequestContext3 context, CustomerBuilder queryBuilder) throws QbException3 {
        String strRecordToFile = context.getInput("recordtofile");

        if (!StringUtils2.isNullOrEmpty(strRecordToFile)) {
            queryBuilder.config("RecordToFile=\"" + strRecordToFile + "\"");
        }
    }

    /**
     * QbxmlMessageWriterC form of the quoted RecordToFile setting.
     */
    protected void applyRecordToFile(RequestContext3 context, QbxmlMessageWriterC queryBuilder) throws QbException3 {
        String strRecordToFile = context.getInput("recordtofile");

        if (!StringUtils2.isNullOrEmpty(strRecordToFile)) {
            queryBuilder.config("RecordToFile=\"" + strRecordToFile + "\"");
        }
    }

    /**
     * RequestBuilder form. Errors from config propagate as thrown.
     */
    protected void applyRecordToFile(RequestContext3 context, RequestBuilder queryBuilder) throws QbException3 {
        String strRecordToFile = context.getInput("recordtofile");

        if (!StringUtils2.isNullOrEmpty(strRecordToFile)) {
            queryBuilder.config("RecordToFile=\"" + strRecordToFile + "\"");
        }
    }

    /**
     * QbxmlMessageWriterD form, skipped for an empty input.
     */
    protected void applyRecordToFile(RequestContext3 context, QbxmlMessageWriterD queryBuilder) throws QbException3 {
        String strRecordToFile = context.getInput("recordtofile");

        if (!StringUtils2.isNullOrEmpty(strRecordToFile)) {
            queryBuilder.config("RecordToFile=\"" + strRecordToFile + "\"");
        }
    }

    /**
     * CheckRecord form of the record-to-file step.
     */
    protected void applyRecordToFile(RequestContext3 context, CheckRecord queryBuilder) throws QbException3 {
        String strRecordToFile = context.getInput("recordtofile");

        if (!StringUtils2.isNullOrEmpty(strRecordToFile)) {
            queryBuilder.config("RecordToFile=\"" + strRecordToFile + "\"");
        }
    }

    /**
     * CreditCardChargeRequest form, quoting the file name.
     */
    protected void applyRecordToFile(RequestContext3 context, CreditCardChargeRequest queryBuilder) throws QbException3 {
        String strRecordToFile = context.getInput("recordtofile");

        if (!StringUtils2.isNullOrEmpty(strRecordToFile)) {
            queryBuilder.config("RecordToFile=\"" + strRecordToFile + "\"");
        }
    }

    /**
     * CreditCardCreditRequest2 form, run only when recordtofile has text.
     */
    protected void applyRecordToFile(RequestContext3 context, CreditCardCreditRequest2 queryBuilder) throws QbException3 {
        String strRecordToFile = context.getInput("recordtofile");

        if (!StringUtils2.isNullOrEmpty(strRecordToFile)) {
            queryBuilder.config("RecordToFile=\"" + strRecordToFile + "\"");
        }
    }

    /**
     * BillPaymentRecord form of the same conditional setting.
     */
    protected void applyRecordToFile(RequestContext3 context, BillPaymentRecord queryBuilder) throws QbException3 {
        String strRecordToFile = context.getInput("recordtofile");

        if (!StringUtils2.isNullOrEmpty(strRecordToFile)) {
            queryBuilder.config("RecordToFile=\"" + strRecordToFile + "\"");
        }
    }

    /**
     * DepositRecord form. The file name is wrapped in double quotes.
     */
    protected void applyRecordToFile(RequestContext3 context, DepositRecord queryBuilder) throws QbException3 {
        String strRecordToFile = context.getInput("recordtofile");

        if (!StringUtils2.isNullOrEmpty(strRecordToFile)) {
            queryBuilder.config("RecordToFile=\"" + strRecordToFile + "\"");
        }
    }

    /**
     * EmployeeRecord form, called from its applyConnectionOptions overload.
     */
    protected void applyRecordToFile(RequestContext3 context, EmployeeRecord queryBuilder) throws QbException3 {
        String strRecordToFile = context.getInput("recordtofile");

        if (!StringUtils2.isNullOrEmpty(strRecordToFile)) {
            queryBuilder.config("RecordToFile=\"" + strRecordToFile + "\"");
        }
    }

    /**
     * QuickBooksConnection form of the record-to-file step.
     */
    protected void applyRecordToFile(RequestContext3 context, QuickBooksConnection queryBuilder) throws QbException3 {
        String strRecordToFile = context.getInput("recordtofile");

        if (!StringUtils2.isNullOrEmpty(strRecordToFile)) {
            queryBuilder.config("RecordToFile=\"" + strRecordToFile + "\"");
        }
    }

    /**
     * OutputRecord form, with no effect when the input is empty.
     */
    protected void applyRecordToFile(RequestContext3 context, OutputRecord queryBuilder) throws QbException3 {
        String strRecordToFile = context.getInput("recordtofile");

        if (!StringUtils2.isNullOrEmpty(strRecordToFile)) {
            queryBuilder.config("RecordToFile=\"" + strRecordToFile + "\"");
        }
    }

    /**
     * InvoiceMessage form, passing RecordToFile="<name>".
     */
    protected void applyRecordToFile(RequestContext3 context, InvoiceMessage queryBuilder) throws QbException3 {
        String strRecordToFile = context.getInput("recordtofile");

        if (!StringUtils2.isNullOrEmpty(strRecordToFile)) {
            queryBuilder.config("RecordToFile=\"" + strRecordToFile + "\"");
        }
    }

    /**
     * ItemQuery form, run before the QBXML version and connection string are set.
     */
    protected void applyRecordToFile(RequestContext3 context, ItemQuery queryBuilder) throws QbException3 {
        String strRecordToFile = context.getInput("recordtofile");

        if (!StringUtils2.isNullOrEmpty(strRecordToFile)) {
            queryBuilder.config("RecordToFile=\"" + strRecordToFile + "\"");
        }
    }

    /**
     * TransactionWrapper form of the quoted setting.
     */
    protected void applyRecordToFile(RequestContext3 context, TransactionWrapper queryBuilder) throws QbException3 {
        String strRecordToFile = context.getInput("recordtofile");

        if (!StringUtils2.isNullOrEmpty(strRecordToFile)) {
            queryBuilder.config("RecordToFile=\"" + strRecordToFile + "\"");
        }
    }

    /**
     * QbSessionWrapper form, skipped without recordtofile.
     */
    protected void applyRecordToFile(RequestContext3 context, QbSessionWrapper queryBuilder) throws QbException3 {
        String strRecordToFile = context.getInput("recordtofile");

        if (!StringUtils2.isNullOrEmpty(strRecordToFile)) {
            queryBuilder.config("RecordToFile=\"" + strRecordToFile + "\"");
        }
    }

    /**
     * QbxmlMessageWriterK form of the record-to-file step.
     */
    protected void applyRecordToFile(RequestContext3 context, QbxmlMessageWriterK queryBuilder) throws QbException3 {
        String strRecordToFile = context.getInput("recordtofile");

        if (!StringUtils2.isNullOrEmpty(strRecordToFile)) {
            queryBuilder.config("RecordToFile=\"" + strRecordToFile + "\"");
        }
    }

    /**
     * SalesOrderRequest form. It makes one config call when the input has text.
     */
    protected void applyRecordToFile(RequestContext3 context, SalesOrderRequest queryBuilder) throws QbException3 {
        String strRecordToFile = context.getInput("recordtofile");

        if (!StringUtils2.isNullOrEmpty(strRecordToFile)) {
            queryBuilder.config("RecordToFile=\"" + strRecordToFile + "\"");
        }
    }

    /**
     * SalesReceiptRequest form, quoting the file name.
     */
    protected void applyRecordToFile(RequestContext3 context, SalesReceiptRequest queryBuilder) throws QbException3 {
        String strRecordToFile = context.getInput("recordtofile");

        if (!StringUtils2.isNullOrEmpty(strRecordToFile)) {
            queryBuilder.config("RecordToFile=\"" + strRecordToFile + "\"");
        }
    }

    /**
     * QbUpdateBuilder form of the same step.
     */
    protected void applyRecordToFile(RequestContext3 context, QbUpdateBuilder queryBuilder) throws QbException3 {
        String strRecordToFile = context.getInput("recordtofile");

        if (!StringUtils2.isNullOrEmpty(strRecordToFile)) {
            queryBuilder.config("RecordToFile=\"" + strRecordToFile + "\"");
        }
    }

    /**
     * QbRecordWrapper form, with no effect for an empty input.
     */
    protected void applyRecordToFile(RequestContext3 context, QbRecordWrapper queryBuilder) throws QbException3 {
        String strRecordToFile = context.getInput("recordtofile");

        if (!StringUtils2.isNullOrEmpty(strRecordToFile)) {
            queryBuilder.config("RecordToFile=\"" + strRecordToFile + "\"");
        }
    }

    /**
     * QbxmlMessageWriterN form of the quoted RecordToFile setting.
     */
    protected void applyRecordToFile(RequestContext3 context, QbxmlMessageWriterN queryBuilder) throws QbException3 {
        String strRecordToFile = context.getInput("recordtofile");

        if (!StringUtils2.isNullOrEmpty(strRecordToFile)) {
            queryBuilder.config("RecordToFile=\"" + strRecordToFile + "\"");
        }
    }

    /**
     * QbConnection form, called by its applyConnectionOptions overload.
     */
    protected void applyRecordToFile(RequestContext3 context, QbConnection queryBuilder) throws QbException3 {
        String strRecordToFile = context.getInput("recordtofile");

        if (!StringUtils2.isNullOrEmpty(strRecordToFile)) {
            queryBuilder.config("RecordToFile=\"" + strRecordToFile + "\"");
        }
    }

    /**
     * ItemReceiptRequest2 form of the record-to-file step.
     */
    protected void applyRecordToFile(RequestContext3 context, ItemReceiptRequest2 queryBuilder) throws QbException3 {
        String strRecordToFile = context.getInput("recordtofile");

        if (!StringUtils2.isNullOrEmpty(strRecordToFile)) {
            queryBuilder.config("RecordToFile=\"" + strRecordToFile + "\"");
        }
    }

    /**
     * QbxmlMessageWriterO form, skipped when recordtofile is empty.
     */
    protected void applyRecordToFile(RequestContext3 context, QbxmlMessageWriterO queryBuilder) throws QbException3 {
        String strRecordToFile = context.getInput("recordtofile");

        if (!StringUtils2.isNullOrEmpty(strRecordToFile)) {
            queryBuilder.config("RecordToFile=\"" + strRecordToFile + "\"");
        }
    }

    /**
     * Sets up a session under an empty session id.
     */
    protected void applyDefaultSessionOptions(RequestContext3 context, QueryBuilder2 queryBuilder) throws QbException3 {
        applySessionOptions(context, queryBuilder, "");
    }

    /**
     * Configures the builder in the same order as applyConnectionOptions, then opens the
     * connection unless writetofile is set. closeConnection uses the same writetofile test when
     * deciding what to close.
     */
    protected void applySessionOptions(RequestContext3 context, QueryBuilder2 queryBuilder, String sessionID) throws QbException3 {
        // The same four fixed settings as every applyConnectionOptions overload, applied before
        // anything that depends on input.
        queryBuilder.config("EnforceMaxLength=False");
        queryBuilder.config("IgnoreQBOEWarnings=True");
        queryBuilder.config("AuthFlags=15");
        queryBuilder.config("UserAgent=Acme Connector - www.acme.example - Accepts: gzip");

        // DelayAfterOpen is passed only when the delayafteropen input has text.
        if (!StringUtils2.isNullOrEmpty(context.getInput("delayafteropen"))) {
            queryBuilder.config("DelayAfterOpen=" + context.getInput("delayafteropen"));
        }

        applyRecordToFile(context, queryBuilder);

        queryBuilder.setQbxmlVersion(context.getInput("qbxmlversion"));

        String conn = context.getInput("conn");
        // Without a conn input the builder keeps whatever connection string it already had.
        if (!StringUtils2.isNullOrEmpty(conn)) {
            queryBuilder.setConnectionString(conn);
        }

        boolean writeOnly = false;
        if (!StringUtils2.isNullOrEmpty(context.getInput("writetofile"))) {
            writeOnly = true;
        }

        // The certificate is configured before the connection is opened.
        applySslServerCert(context, queryBuilder);

        // No connection is opened when the request is only written to a file
        if (!writeOnly) {
            queryBuilder.openConnection();
        }
    }

    /**
     * Does the same configuration as applySessionOptions but never opens a connection. Each
     * overload below does the same steps for its builder type and calls the applyRecordToFile and
     * applySslServerCert overloads of that same type.
     */
    protected void applyConnectionOptions(RequestContext3 context, QueryBuilder2 queryBuilder) throws QbException3 {
        queryBuilder.config("EnforceMaxLength=False");
        queryBuilder.config("IgnoreQBOEWarnings=True");
        queryBuilder.config("AuthFlags=15");
        queryBuilder.config("UserAgent=Acme Connector - www.acme.example - Accepts: gzip");

        if (!StringUtils2.isNullOrEmpty(context.getInput("delayafteropen"))) {
            queryBuilder.config("DelayAfterOpen=" + context.getInput("delayafteropen"));
        }

        applyRecordToFile(context, queryBuilder);

        queryBuilder.setQbxmlVersion(context.getInput("qbxmlversion"));

        String conn = context.getInput("conn");
        if (!StringUtils2.isNullOrEmpty(conn)) {
            queryBuilder.setConnectionString(conn);
        }

        applySslServerCert(context, queryBuilder);
    }

    /**
     * CustomerBuilder form: fixed settings, optional delay, record-to-file, version, optional
     * connection string, certificate.
     */
    protected void applyConnectionOptions(RequestContext3 context, CustomerBuilder queryBuilder) throws QbException3 {
        queryBuilder.config("EnforceMaxLength=False");
        queryBuilder.config("IgnoreQBOEWarnings=True");
        queryBuilder.config("AuthFlags=15");
        queryBuilder.config("UserAgent=Acme Connector - www.acme.example - Accepts: gzip");

        if (!StringUtils2.isNullOrEmpty(context.getInput("delayafteropen"))) {
            queryBuilder.config("DelayAfterOpen=" + context.getInput("delayafteropen"));
        }

        applyRecordToFile(context, queryBuilder);

        queryBuilder.setQbxmlVersion(context.getInput("qbxmlversion"));

        String conn = context.getInput("conn");
        if (!StringUtils2.isNullOrEmpty(conn)) {
            queryBuilder.setConnectionString(conn);
        }

        applySslServerCert(context, queryBuilder);
    }

    /**
     * NoteBuilder form. It sets the connection string only when conn has text.
     */
    protected void applyConnectionOptions(RequestContext3 context, NoteBuilder queryBuilder) throws QbException3 {
        queryBuilder.config("EnforceMaxLength=False");
        queryBuilder.config("IgnoreQBOEWarnings=True");
        queryBuilder.config("AuthFlags=15");
        queryBuilder.config("UserAgent=Acme Connector - www.acme.example - Accepts: gzip");

        if (!StringUtils2.isNullOrEmpty(context.getInput("delayafteropen"))) {
            queryBuilder.config("DelayAfterOpen=" + context.getInput("delayafteropen"));
        }

        applyRecordToFile(context, queryBuilder);

        queryBuilder.setQbxmlVersion(context.getInput("qbxmlversion"));

        String conn = context.getInput("conn");
        if (!StringUtils2.isNullOrEmpty(conn)) {
            queryBuilder.setConnectionString(conn);
        }

        applySslServerCert(context, queryBuilder);
    }

    /**
     * QbxmlMessageWriterC form of the connection setup, opening nothing.
     */
    protected void applyConnectionOptions(RequestContext3 context, QbxmlMessageWriterC queryBuilder) throws QbException3 {
        queryBuilder.config("EnforceMaxLength=False");
        queryBuilder.config("IgnoreQBOEWarnings=True");
        queryBuilder.config("AuthFlags=15");
        queryBuilder.config("UserAgent=Acme Connector - www.acme.example - Accepts: gzip");

        if (!StringUtils2.isNullOrEmpty(context.getInput("delayafteropen"))) {
            queryBuilder.config("DelayAfterOpen=" + context.getInput("delayafteropen"));
        }

        applyRecordToFile(context, queryBuilder);

        queryBuilder.setQbxmlVersion(context.getInput("qbxmlversion"));

        String conn = context.getInput("conn");
        if (!StringUtils2.isNullOrEmpty(conn)) {
            queryBuilder.setConnectionString(conn);
        }

        applySslServerCert(context, queryBuilder);
    }

    /**
     * RequestBuilder form. DelayAfterOpen is passed only when the input is given.
     */
    protected void applyConnectionOptions(RequestContext3 context, RequestBuilder queryBuilder) throws QbException3 {
        queryBuilder.config("EnforceMaxLength=False");
        queryBuilder.config("IgnoreQBOEWarnings=True");
        queryBuilder.config("AuthFlags=15");
        queryBuilder.config("UserAgent=Acme Connector - www.acme.example - Accepts: gzip");

        if (!StringUtils2.isNullOrEmpty(context.getInput("delayafteropen"))) {
            queryBuilder.config("DelayAfterOpen=" + context.getInput("delayafteropen"));
        }

        applyRecordToFile(context, queryBuilder);

        queryBuilder.setQbxmlVersion(context.getInput("qbxmlversion"));

        String conn = context.getInput("conn");
        if (!StringUtils2.isNullOrEmpty(conn)) {
            queryBuilder.setConnectionString(conn);
        }

        applySslServerCert(context, queryBuilder);
    }

    /**
     * QbxmlMessageWriterD form, ending with its certificate step.
     */
    protected void applyConnectionOptions(RequestContext3 context, QbxmlMessageWriterD queryBuilder) throws QbException3 {
        queryBuilder.config("EnforceMaxLength=False");
        queryBuilder.config("IgnoreQBOEWarnings=True");
        queryBuilder.config("AuthFlags=15");
        queryBuilder.config("UserAgent=Acme Connector - www.acme.example - Accepts: gzip");

        if (!StringUtils2.isNullOrEmpty(context.getInput("delayafteropen"))) {
            queryBuilder.config("DelayAfterOpen=" + context.getInput("delayafteropen"));
        }

        applyRecordToFile(context, queryBuilder);

        queryBuilder.setQbxmlVersion(context.getInput("qbxmlversion"));

        String conn = context.getInput("conn");
        if (!StringUtils2.isNullOrEmpty(conn)) {
            queryBuilder.setConnectionString(conn);
        }

        applySslServerCert(context, queryBuilder);
    }

    /**
     * CreditCardChargeRequest form of the same setup order.
     */
    protected void applyConnectionOptions(RequestContext3 context, CreditCardChargeRequest queryBuilder) throws QbException3 {
        queryBuilder.config("EnforceMaxLength=False");
        queryBuilder.config("IgnoreQBOEWarnings=True");
        queryBuilder.config("AuthFlags=15");
        queryBuilder.config("UserAgent=Acme Connector - www.acme.example - Accepts: gzip");

        if (!StringUtils2.isNullOrEmpty(context.getInput("delayafteropen"))) {
            queryBuilder.config("DelayAfterOpen=" + context.getInput("delayafteropen"));
        }

        applyRecordToFile(context, queryBuilder);

        queryBuilder.setQbxmlVersion(context.getInput("qbxmlversion"));

        String conn = context.getInput("conn");
        if (!StringUtils2.isNullOrEmpty(conn)) {
            queryBuilder.setConnectionString(conn);
        }

        applySslServerCert(context, queryBuilder);
    }

    /**
     * CreditCardCreditRequest2 form. The QBXML version comes from the qbxmlversion input.
     */
    protected void applyConnectionOptions(RequestContext3 context, CreditCardCreditRequest2 queryBuilder) throws QbException3 {
        queryBuilder.config("EnforceMaxLength=False");
        queryBuilder.config("IgnoreQBOEWarnings=True");
        queryBuilder.config("AuthFlags=15");
        queryBuilder.config("UserAgent=Acme Connector - www.acme.example - Accepts: gzip");

        if (!StringUtils2.isNullOrEmpty(context.getInput("delayafteropen"))) {
            queryBuilder.config("DelayAfterOpen=" + context.getInput("delayafteropen"));
        }

        applyRecordToFile(context, queryBuilder);

        queryBuilder.setQbxmlVersion(context.getInput("qbxmlversion"));

        String conn = context.getInput("conn");
        if (!StringUtils2.isNullOrEmpty(conn)) {
            queryBuilder.setConnectionString(conn);
        }

        applySslServerCert(context, queryBuilder);
    }

    /**
     * CheckRecord form, using its record-to-file and certificate overloads.
     */
    protected void applyConnectionOptions(RequestContext3 context, CheckRecord queryBuilder) throws QbException3 {
        queryBuilder.config("EnforceMaxLength=False");
        queryBuilder.config("IgnoreQBOEWarnings=True");
        queryBuilder.config("AuthFlags=15");
        queryBuilder.config("UserAgent=Acme Connector - www.acme.example - Accepts: gzip");

        if (!StringUtils2.isNullOrEmpty(context.getInput("delayafteropen"))) {
            queryBuilder.config("DelayAfterOpen=" + context.getInput("delayafteropen"));
        }

        applyRecordToFile(context, queryBuilder);

        queryBuilder.setQbxmlVersion(context.getInput("qbxmlversion"));

        String conn = context.getInput("conn");
        if (!StringUtils2.isNullOrEmpty(conn)) {
            queryBuilder.setConnectionString(conn);
        }

        applySslServerCert(context, queryBuilder);
    }

    /**
     * BillPaymentRecord form of the connection setup.
     */
    protected void applyConnectionOptions(RequestContext3 context, BillPaymentRecord queryBuilder) throws QbException3 {
        queryBuilder.config("EnforceMaxLength=False");
        queryBuilder.config("IgnoreQBOEWarnings=True");
        queryBuilder.config("AuthFlags=15");
        queryBuilder.config("UserAgent=Acme Connector - www.acme.example - Accepts: gzip");

        if (!StringUtils2.isNullOrEmpty(context.getInput("delayafteropen"))) {
            queryBuilder.config("DelayAfterOpen=" + context.getInput("delayafteropen"));
        }

        applyRecordToFile(context, queryBuilder);

        queryBuilder.setQbxmlVersion(context.getInput("qbxmlversion"));

        String conn = context.getInput("conn");
        if (!StringUtils2.isNullOrEmpty(conn)) {
            queryBuilder.setConnectionString(conn);
        }

        applySslServerCert(context, queryBuilder);
    }

    /**
     * DepositRecord form. It keeps the builder's connection string when conn is empty.
     */
    protected void applyConnectionOptions(RequestContext3 context, DepositRecord queryBuilder) throws QbException3 {
        queryBuilder.config("EnforceMaxLength=False");
        queryBuilder.config("IgnoreQBOEWarnings=True");
        queryBuilder.config("AuthFlags=15");
        queryBuilder.config("UserAgent=Acme Connector - www.acme.example - Accepts: gzip");

        if (!StringUtils2.isNullOrEmpty(context.getInput("delayafteropen"))) {
            queryBuilder.config("DelayAfterOpen=" + context.getInput("delayafteropen"));
        }

        applyRecordToFile(context, queryBuilder);

        queryBuilder.setQbxmlVersion(context.getInput("qbxmlversion"));

        String conn = context.getInput("conn");
        if (!StringUtils2.isNullOrEmpty(conn)) {
            queryBuilder.setConnectionString(conn);
        }

        applySslServerCert(context, queryBuilder);
    }

    /**
     * EmployeeRecord form, with the same fixed settings first.
     */
    protected void applyConnectionOptions(RequestContext3 context, EmployeeRecord queryBuilder) throws QbException3 {
        queryBuilder.config("EnforceMaxLength=False");
        queryBuilder.config("IgnoreQBOEWarnings=True");
        queryBuilder.config("AuthFlags=15");
        queryBuilder.config("UserAgent=Acme Connector - www.acme.example - Accepts: gzip");

        if (!StringUtils2.isNullOrEmpty(context.getInput("delayafteropen"))) {
            queryBuilder.config("DelayAfterOpen=" + context.getInput("delayafteropen"));
        }

        applyRecordToFile(context, queryBuilder);

        queryBuilder.setQbxmlVersion(context.getInput("qbxmlversion"));

        String conn = context.getInput("conn");
        if (!StringUtils2.isNullOrEmpty(conn)) {
            queryBuilder.setConnectionString(conn);
        }

        applySslServerCert(context, queryBuilder);
    }

    /**
     * QuickBooksConnection form of the setup, opening no connection.
     */
    protected void applyConnectionOptions(RequestContext3 context, QuickBooksConnection queryBuilder) throws QbException3 {
        queryBuilder.config("EnforceMaxLength=False");
        queryBuilder.config("IgnoreQBOEWarnings=True");
        queryBuilder.config("AuthFlags=15");
        queryBuilder.config("UserAgent=Acme Connector - www.acme.example - Accepts: gzip");

        if (!StringUtils2.isNullOrEmpty(context.getInput("delayafteropen"))) {
            queryBuilder.config("DelayAfterOpen=" + context.getInput("delayafteropen"));
        }

        applyRecordToFile(context, queryBuilder);

        queryBuilder.setQbxmlVersion(context.getInput("qbxmlversion"));

        String conn = context.getInput("conn");
        if (!StringUtils2.isNullOrEmpty(conn)) {
            queryBuilder.setConnectionString(conn);
        }

        applySslServerCert(context, queryBuilder);
    }

    /**
     * OutputRecord form, ending with the certificate step.
     */
    protected void applyConnectionOptions(RequestContext3 context, OutputRecord queryBuilder) throws QbException3 {
        queryBuilder.config("EnforceMaxLength=False");
        queryBuilder.config("IgnoreQBOEWarnings=True");
        queryBuilder.config("AuthFlags=15");
        queryBuilder.config("UserAgent=Acme Connector - www.acme.example - Accepts: gzip");

        if (!StringUtils2.isNullOrEmpty(context.getInput("delayafteropen"))) {
            queryBuilder.config("DelayAfterOpen=" + context.getInput("delayafteropen"));
        }

        applyRecordToFile(context, queryBuilder);

        queryBuilder.setQbxmlVersion(context.getInput("qbxmlversion"));

        String conn = context.getInput("conn");
        if (!StringUtils2.isNullOrEmpty(conn)) {
            queryBuilder.setConnectionString(conn);
        }

        applySslServerCert(context, queryBuilder);
    }

    /**
     * InvoiceMessage form of the same steps.
     */
    protected void applyConnectionOptions(RequestContext3 context, InvoiceMessage queryBuilder) throws QbException3 {
        queryBuilder.config("EnforceMaxLength=False");
        queryBuilder.config("IgnoreQBOEWarnings=True");
        queryBuilder.config("AuthFlags=15");
        queryBuilder.config("UserAgent=Acme Connector - www.acme.example - Accepts: gzip");

        if (!StringUtils2.isNullOrEmpty(context.getInput("delayafteropen"))) {
            queryBuilder.config("DelayAfterOpen=" + context.getInput("delayafteropen"));
        }

        applyRecordToFile(context, queryBuilder);

        queryBuilder.setQbxmlVersion(context.getInput("qbxmlversion"));

        String conn = context.getInput("conn");
        if (!StringUtils2.isNullOrEmpty(conn)) {
            queryBuilder.setConnectionString(conn);
        }

        applySslServerCert(context, queryBuilder);
    }

    /**
     * ItemQuery form. Record-to-file is applied before the version.
     */
    protected void applyConnectionOptions(RequestContext3 context, ItemQuery queryBuilder) throws QbException3 {
        queryBuilder.config("EnforceMaxLength=False");
        queryBuilder.config("IgnoreQBOEWarnings=True");
        queryBuilder.config("AuthFlags=15");
        queryBuilder.config("UserAgent=Acme Connector - www.acme.example - Accepts: gzip");

        if (!StringUtils2.isNullOrEmpty(context.getInput("delayafteropen"))) {
            queryBuilder.config("DelayAfterOpen=" + context.getInput("delayafteropen"));
        }

        applyRecordToFile(context, queryBuilder);

        queryBuilder.setQbxmlVersion(context.getInput("qbxmlversion"));

        String conn = context.getInput("conn");
        if (!StringUtils2.isNullOrEmpty(conn)) {
            queryBuilder.setConnectionString(conn);
        }

        applySslServerCert(context, queryBuilder);
    }

    /**
     * TransactionWrapper form of the connection setup.
     */
    protected void applyConnectionOptions(RequestContext3 context, TransactionWrapper queryBuilder) throws QbException3 {
        queryBuilder.config("EnforceMaxLength=False");
        queryBuilder.config("IgnoreQBOEWarnings=True");
        queryBuilder.config("AuthFlags=15");
        queryBuilder.config("UserAgent=Acme Connector - www.acme.example - Accepts: gzip");

        if (!StringUtils2.isNullOrEmpty(context.getInput("delayafteropen"))) {
            queryBuilder.config("DelayAfterOpen=" + context.getInput("delayafteropen"));
        }

        applyRecordToFile(context, queryBuilder);

        queryBuilder.setQbxmlVersion(context.getInput("qbxmlversion"));

        String conn = context.getInput("conn");
        if (!StringUtils2.isNullOrEmpty(conn)) {
            queryBuilder.setConnectionString(conn);
        }

        applySslServerCert(context, queryBuilder);
    }

    /**
     * QbSessionWrapper form, with the connection string taken from conn when given.
     */
    protected void applyConnectionOptions(RequestContext3 context, QbSessionWrapper queryBuilder) throws QbException3 {
        queryBuilder.config("EnforceMaxLength=False");
        queryBuilder.config("IgnoreQBOEWarnings=True");
        queryBuilder.config("AuthFlags=15");
        queryBuilder.config("UserAgent=Acme Connector - www.acme.example - Accepts: gzip");

        if (!StringUtils2.isNullOrEmpty(context.getInput("delayafteropen"))) {
            queryBuilder.config("DelayAfterOpen=" + context.getInput("delayafteropen"));
        }

        applyRecordToFile(context, queryBuilder);

        queryBuilder.setQbxmlVersion(context.getInput("qbxmlversion"));

        String conn = context.getInput("conn");
        if (!StringUtils2.isNullOrEmpty(conn)) {
            queryBuilder.setConnectionString(conn);
        }

        applySslServerCert(context, queryBuilder);
    }

    /**
     * QbxmlMessageWriterN form of the same setup order.
     */
    protected void applyConnectionOptions(RequestContext3 context, QbxmlMessageWriterN queryBuilder) throws QbException3 {
        queryBuilder.config("EnforceMaxLength=False");
        queryBuilder.config("IgnoreQBOEWarnings=True");
        queryBuilder.config("AuthFlags=15");
        queryBuilder.config("UserAgent=Acme Connector - www.acme.example - Accepts: gzip");

        if (!StringUtils2.isNullOrEmpty(context.getInput("delayafteropen"))) {
            queryBuilder.config("DelayAfterOpen=" + context.getInput("delayafteropen"));
        }

        applyRecordToFile(context, queryBuilder);

        queryBuilder.setQbxmlVersion(context.getInput("qbxmlversion"));

        String conn = context.getInput("conn");
        if (!StringUtils2.isNullOrEmpty(conn)) {
            queryBuilder.setConnectionString(conn);
        }

        applySslServerCert(context, queryBuilder);
    }

    /**
     * QbxmlMessageWriterK form, opening nothing.
     */
    protected void applyConnectionOptions(RequestContext3 context, QbxmlMessageWriterK queryBuilder) throws QbException3 {
        queryBuilder.config("EnforceMaxLength=False");
        queryBuilder.config("IgnoreQBOEWarnings=True");
        queryBuilder.config("AuthFlags=15");
        queryBuilder.config("UserAgent=Acme Connector - www.acme.example - Accepts: gzip");

        if (!StringUtils2.isNullOrEmpty(context.getInput("delayafteropen"))) {
            queryBuilder.config("DelayAfterOpen=" + context.getInput("delayafteropen"));
        }

        applyRecordToFile(context, queryBuilder);

        queryBuilder.setQbxmlVersion(context.getInput("qbxmlversion"));

        String conn = context.getInput("conn");
        if (!StringUtils2.isNullOrEmpty(conn)) {
            queryBuilder.setConnectionString(conn);
        }

        applySslServerCert(context, queryBuilder);
    }

    /**
     * SalesOrderRequest form of the connection setup.
     */
    protected void applyConnectionOptions(RequestContext3 context, SalesOrderRequest queryBuilder) throws QbException3 {
        queryBuilder.config("EnforceMaxLength=False");
        queryBuilder.config("IgnoreQBOEWarnings=True");
        queryBuilder.config("AuthFlags=15");
        queryBuilder.config("UserAgent=Acme Connector - www.acme.example - Accepts: gzip");

        if (!StringUtils2.isNullOrEmpty(context.getInput("delayafteropen"))) {
            queryBuilder.config("DelayAfterOpen=" + context.getInput("delayafteropen"));
        }

        applyRecordToFile(context, queryBuilder);

        queryBuilder.setQbxmlVersion(context.getInput("qbxmlversion"));

        String conn = context.getInput("conn");
        if (!StringUtils2.isNullOrEmpty(conn)) {
            queryBuilder.setConnectionString(conn);
        }

        applySslServerCert(context, queryBuilder);
    }

    /**
     * SalesReceiptRequest form, with the same fixed settings and optional delay.
     */
    protected void applyConnectionOptions(RequestContext3 context, SalesReceiptRequest queryBuilder) throws QbException3 {
        queryBuilder.config("EnforceMaxLength=False");
        queryBuilder.config("IgnoreQBOEWarnings=True");
        queryBuilder.config("AuthFlags=15");
        queryBuilder.config("UserAgent=Acme Connector - www.acme.example - Accepts: gzip");

        if (!StringUtils2.isNullOrEmpty(context.getInput("delayafteropen"))) {
            queryBuilder.config("DelayAfterOpen=" + context.getInput("delayafteropen"));
        }

        applyRecordToFile(context, queryBuilder);

        queryBuilder.setQbxmlVersion(context.getInput("qbxmlversion"));

        String conn = context.getInput("conn");
        if (!StringUtils2.isNullOrEmpty(conn)) {
            queryBuilder.setConnectionString(conn);
        }

        applySslServerCert(context, queryBuilder);
    }

    /**
     * QbUpdateBuilder form of the setup steps.
     */
    protected void applyConnectionOptions(RequestContext3 context, QbUpdateBuilder queryBuilder) throws QbException3 {
        queryBuilder.config("EnforceMaxLength=False");
        queryBuilder.config("IgnoreQBOEWarnings=True");
        queryBuilder.config("AuthFlags=15");
        queryBuilder.config("UserAgent=Acme Connector - www.acme.example - Accepts: gzip");

        if (!StringUtils2.isNullOrEmpty(context.getInput("delayafteropen"))) {
            queryBuilder.config("DelayAfterOpen=" + context.getInput("delayafteropen"));
        }

        applyRecordToFile(context, queryBuilder);

        queryBuilder.setQbxmlVersion(context.getInput("qbxmlversion"));

        String conn = context.getInput("conn");
        if (!StringUtils2.isNullOrEmpty(conn)) {
            queryBuilder.setConnectionString(conn);
        }

        applySslServerCert(context, queryBuilder);
    }

    /**
     * QbRecordWrapper form, ending with its certificate step.
     */
    protected void applyConnectionOptions(RequestContext3 context, QbRecordWrapper queryBuilder) throws QbException3 {
        queryBuilder.config("EnforceMaxLength=False");
        queryBuilder.config("IgnoreQBOEWarnings=True");
        queryBuilder.config("AuthFlags=15");
        queryBuilder.config("UserAgent=Acme Connector - www.acme.example - Accepts: gzip");

        if (!StringUtils2.isNullOrEmpty(context.getInput("delayafteropen"))) {
            queryBuilder.config("DelayAfterOpen=" + context.getInput("delayafteropen"));
        }

        applyRecordToFile(context, queryBuilder);

        queryBuilder.setQbxmlVersion(context.getInput("qbxmlversion"));

        String conn = context.getInput("conn");
        if (!StringUtils2.isNullOrEmpty(conn)) {
            queryBuilder.setConnectionString(conn);
        }

        applySslServerCert(context, queryBuilder);
    }

    /**
     * QbConnection form of the connection setup.
     */
    protected void applyConnectionOptions(RequestContext3 context, QbConnection queryBuilder) throws QbException3 {
        queryBuilder.config("EnforceMaxLength=False");
        queryBuilder.config("IgnoreQBOEWarnings=True");
        queryBuilder.config("AuthFlags=15");
        queryBuilder.config("UserAgent=Acme Connector - www.acme.example - Accepts: gzip");

        if (!StringUtils2.isNullOrEmpty(context.getInput("delayafteropen"))) {
            queryBuilder.config("DelayAfterOpen=" + context.getInput("delayafteropen"));
        }

        applyRecordToFile(context, queryBuilder);

        queryBuilder.setQbxmlVersion(context.getInput("qbxmlversion"));

        String conn = context.getInput("conn");
        if (!StringUtils2.isNullOrEmpty(conn)) {
            queryBuilder.setConnectionString(conn);
        }

        applySslServerCert(context, queryBuilder);
    }

    /**
     * QbxmlMessageWriterB form. The version is set from qbxmlversion.
     */
    protected void applyConnectionOptions(RequestContext3 context, QbxmlMessageWriterB queryBuilder) throws QbException3 {
        queryBuilder.config("EnforceMaxLength=False");
        queryBuilder.config("IgnoreQBOEWarnings=True");
        queryBuilder.config("AuthFlags=15");
        queryBuilder.config("UserAgent=Acme Connector - www.acme.example - Accepts: gzip");

        if (!StringUtils2.isNullOrEmpty(context.getInput("delayafteropen"))) {
            queryBuilder.config("DelayAfterOpen=" + context.getInput("delayafteropen"));
        }

        applyRecordToFile(context, queryBuilder);

        queryBuilder.setQbxmlVersion(context.getInput("qbxmlversion"));

        String conn = context.getInput("conn");
        if (!StringUtils2.isNullOrEmpty(conn)) {
            queryBuilder.setConnectionString(conn);
        }

        applySslServerCert(context, queryBuilder);
    }

    /**
     * ItemReceiptRequest2 form of the same steps.
     */
    protected void applyConnectionOptions(RequestContext3 context, ItemReceiptRequest2 queryBuilder) throws QbException3 {
        queryBuilder.config("EnforceMaxLength=False");
        queryBuilder.config("IgnoreQBOEWarnings=True");
        queryBuilder.config("AuthFlags=15");
        queryBuilder.config("UserAgent=Acme Connector - www.acme.example - Accepts: gzip");

        if (!StringUtils2.isNullOrEmpty(context.getInput("delayafteropen"))) {
            queryBuilder.config("DelayAfterOpen=" + context.getInput("delayafteropen"));
        }

        applyRecordToFile(context, queryBuilder);

        queryBuilder.setQbxmlVersion(context.getInput("qbxmlversion"));

        String conn = context.getInput("conn");
        if (!StringUtils2.isNullOrEmpty(conn)) {
            queryBuilder.setConnectionString(conn);
        }

        applySslServerCert(context, queryBuilder);
    }

    /**
     * QbxmlMessageWriterO form, opening no connection.
     */
    protected void applyConnectionOptions(RequestContext3 context, QbxmlMessageWriterO queryBuilder) throws QbException3 {
        queryBuilder.config("EnforceMaxLength=False");
        queryBuilder.config("IgnoreQBOEWarnings=True");
        queryBuilder.config("AuthFlags=15");
        queryBuilder.config("UserAgent=Acme Connector - www.acme.example - Accepts: gzip");

        if (!StringUtils2.isNullOrEmpty(context.getInput("delayafteropen"))) {
            queryBuilder.config("DelayAfterOpen=" + context.getInput("delayafteropen"));
        }

        applyRecordToFile(context, queryBuilder);

        queryBuilder.setQbxmlVersion(context.getInput("qbxmlversion"));

        String conn = context.getInput("conn");
        if (!StringUtils2.isNullOrEmpty(conn)) {
            queryBuilder.setConnectionString(conn);
        }

        applySslServerCert(context, queryBuilder);
    }

    /**
     * Closes under the empty session ticket.
     */
    protected void closeConnectionDefault(RequestContext3 context, QueryBuilder2 queryBuilder) throws QbException3 {
        closeConnection(context, queryBuilder, "");
    }

    /**
     * Ends the builder's query and, once no session ticket remains in openConnections, its
     * connection. Any exception while closing is caught here and not passed on.
     */
    protected void closeConnection(RequestContext3 context, QueryBuilder2 queryBuilder, String sessionTicket) throws QbException3 {
        boolean resetState = false;
        if (!StringUtils2.isNullOrEmpty(context.getInput("writetofile"))) {
            resetState = true;
        }

        try {
            // Nothing was opened when the request was only written to a file
            if (!resetState) {

                // An open iterator is stopped and its query closed before the connection is
                // handled.
                if (queryBuilder.getIteratorCount() > 0) {
                    logMessage(context, "Closed query " + sessionTicket);

                    queryBuilder.config("StopIterator=True");
                    queryBuilder.closeQuery();
                }

                logMessage(context, "Closed connection " + sessionTicket);

                // Removing this ticket first lets the empty-table check below decide whether this
                // was the last session.
                if (openConnections.containsKey(sessionTicket)) {
                    openConnections.remove(sessionTicket);
                }

                // The last open session closes the connection
                if (openConnections.size() == 0) {
                    queryBuilder.closeConnection();
                }
            }

        } catch (Exception exception) {}
    }

    /**
     * Appends the comma-separated parts of text to names, in order. Null or empty text adds
     * nothing. Example: "a,b" adds "a" and "b".
     */
    protected static void splitCsvInto(String text, Vector<String> names) throws QbException3 {
        if (!StringUtils2.isNullOrEmpty(text)) {
            String[] items = StringUtils2.split(text, ',');
            for (String item : items) {
                names.add(item);
            }
        }
    }

    /**
     * Finds an available Locale whose toString equals localeStr, ignoring case, after hyphens
     * become underscores: "en-us" becomes "en_us" and matches en_US. Empty input gives Locale.US.
     * Text that matches no available locale raises GetCultureException with the converted text.
     */
    public static Locale parseLocale(String localeStr) throws QbException3 {
        Locale ret = Locale.US;
        if (!StringUtils2.isNullOrEmpty(localeStr)) {

            localeStr = localeStr.replace("-", "_");
            for (Locale locale : Locale.getAvailableLocales()) {
                if (localeStr.equalsIgnoreCase(locale.toString())) {
                    return locale;
                }
            }
            throw ErrorFactory2.createException("GetCultureException", "The culture setting [{0}] is not supported.", new Object[] { localeStr });
        }
        return ret;
    }

    /** The number of a QBXML version ("6.0", "CA3.0"); an empty one is the default version. */
    protected double parseVersion(String version) throws QbException3 {
        // Empty input falls back to QbxmlComponent.DEFAULT_VERSION before parsing.
        if (StringUtils2.isNullOrEmpty(version)) {
            version = QbxmlComponent.DEFAULT_VERSION;
        }
        // Leading non-digits are removed: "CA3.0" gives "3.0", while "6.0" stays as it is.
        String number = version.trim().replaceFirst("^[^0-9]*", "");
        try {
            return Double.parseDouble(number);
        } catch (NumberFormatException e) {
            // Text that is still not a number, such as "6.0a" or a version with no digits, becomes
            // a 500 error naming the version.
            throw ErrorFactory2.formatException("500", "Invalid QBXML version: {0}.", new Object[] { version });
        }
    }

    /** An element holding two child fragments. */
    protected String xmlElementWithChildren(String name, String first, String second) {
        // Both fragments are inserted unescaped, first then second.
        return "<" + name + ">" + first + second + "</" + name + ">";
    }

    /** The line items as the request asks (its includelineitems, true by default), then logs the search. */
    protected void applySettings(RequestContext3 context, QueryBuilder2 queryBuilder) throws QbException3 {
        // Only includelineitems equal to false, in any letter case, turns line items off. Null,
        // empty or any other text keeps them.
        queryBuilder.setIncludeLineItems(!"false".equalsIgnoreCase(context.getInput("includelineitems")));
        // The search is logged only when a logfile input is set.
        logSearchRequest(context, queryBuilder);
    }
}
