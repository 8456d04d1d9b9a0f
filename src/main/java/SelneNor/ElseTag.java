/*
 * Handles an rsb:else element. The constructor rejects it unless its parent's tag is one of four
 * allowed handler types and it has no attributes. execute renders its text and each child's
 * handler, and accept either writes the tag back through a CodeWriter or reports its name to
 * another visitor.
 */
package SelneNor;

import java.util.Enumeration;

public class ElseTag implements ValidationRule {
	private ElementNode element;

	public ElseTag(ElementNode e) throws ScriptErrorException {
		this.element = e;

		// check sanity
		TagValidator.checkParent(this.element.getParent());

		if (!((this.element.getParent().tag instanceof TagHandlerBase) || (this.element
				.getParent().tag instanceof MatchTag)
				|| (this.element.getParent().tag instanceof CallTag) || (this.element
				.getParent().tag instanceof RestrictTag))) {
			throw new ScriptErrorException("rsb:else",
					"rsb:else can not be used here.", this.element);
		}

		if (e.attributes != null && e.attributes.size() != 0) {
			throw new ScriptErrorException("rsb:else",
					"rsb:else should not have any attributes.", this.element);
		}
	}

	@Override
	public void execute(RequestContext context) throws QbException3 {
		context.begin();

		// output the nested stuff
		context.append(this.element.getText().trim().length() == 0 ? "" : this.element.getText());
		Enumeration enumer = this.element.getChildren().elements();
		while (enumer.hasMoreElements()) {
			// render each child's handler
			ValidationRule rule = ((ElementNode) enumer
					.nextElement()).tag;
			// Children without a handler are skipped.
			if (rule != null)
				rule.execute(context);
		}
	}

	@Override
	public void accept(ValidationVisitor visitor) throws QbException3 {
		if (visitor instanceof CodeWriter) {
			visitElse((CodeWriter) visitor);
		} else {
			visitor.visitTag("rsb:else");
		}
	}

	private void visitElse(CodeWriter writer) throws QbException3 {
		writer.openTag("rsb:else").end();

		Enumeration enumer = this.element.getChildren().elements();
		while (enumer.hasMoreElements()) {
			// visit each child's handler
			ValidationRule rule = ((ElementNode) enumer
					.nextElement()).tag;

			if (rule != null)
				rule.accept(writer);
		}
	}
}
