package SelneNor;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes XML into a buffer, element by element: start tags (whose attributes may be added until
 * content follows), text, CDATA, whole elements and end tags, with line breaks and indentation.
 * While setupMode is on the writer is set up instead of written to: append() then sets the line
 * break, setValue() the indentation and write() the header beginDocument() writes. In strict
 * mode an end tag must close the element open and an attribute must come before content.
 * The owner is told of each piece written (OUTPUT_ kinds).
 */
class XmlWriter {

    public static final int OUTPUT_TEXT = 0;
    public static final int OUTPUT_START_TAG = 1;
    public static final int OUTPUT_END_TAG = 2;
    public static final int OUTPUT_CDATA = 3;
    public static final int OUTPUT_RAW = 4;

    /** While on, append, setValue and write set the line break, indentation and header. */
    public boolean setupMode = false;

    private final ContentBuffer owner;
    private final StringBuilder buffer = new StringBuilder();
    private final List<String> open = new ArrayList<String>();
    private final List<boolean[]> openFlags = new ArrayList<boolean[]>();
    private final List<Boolean> hasChildren = new ArrayList<Boolean>();
    private final Map<String, boolean[]> flags = new HashMap<String, boolean[]>();
    private final List<String[]> pendingAttributes = new ArrayList<String[]>();
    private boolean startTagOpen = false;
    private boolean strict = true;
    private String lineBreak = "\r\n";
    private String indent = "\t";
    private String header = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

    XmlWriter(ContentBuffer owner, ContentBuffer listener) {
        this.owner = listener != null ? listener : owner;
    }

    public void setStrictMode(boolean strict) {
        this.strict = strict;
    }

    /** In setup mode sets the line break; else writes the text as it is. */
    public void append(String s) throws EncodingException {
        if (setupMode) {
            lineBreak = s == null ? "" : s;
            return;
        }
        closeStartTag();
        raw(s, OUTPUT_RAW);
    }

    /** The indentation of a level. */
    public String getValue() {
        return indent;
    }

    /** Sets the indentation of a level. */
    public void setValue(String val) throws EncodingException {
        indent = val == null ? "" : val;
    }

    /** In setup mode sets the document's header; else writes the text (escaped) in the element open. */
    public void write(String s) throws EncodingException {
        if (setupMode) {
            header = s == null ? "" : s;
            return;
        }
        closeStartTag();
        raw(StringUtils2.escapeXml(s == null ? "" : s), OUTPUT_TEXT);
    }

    public void writeCData(String s) throws EncodingException {
        closeStartTag();
        String text = s == null ? "" : s;
        if (text.indexOf("]]>") >= 0 && strict)
            throw new EncodingException(203, "CDATA cannot contain ']]>'.");
        raw("<![CDATA[" + text.replace("]]>", "]]]]><![CDATA[>") + "]]>", OUTPUT_CDATA);
    }

    /** Writes the header, if any, and a line break. */
    public void beginDocument() throws EncodingException {
        if (header.length() > 0)
            raw(header + lineBreak, OUTPUT_RAW);
    }

    public String getContent() {
        return buffer.toString();
    }

    public byte[] toBytes() {
        try {
            return buffer.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new EncodingException(e);
        }
    }

    public void writeTo(OutputStream out) throws EncodingException {
        try {
            out.write(toBytes());
        } catch (IOException e) {
            throw new EncodingException(e);
        }
    }

    /** The name of the element open ("" where none is). */
    public String getTagName() {
        return open.isEmpty() ? "" : open.get(open.size() - 1);
    }

    /** Forgets everything written. */
    public void clear() throws EncodingException {
        buffer.setLength(0);
        open.clear();
        openFlags.clear();
        hasChildren.clear();
        pendingAttributes.clear();
        startTagOpen = false;
    }

    /** An attribute of the start tag being written, or "". */
    public String getAttribute(String name) throws EncodingException {
        if (startTagOpen)
            for (String[] a : pendingAttributes)
                if (a[0].equals(name))
                    return a[1];
        return "";
    }

