package SelneNor;

import java.util.Enumeration;

/**
 * Handler for the rsb:first element.
 */
public class RsbFirstHandler implements ValidationRule {

	/**
	 * The parsed rsb:first node; the constructor checks its parent and attributes.
	 */
	private ElementNode context;

	public RsbFirstHandler(ElementNode node) throws ScriptErrorException 
	{
		// Checks run in order: the parent tag is validated, it must be rsb:call or rsb:enum, and
		// there must be no attributes. Errors are raised at construction, not in execute.
		context = node;

		// Validate the tag.
		TagValidator.validate(context.getParent());

		// Validation
		if (context.getParent().tag instanceof CallTag
				|| context.getParent().tag instanceof EnumTag
				)
		{
			// Valid context
		}
		else throw new ScriptErrorException("rsb:first", "rsb:first can only be within rsb:call or rsb:enum.", context);

		// A null attribute map and an empty one both pass.
		if (context.attributes != null && context.attributes.size() != 0)
		{
			throw new ScriptErrorException("rsb:first", "rsb:first should not have any attributes.", context);
		}
	}

	
	
	
	/**
	 * @internal
	 * Writes the rsb:first element and its children.
	 *
	 * @param context The {@link RequestContext} to write to.
	 */
	@Override
	public void execute(RequestContext context) throws QbException3 {

		ValidationRule handler;

		// Open XML...
		context.begin();
		// The element is opened and named before any child runs.
		context.writeName(this.context.name);

		// Handle child nodes...
		Enumeration en = this.context.children().elements();
		while (en.hasMoreElements()) {
			ElementNode child = (ElementNode) en.nextElement();
			handler = child.tag;
			// Children without a tag are skipped.
			if (handler != null) {
				handler.execute(context);
			}
		}
	}


	/**
	 * @internal
	 * Pass the visitor into the element to process tree and code.
	 *
	 * @param visitor The {@link ValidationVisitor} to process tree and code.
	 */
	@Override
	public void accept(ValidationVisitor visitor) throws QbException3 
	{
		// Only a CodeWriter is supported; any other visitor fails with "rsb:first".
		if (visitor instanceof CodeWriter) {
			writeTo((CodeWriter)visitor );
		}
		else visitor.fail("rsb:first");
	}

	private void writeTo(CodeWriter out) throws QbException3 
	{
		// The tag is opened and closed before any child is visited.
		out.open("rsb:first").close();

		// Handle child nodes...
		Enumeration en = this.context.children().elements();
		while (en.hasMoreElements()) {
			ElementNode child = (ElementNode) en.nextElement();
			ValidationRule handler = child.tag;
			if (handler != null) {
				handler.accept(out);
			}
		}
	}
}
