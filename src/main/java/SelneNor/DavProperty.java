/*
 * Holds one property's namespace, local name, depth, prefix, value and kind, all changeable
 * through setters. The shorter constructors fill in namespace "DAV:", depth 0 and empty strings
 * for the fields not given.
 */
package SelneNor;

public class DavProperty extends Cloneable_Base
{
    private String localName;
    private int depth;
    private String prefix;
    private String value;
    private String namespace;
    private String kind;

    // these are the default values
    public DavProperty(){
        // Gives an empty local name, so a caller must set one before the property names anything.
        this("DAV:","",0,"","","");
    }

    public DavProperty(String _lname){
        this("DAV:", _lname,0,"","","");
    }

    /**
     * Each argument is stored as passed, so a null argument leaves that field null.
     */
    public DavProperty(String _ns, String _lname, int _depth, String _prefix, String _value, String _kind)
    {
        namespace = _ns;
        localName = _lname;
        depth = _depth;
        prefix = _prefix;
        value = _value;
        kind = _kind;
    }

    public String getKind() {
        return kind;
    }

    public String getLocalName(){
        return localName;
    }
    public String getNamespace(){
        return namespace;
    }
    public int getDepth(){
        return depth;
    }
    public String getPrefix(){
        return prefix;
    }
    public String getValue(){
        return value;
    }
    public void setKind(String kind) {
        this.kind = kind;
    }

    public void setLocalName(String name){
        localName = name;
    }
    public void setNamespace(String namez){
        namespace = namez;
    }
    public void setDepth(int depthz){
        depth = depthz;
    }
    public void setPrefix(String pre){
        prefix = pre;
    }
    public void setValue(String valz){
        value = valz;
    }

    /**
     * Makes clone public by delegating to the superclass. Callers must cast the Object result back
     * to DavProperty.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
