/*
 * Merges one Account, Customer or Vendor list entry into another through a QBXML ListMergeRq.
 * execute copies the inputs and connection settings into requestParams, then calls processMerge.
 * processMerge checks that each side has an id or a name, and uses lookupListRef to find each
 * entry's ListID and EditSequence. It then builds the request XML and sends it through
 * GenericUpdate, with this object receiving the returned rows. The request and requestParams
 * fields set in execute are read by both later methods, so execute must run first.
 */
package SelneNor;

import java.util.Hashtable;

public class ListMergeOperation extends BaseOperation implements Searchable, SchemaOperation {

    @Override
    public void execute(RequestContext3 c) throws QbException3 {

        request = c;
        this.requestParams = c.newParams();
        PathJoiner.copyParams(c.getInputs(), requestParams, false);
        ConnectionConfig2.applyConnectionProperties(c, requestParams);
        ConnectionConfig2.applyRequestProperties(c, requestParams);

        processMerge(c);
    }

    public void processMerge(RequestContext3 c) throws QbException3 {

        // Both values are removed because requestParams is later passed to the update call. The
        // QBXML version is kept in a local variable for the XML header.
        requestParams.removeValue("user");

        String qbXmlVersion = requestParams.getValue("qbxmlversion");
        requestParams.removeValue("qbxmlversion");

        String type = c.getInput("Type");
        String fromId = c.getInput("MergeFromId");
        String fromName = c.getInput("MergeFromName");
        String toId = c.getInput("MergeToId");
        String toName = c.getInput("MergeToName");

        boolean overwriteDuplicateAddr = StringUtils2.parseBoolean(
                c.getInput("OverwriteDuplicateShipToAddr"), false);

        // One of the two identifiers is enough for each side. The check only fails when both are
        // null or empty.
        if (StringUtils2.isNullOrEmpty(fromId) && StringUtils2.isNullOrEmpty(fromName)) {
            throw ErrorFactory2.formatException("500",
                    "Either the {0} or {1} must be specified.", new Object[]{
                            "MergeFromId", "MergeFromName"});
        }
        if (StringUtils2.isNullOrEmpty(toId) && StringUtils2.isNullOrEmpty(toName)) {
            throw ErrorFactory2.formatException("500",
                    "Either the {0} or {1} must be specified.", new Object[]{
                            "MergeToId", "MergeToName"});
        }

        // A lookup that finds nothing throws from here. That error is not caught below, so it does
        // not become an errormessage output.
        Hashtable fromTable = lookupListRef(type, fromId, fromName);
        Hashtable toTable = lookupListRef(type, toId, toName);

        StringBuilder sbXml = new StringBuilder();

        sbXml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sbXml.append("<?qbxml version=\"" + xmlText(qbXmlVersion) + "\"?>");
        sbXml.append("<QBXML><QBXMLMsgsRq onError=\"stopOnError\"><ListMergeRq>");

        sbXml.append("<ListMergeType>" + xmlText(type) + "</ListMergeType>");
        // Values found by the lookups are escaped before being placed in element text.
        sbXml.append("<MergeFrom><ListID>" + xmlText(fromTable.get("id")) + "</ListID>" +
                "<EditSequence>" + xmlText(fromTable.get("editsequence")) + "</EditSequence></MergeFrom>");
        sbXml.append("<MergeTo><ListID>" + xmlText(toTable.get("id")) + "</ListID>" +
                "<EditSequence>" + xmlText(toTable.get("editsequence")) + "</EditSequence></MergeTo>");

        // SameShipAddrOk is only sent when the major QBXML version is above 8
        if (StringUtils2.parseInt(qbXmlVersion.split("\\.")[0], 0) > 8) {
            sbXml.append("<SameShipAddrOk>" + (overwriteDuplicateAddr ? "1" : "0") + "</SameShipAddrOk>");
        }

        sbXml.append("</ListMergeRq></QBXMLMsgsRq></QBXML>");

        requestParams.setValue("rawxml", sbXml.toString());

        // The rows are cleared so that only rows passed to accept during this call remain.
        rows.clear();

        // A failed update is reported through the outputs instead of being thrown. pushOutput runs
        // in both cases.
        try {
            ((ReportExecutor) c).call(new GenericUpdate(), requestParams, this);

            c.setOutput("success", "True");

        } catch (Exception e) {
            c.setOutput("success", "False");
            c.setOutput("errormessage", e.getMessage());
        }

        c.pushOutput();
    }

