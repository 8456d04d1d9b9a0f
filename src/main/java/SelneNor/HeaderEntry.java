package SelneNor;

/**
 * A header field: a name and its value (HTTP/1.1 headers and the HPACK header table of HTTP/2).
 */
class HeaderEntry {
    private String name;
    private String value;

    public HeaderEntry(String name, String value) {
        this.name = name == null ? "" : name;
        this.value = value == null ? "" : value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /** Sets the value; a folded continuation line (no name of its own) ends up here. */
    public void setValue(String value) {
        this.value = value == null ? "" : value;
    }

    /** Header names compare without regard to case. */
    public boolean matchesName(String other) {
        return other != null && name.equalsIgnoreCase(other);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof HeaderEntry)) return false;
        HeaderEntry e = (HeaderEntry) o;
        return name.equals(e.name) && value.equals(e.value);
    }

    @Override
    public int hashCode() {
        return name.hashCode() * 31 + value.hashCode();
    }

    @Override
    public String toString() {
        return name + ": " + value;
    }
}
