package SelneNor;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * An XmlElement represents an xml tag.
 */
public class XmlElement extends Cloneable_Base {
    /**
     * Children form a doubly linked list from firstChild to lastChild. childCount and
     * childrenCache must be updated with every link change.
     */
    private XmlElement parent;

    private XmlElement previousSibling;
    private XmlElement nextSibling;

    private XmlElement firstChild;
    private XmlElement lastChild;

    Vector attributes;
    Vector namespaces;

    Vector childrenCache;

    private int childCount;
    
    private boolean isRoot;

    private NameSpec nameSpec;

    String text;
    
    int depth;
    int index;
    
    int position;
    
    int flags;

    /**
     * Creates a root element with an empty name spec, no attributes and empty text.
     */
    public XmlElement()
    {
        attributes = new Vector();
        namespaces = new Vector();

        nameSpec = new NameSpec();
        
        isRoot = true;

        text = "";
    }

    /**
     * Stores the given namespace and attribute Vectors themselves, and marks the element as
     * non-root.
     */
    XmlElement(XmlElement parent, NameSpec nameSpec, Vector namespaces, Vector attributes, int depth, int position)
    {
        this.parent = parent;

        this.nameSpec = nameSpec;
        
        isRoot = false;

        this.namespaces = namespaces;

        this.attributes = attributes;
        
        this.depth = depth;
        
        this.position = position;
        
        text = "";
    }

    public String getName()
    {
        return nameSpec.name;
    }
    
    public String getPath()
    {
        // Builds the path from the top ancestor down. For example, b under a under a root named r
        // gives "/r/a/b".
        String result = "";
        if(parent != null)
        {
            result = parent.getPath();
        }

        result += "/" + getName();

        return result;
    }

    public XmlElement getParent()
    {
        return parent;
    }

    /**
     * Get this nodes number of children.
     * @return The number of children.
     */
    public int getChildCount()
    {
        return childCount;
    }
    
    /**
     * Get this nodes child elements.
     * @return A vector containing this nodes child elements.
     */
    public Vector getChildren()
    {
        // Built lazily and then returned as the same Vector until a child is added or removed.
        // Those changes clear the cache.
        if(childrenCache == null)
        {
            childrenCache = new Vector(childCount);
            for(XmlElement i = firstChild; i != null; i = i.nextSibling)
            {
                childrenCache.add(i);
            }
        }

        return childrenCache;
    }

    /**
     * Resolve the value of an attribute for prefix and namespace and value of attribute.
     * @param prefixAndAttr The prefix of the attribute followed by a : the value of the attribute perhaps "dc : type"
     * @return The value of the attribute.
     */
    public String resolveAttribute(String prefixAndAttr)
    {
        // A match on either the name or the value returns the value. The search walks up through
        // ancestors and gives "" when nothing matches.
        for(int i = 0; i < attributes.size(); i++)
        {
            XmlAttribute attr = (XmlAttribute)attributes.get(i);
            if(attr.getName().equals(prefixAndAttr)
            || attr.getValue().equals(prefixAndAttr))
            {
                return attr.getValue();
            }
        }

        return parent != null ? parent.resolveAttribute(prefixAndAttr) : "";
    }

    /**
     * Select a descendent or child element in this xml document.
     * @param path A string path designating the descendent element such as "row [@tbl = employee]".
     * @return The requested XmlElement.
     */
    public XmlElement select(String path)
    {
        // Steps are split on "/" with empty tokens skipped, so a leading or doubled slash has no
        // effect. The path needs at least one step, or nextToken throws.
        StringTokenizer st = new StringTokenizer(path, "/");
        
        return selectPath(st);
    }
    
    public XmlElement selectPath(StringTokenizer path)
    {
        return selectStep(path, false);
    }

