package SelneNor;

import java.util.Enumeration;
import java.util.HashMap;

/**
 * Runs the keyword that this element's tag name maps to in the alias table. Each attribute becomes
 * a parameter that is evaluated at run time.
 */
public class AliasKeyword implements ValidationRule {

	private ElementNode element;

	protected HashMap<String, ValueExpression> params = new HashMap<String, ValueExpression>();

	protected String keyword = "";

	/**
	 * Default constructor for the <code>rsb:[kwd]</code> keyword.
	 * 
	 * @param source
	 *            an element in the Document Object Model that defines the
	 *            keyword.
	 * @exception ScriptErrorException
	 *                if there is an error parsing the kwd.
	 */
	public AliasKeyword(ElementNode source) throws ScriptErrorException {
		this.element = source;
		// The target keyword name comes from the alias table, keyed by this element's tag name.
		this.keyword = (String) TagRegistry
				.getAliases().get(this.element.getName() );
		try {
			Enumeration p = source.attributes.elements();
			while (p.hasMoreElements()) {
				Attribute kv = (Attribute) p.nextElement();
				String keyName = kv.getName();
				String value = kv.getValue();
				// Attribute values are parsed here, so bad expressions fail at construction and
				// are rethrown as ScriptErrorException.
				params.put(keyName, new ValueExpression(value, this.element));
			}
		} catch (QbException3 pte) {
			throw new ScriptErrorException("rsb:" + this.keyword, "Unable to parse keyword: "
					+ pte.getMessage(), this.element);
		}
	}

	/**
	 * Invoke another keyword from the existing keyword context.
	 * 
	 * @param keyword
	 *            name of the keyword to invoke
	 * @param parmKeyValue
	 *            pairs of parameters to use to populate the input item
	 * @exception ScriptErrorException
	 *                if a parameter cannot be parsed.
	 */
	public AliasKeyword(String keyword, String... parmKeyValue) throws ScriptErrorException {
		this.keyword = keyword;
		if(parmKeyValue != null && parmKeyValue.length > 0) {
			// The arguments are read as name/value pairs, so their count must be even. With an odd
			// count, reading i+1 goes past the end of the array.
			for( int i = 0; i < parmKeyValue.length; i+=2 ) {
				params.put(parmKeyValue[i], new ValueExpression(parmKeyValue[i+1], element));
			}
		}
	}

	/* ------------------------------------------------------
	 * Functions used for interpreting the S-Script.
	 */
	/**
	 * Executes this keyword action. This method is called by the interpreter
	 * when an rsb:[kwd] keyword element is encountered in the script file.
	 * <P>
	 * This will invoke the keyword specified by this <code>rsb:[kwd]</code>
	 * element as described in {@link #runAlias runAlias}.
	 * 
	 * @param data
	 *            the current context.
	 * @throws QbException3
	 *             if an interpreter exception occurs.
	 */
	@Override
	public void execute(RequestContext data) throws QbException3 {
		data.checkAborted();
		data.setLine(this.element.line);
		runAlias(this, data);
	}

	/**
	 * Run the aliased keyword with the evaluated parameters and the current
	 * input merged into a new item.
	 * @param alias Alias
	 * @param data the current context.
	 * @throws QbException3
	 *             if an exception occurs during processing.
	 */
	public static void runAlias(AliasKeyword alias, RequestContext data) throws QbException3 {
		DataItem bodyInput = data.getInput();
		DataItem loopContext = data.newItem();
		Enumeration p = StringUtils2.keys(alias.params);
		while (p.hasMoreElements()) {
			String key = (String) p.nextElement();
			// Parameters are evaluated against the context of each run, not once at construction.
			loopContext.set(key, alias.params.get(key).evaluate(data));
		}
		
		// The evaluated parameters are set first, and the caller's input is then merged into the
		// same item.
		loopContext.addAll(bodyInput);
		data.runKeyword(alias.keyword, loopContext, (ItemVisitor) null, (DataItem) null, (DataItem) null);
	}

	/* ------------------------------------------------------
	 * Functions used for compiling the script.
	 */
	// invoke another keyword from the existing keyword context
	@Override
	public void accept(ValidationVisitor visitor) throws QbException3 {
		// Only a CodeWriter visitor can compile this keyword; any other visitor reports it as
		// unsupported.
		if (visitor instanceof CodeWriter) {
			emitAlias((CodeWriter) visitor);
		} else {
			visitor.unsupported("rsb:alias");
		}
	}
	
	/**
	 * Emit the call that runs the aliased keyword
	 */
	private void emitAlias(CodeWriter writer) throws QbException3 {
		// keyword name followed by key/value pairs
		Object[] paramSet = new Object[params.size() * 2 + 1];
		// Slot 0 holds the keyword name and the key/value pairs follow. For example, 2 parameters
		// give an array of 2*2+1 = 5.
		paramSet[0] = keyword;
		
		int i = 1;
		Enumeration p = StringUtils2.keys(params);
		while (p.hasMoreElements()){
			String key = (String) p.nextElement();
			// The expression's string form is emitted, not its evaluated value.
			String val = params.get(key).toString();
			paramSet[i++] = key;
			paramSet[i++] = val;
		}
		
		writer.append("RSBAliasKeyWord.Exec(");
		writer.appendArray("RSBAliasKeyWord", paramSet).append(", ");
		writer.appendContext().append(")")
		.endStatement();
	}

}
