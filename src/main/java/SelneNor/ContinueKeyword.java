package SelneNor;

/**
 * Represents an RSBScript continue keyword.
 */
public class ContinueKeyword implements ValidationRule {

	private ElementNode element;

	/**
	 * Constructor for continue keyword.
	 * 
	 * @param source
	 * @throws ScriptErrorException if the element has attributes
	 */
	public ContinueKeyword(ElementNode source) throws ScriptErrorException {
		this.element = source;
		// Any attribute at all is rejected when the script is parsed.
		if (source.attributes != null && source.attributes.size() != 0) {
			// throw an error if the continue tag has any attributes
			throw new ScriptErrorException("rsb:continue",
					"rsb:continue should not have any attributes.", this.element);
		}
	}

	/* ------------------------------------------------------
	 * Functions used for interpreting the S-Script.
	 */

	/**
	 * Continues the current loop by throwing a ContinueException.
	 * 
	 * @param data
	 *            the current context
	 * @throws ContinueException
	 *             always.
	 */
	@Override
	public void execute(RequestContext data) throws QbException3 {
		data.checkAborted();
		data.setLine(this.element.line);
		// This never returns normally; control leaves through the exception.
		throw new ContinueException(this.element);
	}
	
	/* ------------------------------------------------------
	 * Functions used for compiling the script.
	 */

	@Override
	public void accept(ValidationVisitor visitor) throws QbException3 {
		if (visitor instanceof CodeWriter) {
			emitContinue((CodeWriter) visitor);
		} else {
			visitor.unsupported("rsb:continue");
		}
	}

	/**
	 * Emit the code for this action into the writer.
	 * @param w code writer
	 * @throws QbException3
	 */
	private void emitContinue(CodeWriter w) throws QbException3
	{
		// The source line is emitted only when an element exists, and the generated throw passes
		// null.
		if (this.element != null)
			w.appendSource(this.element).endLine();
		w.append("throw new RSBContinueException(null)").endStatement();
	}
}