    public XmlElement selectStep(StringTokenizer path, boolean lastIteration)
    {
        // Get the element matched in this iteration.
        XmlElement result = null;

        // Each call consumes exactly one step. The rest of the tokenizer goes to the selected
        // element.
        String pathToken = path.nextToken();

        if(pathToken.equals("."))
        {
            result = this;
        }
        else if(pathToken.equals(".."))
        {
            result = parent;
        }
        else
        {
            // position is reused as a counter for numeric and last() filters, and as the index of
            // the closing quote for attribute filters.
            int position = 0;
            int offset   = 0;

            String filter = "";
            int filterOffset = 0;
            // A bracketed filter is split off, so "row[2]" becomes the name "row" with filter "2".
            if((filterOffset = pathToken.indexOf("[")) > -1)
            {
                int endFilterPos = pathToken.indexOf("]", filterOffset);
                filter = pathToken.substring(filterOffset + 1, endFilterPos).trim();

                // Remove filter notation from path token before more processing.
                pathToken = pathToken.substring(0, filterOffset).trim();
            }

            // Replace a namespace prefix in the path token by its URI.
            int namespaceOffset = -1;
            // The prefix is replaced by its resolved URI plus "/". For example, "dc:title" with dc
            // resolving to "urn:x" becomes "urn:x/title". An unresolved prefix fails the whole
            // select.
            if((namespaceOffset = pathToken.indexOf(":")) != -1)
            {
                // Get the namespace prefix string then removed before the ":" in the path token.
                String nsPrefix = pathToken.substring(0, namespaceOffset).trim();

                //  Resolve the URI of the nsprefix.
                String url = resolveAttribute(nsPrefix);

                // If the URI is empty we could not resolve the namespace prefix so we'll fail now.
                if(url.length() == 0)
                {
                    return null;
                }

                String pathTokenNoNamespace = "";

                // Make sure there is a "/" on this url.
                if(!url.endsWith("/"))
                {
                    url += "/";
                }

                pathTokenNoNamespace = url + pathToken.substring(namespaceOffset + 1).trim();
                pathToken = pathTokenNoNamespace;
            }

            // If we are in the last iteration of this select then we may need to 
            // call match name. Match name always returns true if the path token is empty.
            if(lastIteration && pathToken.length() > 0 && !matchesName(pathToken))
            {
                return null;
            }

            // If there is a filter and this node has children, apply the filter to the
            // children. Otherwise we search for the first child of this node with
            // the name in the pathToken.
            if(filter.length() > 0 && firstChild != null)
            {
                // Numeric filters are 1-based, and the range check is against all children rather
                // than only matching ones. If too few children match, the result is null.
                if(isNumeric(filter))
                {
                    position = parseIndex(filter);

                    if(position < 1 || position > childCount)
                    {
                        return null;
                    }

                    if(!lastIteration)
                    {
                        if(pathToken.length() != 0)
                        {
                            for(result = firstChild; result != null; result = result.nextSibling)
                            {
                                if(result.matchesName(pathToken))
                                {
                                    position--;
                                }

                                if(position == 0)
                                {
                                    break;
                                }
                            }
                        }
                        else
                        {
                            // With no name, the index counts all children, so [2] is the second
                            // child of any name.
                            result = (XmlElement)getChildren().get(position - 1);
                        }
                    }
                    else
                    {
                        // In the last iteration the element itself is the only candidate, so only
                        // [1] can match.
                        if(position != 1)
                        {
                            return null;
                        }
                    }
                }
                else if(filter.startsWith("@"))
                {
                    String attr = "";
                    String value = "";

                    // The form is "@name=value" with the surrounding quotes stripped. For example,
                    // "@tbl='employee'" gives attr "tbl" and value "employee". Without "=", the
                    // value stays "".
                    if((offset = filter.indexOf("=", 1)) > 1)
                    {
                        attr = filter.substring(1, offset).trim();

                        // Skip past the '=' and any leading quotes.
                        offset++;

                        position = filter.length() - 1;
                        char c = filter.charAt(position);

                        if(c == '\"' || c == '\'')
                        {
                            while(filter.charAt(offset) == c)
                            {
                                offset++;
                            }
                        }

                        c = filter.charAt(position);
                        if(c == '\"' || c == '\'')
                        {
                            while(filter.charAt(position) == c)
                            {
                                position--;
                            }
                        }

                        value = filter.substring(offset, position + 1).trim();
                    }
                    else
                    {
                        attr = filter.substring(1).trim();
                    }

                    if(!lastIteration)
                    {
                        for(result = firstChild; result != null; result = result.nextSibling)
                        {
                            if(result.matchesName(pathToken) && result.hasAttribute(attr, value) )
                            {
                                break;
                            }
                        }
                    }
                    else
                    {
                        if(!hasAttribute(attr, value))
                        {
                            return null;
                        }
                    }
                }
                else if(filter.startsWith("last()"))
                {
                    position = 0;

                    String number;
                    int minusIndex = -1;
                    // "last()" picks the last matching child, and "last()-N" steps N matching
                    // children back. For example, "last()-1" picks the second-to-last.
                    if((minusIndex = filter.indexOf("-")) > -1)
                    {
                        number = filter.substring(minusIndex + 1).trim();
                        if(!isNumeric(number))
                        {
                            return null;
                        }
                        else
                        {
                            position = parseIndex(number);
                        }
                    }

                    for(result = lastChild; result != null; result = result.previousSibling)
                    {
                        if(result.matchesName(pathToken))
                        {
                            if(position == 0)
                            {
                                break;
                            }
                            position--;
                        }
                    }
                }
                else
                {
                    return null;
                }
            }
            else
            {
                if(!lastIteration)
                {
                    // Without a filter, or when there are no children, the first child with a
                    // matching name is selected. With no children the result is null.
                    for(result = firstChild; result != null; result = result.nextSibling)
                    {
                        if(result.matchesName(pathToken))
                        {
                            break;
                        }
                    }
                }
            }
        }

        // If this is the last iteration then return the same element back to the caller.
        if(lastIteration)
        {
            // In the last iteration the filters above only test this element, so the element
            // itself is the result.
            result = this;
        }

        // If we have more results then recursively call select on this element with the next pathtoken as
        // the query. Make sure we have a path token to search for then make the request only if we have a
        // result to work with.
        if(path.hasMoreTokens() && result != null)
        {
            // The remaining steps continue from the selected element. A null result ends the walk
            // with null.
            return result.selectStep(path, false);
        }
        else
        {
            return result;
        }
    }

