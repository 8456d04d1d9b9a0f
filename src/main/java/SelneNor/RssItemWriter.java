/*
 * Writes RSS item elements, emitting a title and a description for the cursor's current row. Each
 * value falls back through alternative columns when it is null or empty. contentTags lists the
 * columns that writeItem handles itself, and startsWithKnownTag reports whether a tag name belongs
 * to them.
 */
package SelneNor;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Vector;

class RssItemWriter extends FeedWriter {

    /**
     * Entries are matched as prefixes, so their order does not change the result.
     */
    protected Vector contentTags = new Vector();

    RssItemWriter() {
        this.contentTags.add("rss:title");
        this.contentTags.add("rss:description");
        this.contentTags.add("atom:content");
        this.contentTags.add("atom:title");
    }

    @Override
    protected String getItemTag() {
        return "item";
    }

    @Override
    protected String getChannelTag() {
        return "rss";
    }

    // Dictate tags to be included in the rss:item elements
    @Override
    protected void writeItem(OutputStreamWriter writer) throws QbException3,
                                                               IOException {
        ParamMap row = getCursor().current();
        String descriptionText = row.getValue("rss:description");
        String title = row.getValue("rss:title");

        // fallback for titles and description in case of null
        if (descriptionText == null || descriptionText.equals("")) {
            // The description falls back from rss:description to atom:content, and then to the
            // accumulated itemContent.
            descriptionText = row.getValue("atom:content");
        }
        if (descriptionText == null || descriptionText.equals("")) {
            descriptionText = this.itemContent.toString();
        }
        if (title == null || title.equals("")) {
            // The title falls back from rss:title to atom:title, so a row with both empty gets
            // "Untitled Item".
            title = row.getValue("atom:title");
        }
        if (title == null || title.equals("")) {
            title = "Untitled Item";
        }
        StringBuffer itemXML = new StringBuffer();
        appendElement(itemXML, "title", title);
        appendElement(itemXML, "description", descriptionText);
        writer.write(itemXML.toString());
    }

    // used to filter tags that are explicitly handled above
    @Override
    protected boolean startsWithKnownTag(String tag) {
        for (int i = 0; i < this.contentTags.size(); i++) {
            // The match is by prefix, so a tag such as "atom:content_type" also counts as known.
            if (tag.startsWith((String) this.contentTags.get(i))) {
                return true;
            }
        }

        return false;
    }
}