    /** Adds an attribute to the start tag being written. */
    public void addAttribute(String attr, String value) throws EncodingException {
        if (!startTagOpen) {
            if (strict)
                throw new EncodingException(204, "An attribute can only be added before the content of an element: " + attr);
            return;
        }
        pendingAttributes.add(new String[] { attr, value == null ? "" : value });
    }

    /** Sets, for elements of that name, whether their attributes and children go on lines of their own. */
    public void setFlags(String element, boolean indentAttributes, boolean indentChildren) throws EncodingException {
        flags.put(element, new boolean[] { indentAttributes, indentChildren });
    }

    public void startElement(String tagName, String attributeName, String attributeValue) throws EncodingException {
        writeStartTag(tagName);
        if (attributeName != null && attributeName.length() > 0)
            addAttribute(attributeName, attributeValue);
    }

    public void writeStartTag(String tagName) throws EncodingException {
        checkName(tagName);
        closeStartTag();
        newLine(open.size());
        if (!hasChildren.isEmpty())
            hasChildren.set(hasChildren.size() - 1, Boolean.TRUE);
        open.add(tagName);
        boolean[] f = flags.get(tagName);
        openFlags.add(f == null ? new boolean[] { false, true } : f);
        hasChildren.add(Boolean.FALSE);
        pendingAttributes.clear();
        startTagOpen = true;
    }

    /** Closes the element open, which in strict mode must be the one named. */
    public void writeEndTag(String tagName) throws EncodingException {
        if (open.isEmpty() || (strict && !getTagName().equals(tagName)))
            throw new EncodingException(205, "The end tag does not match the element open: " + tagName);
        endElement();
    }

    public void endElement() throws EncodingException {
        if (open.isEmpty())
            throw new EncodingException(205, "No element is open.");
        int last = open.size() - 1;
        String name = open.remove(last);
        boolean[] f = openFlags.remove(last);
        boolean children = hasChildren.remove(last);
        if (startTagOpen) {
            writeStartTagText(name, true, f);
            return;
        }
        if (children && f[1])
            newLine(last);
        raw("</" + name + ">", OUTPUT_END_TAG);
    }

    public void writeElement(String tagName, String value, String namespace) throws EncodingException {
        writeStartTag(tagName);
        if (namespace != null && namespace.length() > 0)
            addAttribute("xmlns", namespace);
        if (value != null && value.length() > 0)
            write(value);
        endElement();
    }

    public void writeEmptyTag(String tagName) throws EncodingException {
        writeStartTag(tagName);
        endElement();
    }

    /** Closes the elements left open. */
    public void close() throws EncodingException {
        while (!open.isEmpty())
            endElement();
    }

    private void closeStartTag() {
        if (!startTagOpen)
            return;
        writeStartTagText(open.get(open.size() - 1), false, openFlags.get(openFlags.size() - 1));
    }

    private void writeStartTagText(String name, boolean empty, boolean[] f) {
        StringBuilder sb = new StringBuilder("<").append(name);
        for (String[] a : pendingAttributes) {
            if (f[0])
                sb.append(lineBreak).append(repeat(indent, open.size() + 1));
            else
                sb.append(' ');
            sb.append(a[0]).append("=\"").append(StringUtils2.escapeXml(a[1])).append('"');
        }
        sb.append(empty ? "/>" : ">");
        pendingAttributes.clear();
        startTagOpen = false;
        raw(sb.toString(), OUTPUT_START_TAG);
    }

    private void newLine(int depth) {
        if (buffer.length() == 0)
            return;
        if (!openFlags.isEmpty() && !openFlags.get(openFlags.size() - 1)[1] && depth > 0)
            return;
        raw(lineBreak + repeat(indent, depth), OUTPUT_RAW);
    }

    private void checkName(String name) throws EncodingException {
        if (name == null || name.length() == 0 || (strict && !name.matches("[A-Za-z_][\\w.\\-]*(:[A-Za-z_][\\w.\\-]*)?")))
            throw new EncodingException(206, "Invalid element name: " + name);
    }

    private void raw(String s, int kind) {
        if (s == null || s.length() == 0)
            return;
        buffer.append(s);
        if (owner != null)
            owner.notifyListener(kind, s);
    }

    private static String repeat(String s, int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++)
            sb.append(s);
        return sb.toString();
    }
}