    /**
     * Determine if the tag matches the name string. If the name length is not 
     * greater than zero then return true automatically.
     * @param name The name to match against this tag.
     * @return true is the name matches false otherwise.
     */
    public boolean matchesName(String name)
    {
        // If the xparam for name length is zero then 
        // we automatically match.
        if(name.length() == 0 || name.equals("*"))
        {
            return true;
        }

        return nameSpec.matches(name);
    }

    private static boolean isNumeric(String value)
    {
        // An empty string counts as numeric. Callers pass only non-empty filters or the text after
        // "-".
        for(int i = 0; i < value.length(); i++)
        {
            if(!Character.isDigit(value.charAt(i)))
            {
                return false;
            }
        }

        return true;
    }

    private static int parseIndex(String value)
    {
        int result = 0;
        // Builds the value in base 10 from the digits. For example, "12" gives 12. isNumeric must
        // be checked first.
        for(int i = 0; i < value.length(); i++)
        {
            result *= 10;
            result += (value.charAt(i) - '0');
        }

        return result;
    }

    /**
     * Determine if a attribute and value exist for this element.
     * @param attr The attribute the look for.
     * @param value The value to match for the attribute.
     * @return true for success false otherwise.
     */
    public boolean hasAttribute(String attr, String value)
    {
        String nsPrefix = "";

        int offset;
        // Text before ":" is treated as a prefix that the entry must carry. Without a prefix,
        // entries with any prefix are checked.
        if((offset = attr.indexOf(":")) >= 0)
        {
            nsPrefix = attr.substring(0, offset);
            attr = attr.substring(offset + 1);
        }

        // Both the name and the value must be equal for a match.
        for(int i = 0; i < namespaces.size(); i++)
        {
            XmlAttribute ns = (XmlAttribute)namespaces.elementAt(i);
            if(nsPrefix.length() <= 0 || (ns.getPrefix().equals(nsPrefix)))
            {
                if(ns.getName().equals(attr) && ns.getValue().equals(value))
                {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Add a child node to this element. By default new nodes are appended
     * to the end of the linked list.
     * @param child The node to add to the tree.
     */
    public void addChild(XmlElement child)
    {
        // Set the child's parent node.
        child.parent = this;

        // AppendChild.
        insertChild(lastChild, child);
    }

    /**
     * Insert the child after the given node.
     * @param prev The prev sibling to add the child to.
     * @param child The new node to insert.
     */
    private void insertChild(XmlElement prev, XmlElement child)
    {
        // The count rises before linking, because the child is always linked by one of the two
        // branches below.
        childCount++;

        // Insert after prev only when the list already has nodes.
        if(firstChild != null && lastChild != null && prev != null)
        {
            // The new child is linked between prev and its old next sibling. lastChild moves only
            // when prev was the tail.
            XmlElement next = prev.nextSibling;

            prev.nextSibling = child;

            // Set the child's sibling as well as the child's prev node.
            child.previousSibling = prev;
            child.nextSibling = next;

            // If we don't have a next node then the child we are adding will
            // become the lastChild node available.
            if(next == null)
            {
                // The child we just added is now the last one.
                lastChild = child;
            }
            else
            {
                next.previousSibling = child;
            }

            childrenCache = null;

            return;
        }

        // With a null prev or an empty list, the child becomes the first child.
        appendChild(child);
    }

    /**
     * Put the child into an empty list, or at the front of the linked list.
     * @param node The new node to add.
     */
    private void appendChild(XmlElement node)
    {
        // On an empty list the node becomes both firstChild and lastChild. Otherwise it goes in
        // front of the current first child.
        if(firstChild == null)
        {
            lastChild = firstChild = node;
            node.nextSibling = null;
            node.previousSibling = null;
        }
        else
        {
            node.nextSibling = firstChild;
            firstChild.previousSibling = node;
            
            // Set new first child.
            firstChild = node;
        }

        childrenCache = null;
    }

    /**
     * Find a child with the name specified by searching through the child elements of this element
     * and compare each element against name.
     * @param name The name of the child tag to search for.
     * @return The requested child element or null if the child element was not found.
     */
    public XmlElement findChild(String name)
    {
        for(XmlElement i = firstChild; i != null; i = i.nextSibling)
        {
            if(i.matchesName(name))
            {
                return i;
            }
        }

        return null;
    }

    /**
     * Get the child tag at position offset.
     * @param offset The offset position in the children of this node.
     * @return The requested xml tag.
     */
    public XmlElement childAt(int offset)
    {
        // Walks offset links from the first child. Past the end it gives null, and a negative
        // offset gives the first child.
        XmlElement result = firstChild;

        while(offset-- > 0 && result != null)
        {
            result = result.nextSibling;
        }

        return result;
    }

    /**
     * Get the contents of this tag as a string.
     * @return A string representation of this xml tag.
     */
    public String getText()
    {
        return text.toString();
    }

    /** The URI of the element's namespace ("" for none). */
    String namespace = "";

    /** An element of a parsed document, its name and namespace given by the name spec. */
    XmlElement(XmlElement parent, NameSpec nameSpec, Vector namespaces, Vector attributes, int depth, int position, String text)
    {
        this(parent, nameSpec, namespaces, attributes, depth, position);
        this.namespace = nameSpec.namespace;
        this.text = text == null ? "" : text;
    }

    public String getLocalName()
    {
        return nameSpec.localName;
    }

    public String getPrefix()
    {
        return nameSpec.prefix;
    }

    public String getNamespace()
    {
        return nameSpec.namespace;
    }

    public String getValue()
    {
        return getText();
    }

    public XmlElement getFirstChild()
    {
        return firstChild;
    }

    public XmlElement getNextSibling()
    {
        return nextSibling;
    }

    /** The number of child elements. */
    public int size()
    {
        return childCount;
    }

    /** The child element at a position (from 0), or null. */
    public XmlElement get(int index)
    {
        return index < 0 ? null : childAt(index);
    }

    public XmlElement find(String name)
    {
        return findChild(name);
    }

    /** Appends a child element. */
    public void append(XmlElement child)
    {
        addChild(child);
    }

    /** Inserts a child element at a position (from 0); past the end it is appended. */
    public void insert(XmlElement child, int index)
    {
        // An index at or past the end appends. For example, an index of 0 puts the child first,
        // and an index of 1 into [a,b] gives [a,x,b].
        if (index >= childCount)
        {
            addChild(child);
            return;
        }
        child.parent = this;
        insertChild(index <= 0 ? null : childAt(index - 1), child);
    }

    /** Removes the first child element of that name; false where there is none. */
    public boolean removeFirst(String name)
    {
        XmlElement child = findChild(name);
        return child != null && removeItem(child);
    }

    /** Removes the child element at a position (from 0). */
    public XmlElement removeAt(int index)
    {
        XmlElement child = index < 0 ? null : childAt(index);
        if (child != null)
            removeItem(child);
        return child;
    }

    /** Removes a child element; false where it is not a child of this element. */
    public boolean removeItem(XmlElement child)
    {
        // Only direct children are removed. The neighbours are relinked and firstChild or
        // lastChild moves when the child sat at an end.
        if (child == null || child.parent != this)
            return false;
        if (child.previousSibling != null)
            child.previousSibling.nextSibling = child.nextSibling;
        else
            firstChild = child.nextSibling;
        if (child.nextSibling != null)
            child.nextSibling.previousSibling = child.previousSibling;
        else
            lastChild = child.previousSibling;
        // The detached child's links are cleared so that it can be added to a tree again.
        child.parent = null;
        child.previousSibling = null;
        child.nextSibling = null;
        childCount--;
        childrenCache = null;
        return true;
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }
    
}
