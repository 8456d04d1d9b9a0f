package SelneNor;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Writes rows as a feed document: the channel element (getChannelTag()) holding the channel's
 * fields, then one item element (getItemTag()) a row. A subclass writes an item's own elements
 * (writeItem, reading the row at getCursor().current()); the row's other fields follow, a field
 * "rss:name" as element name, a field of another prefix as that element in a namespace declared
 * on the channel. itemContent holds the row's fields as an HTML table, for an item lacking a
 * description.
 */
abstract class FeedWriter {

    private static final String ANONYMOUS_NS = "http://www.acme.example/ns?RsbOps/v2/anonymous/";

    /** The current row's fields as an HTML table. */
    protected StringBuffer itemContent = new StringBuffer();

    private final Rows cursor = new Rows();

    protected abstract String getItemTag();

    protected abstract String getChannelTag();

    /** Writes the item's own elements for the current row. */
    protected abstract void writeItem(OutputStreamWriter writer) throws QbException3, IOException;

    /** Whether the field is one writeItem handles. */
    protected abstract boolean startsWithKnownTag(String tag);

    /** The rows written and the current one. */
    protected Rows getCursor() {
        return cursor;
    }

    /** Writes the feed of the channel's fields and the rows to the stream (UTF-8). */
    public void write(OutputStream out, ParamMap channel, ParamMap[] rows) throws QbException3 {
        try {
            OutputStreamWriter writer = new OutputStreamWriter(out, "UTF-8");
            Map<String, String> prefixes = new LinkedHashMap<String, String>();
            collectPrefixes(channel, prefixes);
            for (ParamMap row : rows)
                collectPrefixes(row, prefixes);

            StringBuffer head = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            String channelTag = getChannelTag();
            head.append('<').append(channelTag);
            if (channelTag.equals("rss"))
                head.append(" version=\"2.0\"");
            for (Map.Entry<String, String> p : prefixes.entrySet())
                head.append(" xmlns:").append(p.getKey()).append("=\"").append(StringUtils2.escapeXml(p.getValue())).append('"');
            head.append('>');
            if (channelTag.equals("rss"))
                head.append("<channel>");
            if (channel != null)
                appendFields(head, channel, false);
            writer.write(head.toString());

            cursor.rows = rows;
            for (cursor.position = 0; cursor.position < rows.length; cursor.position++) {
                ParamMap row = rows[cursor.position];
                itemContent = new StringBuffer(new HtmlTableFormatter().buildText(row));
                writer.write("<" + getItemTag() + ">");
                writeItem(writer);
                StringBuffer rest = new StringBuffer();
                appendFields(rest, row, true);
                writer.write(rest.toString());
                writer.write("</" + getItemTag() + ">");
            }
            writer.write(channelTag.equals("rss") ? "</channel></rss>" : "</" + channelTag + ">");
            writer.flush();
        } catch (IOException e) {
            throw new QbException3("rsb:feed", "Unable to write the feed: " + e.getMessage());
        }
    }

    /** Appends the fields (those writeItem does not write, for an item) as elements. */
    private void appendFields(StringBuffer sb, ParamMap fields, boolean item) throws QbException3 {
        String[] names = fields.getNames();
        for (String name : names) {
            if (item && startsWithKnownTag(name))
                continue;
            String tag = name.startsWith("rss:") ? name.substring(4) : name;
            if (tag.length() == 0 || tag.indexOf('#') >= 0 || tag.startsWith("xmlns"))
                continue;
            for (int i = 0; i < fields.countValues(name); i++)
                appendElement(sb, tag, fields.getValueAt(name, i));
        }
    }

    private static void collectPrefixes(ParamMap fields, Map<String, String> prefixes) {
        if (fields == null)
            return;
        for (String name : fields.getNames()) {
            int colon = name.indexOf(':');
            if (colon > 0) {
                String prefix = name.substring(0, colon);
                if (!prefix.equals("rss") && !prefix.equals("xmlns") && !prefixes.containsKey(prefix))
                    prefixes.put(prefix, ANONYMOUS_NS);
            }
        }
    }

    /** Appends the element with the value as its (escaped) text. */
    protected void appendElement(StringBuffer sb, String tag, String value) {
        sb.append('<').append(tag).append('>');
        if (value != null)
            sb.append(StringUtils2.escapeXml(value));
        sb.append("</").append(tag).append('>');
    }

    /** The rows of a feed being written, at the current one. */
    static class Rows {
        private ParamMap[] rows = new ParamMap[0];
        private int position = -1;

        /** The row being written. */
        public ParamMap current() {
            return position >= 0 && position < rows.length ? rows[position] : null;
        }
    }
}
