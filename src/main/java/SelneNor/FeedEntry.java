package SelneNor;

/**
 * An entry of a feed (an Atom entry or RSS item), kept as its element in the feed document: an
 * EntryList of entries adds and removes their elements in the feed's element as it changes.
 */
class FeedEntry {
	private final XmlElement element;

	FeedEntry(XmlElement element) {
		this.element = element;
	}

	/** The entry's element. */
	public XmlElement getKey() {
		return element;
	}
}