    private static String xmlText(Object value) {
        // Escapes the five XML special characters, so "A&B" becomes "A&amp;B". String.valueOf
        // turns a null into the text "null".
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            switch (ch) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(ch);
            }
        }
        return sb.toString();
    }

    private Hashtable lookupListRef(String type, String id, String name) throws QbException3 {

        Hashtable returnValues = new Hashtable();
        String editSequence = "";
        String listId = "";

        ParamMap context = request.newParams();
        // The lookup uses a copy of requestParams, so setting id and name here does not change the
        // parameters of the later update.
        PathJoiner.copyParams(requestParams, context, false);

        // Only non-empty values are set, so the search can filter by id, by name, or by both.
        if (!StringUtils2.isNullOrEmpty(id)) context.setValue("id", id);
        if (!StringUtils2.isNullOrEmpty(name)) context.setValue("name", name);

        ParamMap[] row = null;

        // The type is matched case-insensitively. Any other type leaves row null and ends in the
        // "Could not find" error.
        if (type.toLowerCase().equals("account")) {

            row = ((ReportExecutor) request).callForResults(
                    new AccountSearchOperation(), context);

        } else if (type.toLowerCase().equals("customer")) {

            row = ((ReportExecutor) request).callForResults(
                    new CustomerInfoHandler(), context);

        } else if (type.toLowerCase().equals("vendor")) {

            row = ((ReportExecutor) request).callForResults(
                    new VendorGetOperation(), context);

        }

        if (row == null || row.length == 0) {

            // The message names the id when one was given, and the name otherwise.
            String idtext = StringUtils2.isNullOrEmpty(id) ? "Name '" + name + "'." : "Id '" + id + "'.";

            throw ErrorFactory2.formatException("500",
                    "Could not find {0} with {1}.", new Object[]{type, idtext});

        } else {

            // If the search returns several rows, the last row's id and edit sequence are used.
            for (ParamMap aRow : row) {
                listId = aRow.getValue("id");
                editSequence = aRow.getValue("editsequence");
            }

            returnValues.put("id", listId);
            returnValues.put("editsequence", editSequence);
        }

        return returnValues;
    }


    @Override
    public String getDescription() {

        StringBuffer sb = new StringBuffer();

        sb.append("<rsb:info title='ListMerge' description='Merge two Accounts, Customers, or Vendors. Requires QBXML Version 7.0 or higher.' >");
        sb.append("<input name='Type'                           required='true'      desc='The type of the object to be merged.' values='Account,Customer,Vendor'  />");
        sb.append("<input name='MergeFromId'                    required='false'     desc='The Id of the object to be merged into another object. Either the name or Id must be specified for the From object.'  />");
        sb.append("<input name='MergeFromName'                  required='false'     desc='The name of the object to be merged into another object. Either the name or Id must be specified for the From object.'  />");
        sb.append("<input name='MergeToId'                      required='false'     desc='The Id of the object into which another object is merged. Either the name or Id must be specified for the To object.'  />");
        sb.append("<input name='MergeToName'                    required='false'     desc='The name of the object into which another object is merged. Either the name or Id must be specified for the To object.'  />");
        sb.append("<input name='OverwriteDuplicateShipToAddr'   required='false'     desc='If set to true, shipping addresses with the same name will be overwritten with the addresses in the object you are merging to.'  />");
        sb.append("<output name='Success'       desc='Whether the two objects were successfully merged.'  />");
        sb.append("<output name='ErrorMessage'  desc='The error message if there is a failure.'  />");
        sb.append("</rsb:info>");

        return sb.toString();
    }

    @Override
    public void accept(ParamMap returnedRow) throws QbException3 {

        // Each returned row must be an HtcResult. Its DataItem is collected into rows.
        DataItem row = ((HtcResult) returnedRow).getItem();
        rows.add(row);
    }
}
