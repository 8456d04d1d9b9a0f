/*
 * Formats each data item a request yields as text and writes it to the context's output stream.
 * visit resets the per-item buffers, appendItems builds either a fixed-width table row or a block
 * of labelled key : value lines, and writeToConsole writes out the shared buffer. In table mode
 * the first item fixes the column set for every later row, and the header line is written once.
 * afterProcess reads the listing and width options into listMode and columnWidth, which padValue
 * applies to every cell.
 */
package SelneNor;

import java.util.Arrays;
import java.util.Vector;

/**
 * Processing step that writes the response of the request to the console.
 */
public class ConsoleResponseWriter implements ProcessingStep {
    
    /**
     * Text waiting to be written. writeToConsole empties it after each write.
     */
    private StringBuffer output;
    /**
     * Column keys fixed by the first table-mode item; null until that item is seen.
     */
    private Vector selectedKeys;
    private String headerText;
    private String rowText;
    
    /**
     * Cell width in characters, 20 by default and at least 10 once a width option is applied.
     */
    private int columnWidth;
    /**
     * 0 selects table output and 1 selects list output.
     */
    private int listMode;
    /**
     * Number of columns chosen for the current item; each visit resets it to 0.
     */
    private int itemCount;
    /**
     * 1-based count of visited items. The value 1 marks the item that also emits the header.
     */
    private int itemIndex;
    
    /**
     * This is the constructor for the console response writer
     */
    public ConsoleResponseWriter() {
        super();
        
        listMode = 0;
        output = new StringBuffer();
        itemIndex = 0;
        itemCount = 0;
        headerText = "";
        rowText = "";
        selectedKeys = null;
        columnWidth = 20;
    }
    
    
    private void appendItems(DataItem item) {
        
        //First, ensure that keys are in sort order
        String [] keys;
        Vector names;
        names = item.listNames(null, false);
        
        keys = new String[names.size()];
        for (int i = 0; i < names.size(); i++) {
            keys[i] = (String) names.elementAt(i);
        }
        
        // Sorting makes column order alphabetical by key, and later rows keep that same order.
        Arrays.sort(keys);
        
        if (listMode == 1) {
            //Get data for one item, suitable for (l)ist display
            rowText += "\n  ##### Item " + itemIndex + "#####\n";
            for (int i = 0; i < keys.length; i++) {
                String key;
                key = keys[i];
                if (PathJoiner.findDescriptor(key) != null)
                    rowText += "\n" + padValue(key) + " : " + joinValues(item.getValues(key, true));
            }
        } else { //Table (default) mode
            
            if (selectedKeys == null) {
                //Get field names from first (non-rss:) element
                selectedKeys = new Vector();
                for (int i = 0; i < keys.length; i++) {
                    String key;
                    key = keys[i];
                    
                    AttrDescriptor attr;
                    attr = PathJoiner.findDescriptor(key);
                    
                    // Skips keys without a descriptor and keys in the rss namespace. A descriptor
                    // with no namespace counts as non-rss.
                    if ((attr != null) && ((attr.namespace == null) || (!attr.namespace.equals("rss")))) {
                        selectedKeys.add(key);
                        
                        headerText += padValue(attr.label);
                        rowText += padValue(joinValues(item.getValues(key, true)));
                        itemCount++;
                    }
                }
                
                //No non-rss fields: headers and rows use all attributes (rss and others)
                
                if (itemCount == 0)
                    for (int i = 0; i < keys.length; i++) {
                        // Fallback when the first item has no non-rss keys: every key that has a
                        // descriptor becomes a column, rss included.
                        String key; key = keys[i];
                        AttrDescriptor attr; attr = PathJoiner.findDescriptor(key);
                        if (attr == null)
                            continue;
                        selectedKeys.add(key);
                        headerText += padValue(attr.label);
                        rowText += padValue(joinValues(item.getValues(key, true)));
                        itemCount++;
                    }
                
                
            } else {
                //Get next row output
                for (int i = 0; i < selectedKeys.size(); i++) {
                    // Later items reuse the first item's keys in the same order, so cells line up
                    // under the header. A null value list becomes "" through joinValues.
                    String key; key = (String) selectedKeys.elementAt(i);
                    rowText += padValue(joinValues(item.getValues(key, true)));
                }
            }
        } //listMode
    }
    
    
    //***************
    //    Overrides
    
    
    public void afterProcess(RequestContext context) throws QbException3 {
        if (context.options.listing)
            listMode = 1;
        
        String widthOption; widthOption = context.options.widthOption;
        if (widthOption != null) {
            // A result of 0 keeps the current width. Any other result replaces it and is raised to
            // 10 if smaller, so "4" gives 10 and "30" gives 30.
            int extractedWidth; extractedWidth = PathJoiner.parseIntOrZero(widthOption);
            if (extractedWidth != 0)
                columnWidth = extractedWidth;
            
            if (columnWidth < 10)
                columnWidth = 10;
        }
    }
    
    
    public void beforeProcess(RequestContext context) throws QbException3 {
        writeToConsole(context);
    }
    
    
    public void onError(RequestContext context, QbException3 e) throws QbException3 {
        throw e;
    }
    
    
    public void visit(RequestContext context, DataItem item) throws QbException3 {
        itemIndex++;
        itemCount = 0;
        headerText = "";
        rowText = "";
        
        appendItems(item);
        
        // Only the first item adds the header line.
        if ( itemIndex == 1)
            output.append( headerText + "\n" );
        
        output.append( rowText + "\n" );
        
        writeToConsole(context);
    }
    
    
    //A simple utility routine to write the output to the console
    private void writeToConsole(RequestContext context) throws QbException3 {
        try {
            byte [] bytes;
            bytes = StringUtils2.toBytes(output.toString());
            
            
            if (context.outputStream != null) {
                context.outputStream.write(bytes);
                context.outputStream.flush();
            }
            
            // The buffer is cleared even when there is no output stream, so that text is dropped
            // rather than held for a later write.
            output = new StringBuffer();
        } catch (Exception e) {
            // Any failure during conversion or writing is reported as a QbException3 that carries
            // the stack trace text.
            String message = "Unable to write to the console."
                    + "The write failed because of the following error."
                    + EncodingException.stackTrace(e);
            throw new QbException3("rsb:console_repsonse", message);
        }
    }
    
    //Returns a string built from the source string separated by commas
    private String joinValues(Vector items) {
        String result; result = "";
        
        if (items != null) {
            // A single value is returned as is, with no escaping. Only multi-value lists escape
            // commas inside each value using '/' before joining with ','.
            if (items.size() == 1)
                result = (String) items.elementAt(0);
            else {
                for (int i = 0; i < items.size(); i++) {
                    if (i != 0)
                        result += ',';
                    
                    result += PathJoiner.escapeDelimiters((String) items.elementAt(i), new char []{','}, '/');
                }
            }
        }
        
        return result;
    }
    
    //Returns the string padded with spaces to make a string of length columnWidth
    private String padValue(String value) {
        String result;
        result = value;
        
        // Values of columnWidth or more characters are cut to columnWidth - 6 characters plus "
        // ...". With width 20, a 25-character value becomes 14 plus 4 characters and then gets 2
        // spaces of padding.
        if (result.length() > columnWidth - 1)
            result = result.substring(0, columnWidth - 6) + " ...";
        
        // Table mode pads on the right, so cells are left-aligned. List mode pads on the left, so
        // keys are right-aligned.
        while (columnWidth - result.length() > 0) {
            if (listMode == 0)
                result += " ";
            else
                result = " " + result;
        }
        
        return result;
    }
    
}
