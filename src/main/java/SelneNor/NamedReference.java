/*
 * Wraps a NamedValue as a column alias whose value comes from that source. evaluate delegates to
 * the source's createContext, or yields SQL null when there is no source. A reference built
 * without a name reports hasName false, and accepts matches no string.
 */
package SelneNor;

/**
 * <p>
 * Title: NamedReference
 * </p>
 * <p>
 * Description: references a NamedValue instance
 * </p>
 *
 */
public final class NamedReference extends ColumnAlias implements SqlSerializable {

    private final NamedValue source;

    public NamedReference(NamedValue source) {
        super(null, null);
        this.source = source;
    }

    public NamedReference(String name, NamedValue source) {
        super(name, name);
        this.source = source;
    }

    @Override
    public AbstractCopyableDigest getSource() {
        return source;
    }

    @Override
    public Object clone() {
        // The copy shares the same source object rather than duplicating it.
        NamedReference sr = new NamedReference(getName(), source);
        sr.copyFrom(this);
        return sr;
    }

    @Override
    public boolean accepts(String s) {
        return false;
    }

    @Override
    public boolean hasSource() {
        return source != null;
    }

    @Override
    public SqlValue evaluate() throws Exception {
        if (source != null) {
            return source.createContext();
        }
        return SqlValue.nullValue();
    }

    @Override
    public boolean hasName() {
        if (getName() != null) {
            return true;
        }
        return false;
    }
}
