package SelneNor;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Defines set codes for an item, given one per line as <tt>name=value</tt>.
 * <p>
 * Values may be quoted with <tt>"</tt> or span several lines between
 * <tt>'''</tt> markers.
 * </p>
 */
public class SetMacro implements ValidationRule
{
    /** The component this macro applies to */
    private String item;

    /** The namespace to use in the macro snippet */
    private String namespace;

    /** The Set Codes */
    private String code;

    /** The parsed element */
    private ElementNode element;

    /**
     * Constructs a new instance using the specified parsed markup language element.
     *
     * @param    Node             The parsed element containing the macro definition
     *
     * @throws    ScriptErrorException     If the tag is not in the expected format
    */
    public SetMacro(ElementNode Node) throws ScriptErrorException
    {
    	// Only the item and ns attributes are allowed. The element text holds the set codes, one
    	// per line.
    	this.element = Node;
        String sItem = null;
        String sCode = element.getText();
        String sNamespace = null;

        // validate
        int cnt = 0;
        for (Enumeration e = element.attributes.elements(); e.hasMoreElements();)
        {
            Attribute attr = (Attribute) e.nextElement();
            String n = attr.getName(), v = attr.getValue();
            if (n.equals("item"))
            {
                sItem = v;
            }
            else if (n.equals("ns"))
            {
                sNamespace = v;
            }
            else
            {
                throw new ScriptErrorException("rsb:setm", "Unknown attribute \"" + n + "\".", element);
            }
            cnt++;
        }

        setFields(sItem, sCode, sNamespace);
    }

    /**
     * Sets internal fields based on supplied values.
     *
     * @param    item          The component this macro applies to
     * @param    code          The Set Codes that contain the actual macro commands
     * @param    namespace     The namespace to use in the macro snippet
     *
     * @throws    ScriptErrorException     If there is any problem with the macro
    */
    private void setFields(String item, String code, String namespace) throws ScriptErrorException
    {
        this.item = item;
        this.code = code;
        this.namespace = namespace;
    }

    /**
     * Writes the macro's tag to the given context and executes its set codes.
     *
     * @param context   The context exposing the request writer 
     *
     * @throws QbException3   If there is any problem processing the given context
     */
    @Override
    public void execute(RequestContext context) throws QbException3
    {
    	// The tag is started and named before any set code runs.
    	context.beginTag();
    	context.writeTag(element.name);
    	executeSetCodes(this, context);
    }

    /**
     * Executes a macro's code statements.
     *
     * @param    sm              The macros whose code is to be executed
     * @param    ctx             The context in which the macro take places
     *
     * @throws    QbException3     If the macro's code cannot be executed
    */
    public static void executeSetCodes(SetMacro sm, RequestContext ctx) throws QbException3
    {
        // parse relevant set codes...
        Vector setCodes = parseSetCodes(sm);
        // execute each macro function
        try
        {
            // Parse errors from parseSetCodes pass through unwrapped. Only failures during
            // execution are wrapped with the full code text.
            for (int i = 0; i < setCodes.size(); i++)
            {
                SetTag.executeTag((SetTag) setCodes.get(i), ctx);
            }
        }
        catch (QbException3 io)
        {
            throw new ScriptErrorException("rsb:setm", "Failed to execute set code: \"" + sm.code + "\". Error: " + StringUtils2.describe(io), sm.element);
        }
    }

    /**
    * Parses the code portion of the macro.
    *
    * @param sm              The macro to parse
    *
    * @return A vector containing all parsed set codes
    *
    * @throws QbException3 If there is a any problem parsing the macro
    */
    private static Vector parseSetCodes(SetMacro sm) throws QbException3
    {
        String value, item, code, codeEnd = "\n";
        String[] c;
        Vector v = new Vector();

        // Lines are split on "\n" only, and blank lines are skipped.
        c = StringUtils2.split(sm.code, codeEnd);

        if (c != null)
        {
            for (int i = 0; i < c.length; i++)
            {
                String code2 = c[i];

                if (!StringUtils2.isEmpty(code2))
                {
                    int colonIdx = code2.indexOf('=');

                    // The key before '=' must be non-empty. A line with no '=' or starting with
                    // '=' (such as "=x") is rejected.
                    if (colonIdx > 0)
                    {
                        // parse key/value...
                        code = code2.substring(0, colonIdx).trim();
                        // Only the first '=' splits the line, so the value may contain more. Both
                        // key and value are trimmed.
                        value = code2.substring(colonIdx + 1).trim();

                        item = sm.item;

                        // values may span several lines between ''' markers
                        if (value.startsWith("'''"))
                        {
                            // Following lines are appended untrimmed, joined by "\n", and consumed
                            // by advancing i so they are not parsed as codes. For example, a='''x
                            // then y''' on the next line gives "x\ny". An unterminated block takes
                            // every remaining line.
                            value = value.substring(3);

                            // continue in following line(s)
                            while (!value.endsWith("'''") && i < c.length - 1)
                            {
                                value += codeEnd;
                                value += c[++i];
                            }

                            // Without a closing marker the text is kept as is. A single-line
                            // '''abc''' gives "abc".
                            if (value.endsWith("'''"))
                            {
                                value = value.substring(0, value.length() - 3);
                            }
                        }
                        // allow for quoted value
                        else if (value.startsWith("\""))
                        {
                            // Only the leading quote is required. The closing quote is removed if
                            // present, so "abc gives abc.
                            value = value.substring(1);

                            if (value.endsWith("\""))
                            {
                                value = value.substring(0, value.length() - 1);
                            }
                        }

                        // Every code gets the macro's item and namespace.
                        SetTag st = new SetTag(item, code, value, sm.namespace, null);
                        v.add(st);
                    }
                    else
                    {
                        throw new ScriptErrorException("rsb:setm", "Invalid set code: \"" + code2 + "\".", sm.element);
                    }
                }
            }
        }

        return v;
    }


	@Override
	public void accept(ValidationVisitor visitor) throws QbException3
	{
		// The element is checked first and then every parsed code, so malformed lines also fail
		// during validation.
		visitor.visit(element).check(); 
		
        Vector setCodes = parseSetCodes(this); // parse the setcodes
        
        for(int i = 0; i < setCodes.size(); i++)
        {
        	SetTag tag = ((SetTag) setCodes.get(i));
        	tag.validate(visitor);
        }
	}
}
