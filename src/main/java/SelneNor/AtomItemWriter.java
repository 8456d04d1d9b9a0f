package SelneNor;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Writes an item as Atom XML for AtomFeedWriter: the feed's own elements (for the feed's
 * properties) or an entry element (for a row). The RSS fields map to their Atom elements
 * (rss:title to title, rss:description to subtitle or summary, rss:link to a link, rss:guid to id,
 * rss:pubDate to updated, rss:author to an author, rss:category to a category, rss:generator to
 * generator); another field is written as an element of its prefix, a field without a prefix as
 * an element of prefix x. With withNamespaces an entry declares the prefixes the feed has not
 * (declaredPrefixes holds the feed's declarations by prefix); indented puts each element on a line.
 */
class AtomItemWriter {

    private static final String ANONYMOUS_NS = "http://www.acme.example/ns?RsbOps/v2/anonymous/";

    public boolean withNamespaces = false;
    public boolean indented = true;

    private final Hashtable declaredPrefixes;
    private final boolean feed;
    private final DataItem item;

    AtomItemWriter(Hashtable declaredPrefixes, boolean feed, DataItem item) {
        this.declaredPrefixes = declaredPrefixes == null ? new Hashtable() : declaredPrefixes;
        this.feed = feed;
        this.item = item;
    }

    public String toXml() {
        StringBuilder body = new StringBuilder();
        Hashtable<String, String> undeclared = new Hashtable<String, String>();
        Vector names = item.listKeys((String) null, false);
        for (int i = 0; i < names.size(); i++) {
            String name = (String) names.elementAt(i);
            if (name.indexOf('#') >= 0 || name.indexOf('@') >= 0 || name.startsWith("xmlns"))
                continue;
            Vector values = item.getValues(name, false);
            for (int j = 0; j < values.size(); j++)
                writeField(body, name, (String) values.elementAt(j), undeclared);
        }
        if (feed)
            return body.toString();
        StringBuilder sb = new StringBuilder("<entry");
        if (withNamespaces)
            for (String prefix : new java.util.TreeSet<String>(undeclared.keySet()))
                sb.append(' ').append(undeclared.get(prefix));
        sb.append('>').append(indented ? "\r\n" : "").append(body).append("</entry>").append(indented ? "\r\n" : "");
        return sb.toString();
    }

    private void writeField(StringBuilder sb, String name, String value, Hashtable<String, String> undeclared) {
        String v = value == null ? "" : value;
        if (name.startsWith("rss:")) {
            String field = name.substring(4);
            if (field.equals("title"))
                element(sb, "title", v);
            else if (field.equals("description"))
                element(sb, feed ? "subtitle" : "summary", v);
            else if (field.equals("link"))
                line(sb, "<link href=\"" + StringUtils2.escapeXml(v) + "\"/>");
            else if (field.equals("guid"))
                element(sb, "id", v);
            else if (field.equals("pubDate") || field.equals("lastBuildDate"))
                element(sb, "updated", v);
            else if (field.equals("author") || field.equals("managingEditor"))
                line(sb, "<author><name>" + StringUtils2.escapeXml(v) + "</name></author>");
            else if (field.equals("category"))
                line(sb, "<category term=\"" + StringUtils2.escapeXml(v) + "\"/>");
            else if (field.equals("generator") && feed)
                element(sb, "generator", v);
            else if (field.equals("copyright"))
                element(sb, "rights", v);
            return;
        }
        String qualified = name.indexOf(':') > 0 ? name : "x:" + name;
        String prefix = qualified.substring(0, qualified.indexOf(':'));
        if (declaredPrefixes.get(prefix) == null) {
            String uri = item.getNamespace(prefix);
            undeclared.put(prefix, "xmlns:" + prefix + "=\"" + StringUtils2.escapeXml(uri == null ? ANONYMOUS_NS : uri) + "\"");
        }
        element(sb, qualified, v);
    }

    private void element(StringBuilder sb, String tag, String value) {
        line(sb, "<" + tag + ">" + StringUtils2.escapeXml(value) + "</" + tag + ">");
    }

    private void line(StringBuilder sb, String xml) {
        sb.append(xml);
        if (indented)
            sb.append("\r\n");
    }
}
