package SelneNor;

import java.util.Enumeration;

/**
 * A validation rule that represents a catch block.
 */
public class CatchNode implements ValidationRule {
	/**
	 * Suffix passed to allocName for the item that holds the error details.
	 */
	private static final String ERROR_SUFFIX = "_error";

	private ElementNode node;
	private boolean caught = false;
	private String caughtName;
	private ValueExpression catchCode;
	private DataItem errorNode;
	private String errorNodeName = null;
	private QbException3 thrownException;

	/**
	 * Create a new CatchNode.
	 */
	public CatchNode(ElementNode e) throws ScriptErrorException {
		node = e;
		caught = false;
		// First, check the parent.  It must be a call, try, render or script block.
		TagValidator.check(node.getParent());
		if (!node.getParent().getTagName().equals("call") &&
			!node.getParent().getTagName().equals("try") &&
			!node.getParent().getTagName().equals("render") &&
			!node.getParent().getTagName().equals("script")) {
			throw new ScriptErrorException("rsb:catch",
				"rsb:catch is not allowed as a child of " + node.getParent().getDescription() + ".", node);
		}
		int count = 0;
		// The "*" pattern applies only when no code attribute is given. Any other attribute is
		// rejected below.
		catchCode = new ValueExpression("*", node);
		Enumeration attributes = node.attributes.elements();
		// Read each attribute.
		while (attributes.hasMoreElements()) {
			Attribute attr = (Attribute)(attributes.nextElement());
			String name = attr.getName();
			String value = attr.getValue();
			// Save the code.
			if (name.equals("code")) {
				catchCode = new ValueExpression(value, node);
				count++;
			// Otherwise, throw an error.
			}
			else
				throw new ScriptErrorException("rsb:catch",
					"Unknown attribute " + name + ".", node);
		}
	}

	public boolean isCaught() {
		return caught;
	}

	@Override
	public void execute(RequestContext context) throws QbException3 {
		context.pushScope();
		// Change the node to the body.
		context.setCurrent(node.body);
		// If there is no error, skip this node.
		if (thrownException == null)
			return;
		// If this error matches the pattern, then execute the children.
		caught = handleError(this, thrownException, context);
		// cleanupCatch pops the scope pushed at the top and finishes the error item, even if a
		// child throws.
		if (caught) {
			try {
				Enumeration children = node.getChildren().elements();
				while (children.hasMoreElements())
				{
					ValidationRule rule = ((ElementNode)children.nextElement()).tag;
					if (rule != null)
						rule.execute(context);
				}
			}
			finally {
				cleanupCatch(this, context);
			}
		}
	}

	public static boolean handleError(CatchNode catchNode, QbException3 exr,
									RequestContext context)
		throws QbException3 {
		// If there was no error, then return.
		if (exr == null)
			return false;
		// Evaluate the code pattern if it is constant or not evaluated yet.
		if (catchNode.catchCode.isConstant() || catchNode.caughtName == null)
			catchNode.caughtName = catchNode.catchCode.evaluate(context);
		// Get the error code to check.
		if (WildcardMatcher.matches(exr.getCode(), catchNode.caughtName)) {
			// If we found a match, then set up the error node.
			String message = exr.getMessage();
			if (message == null) {
				message = PathJoiner.describeError(exr);
			}
			// get the current top item.
			DataItem current = context.getCurrentItem();
			// Now, create a child item called _error
			if (catchNode.errorNode == null || catchNode.errorNodeName == null) {
				// The error item is allocated once per CatchNode and reused. Later errors
				// overwrite its attributes.
				catchNode.errorNodeName = context.allocName(ERROR_SUFFIX);
				catchNode.errorNode = context.getItem(catchNode.errorNodeName);
			}
			// Fill in the attributes for error reporting.
			catchNode.errorNode.setAttribute("_description", message);
			// _description and _message both receive the same message.
			catchNode.errorNode.setAttribute("_message", message);
			catchNode.errorNode.setAttribute("_code", exr.getCode());
			catchNode.errorNode.setAttribute("_details", exr.getDetails());

			// The item is attached under the item that was current before the switch to it.
			catchNode.errorNode.attachTo(current);
			// Now, set the current node to that item.
			context.setCurrent(catchNode.errorNode);
			return true;
		}
		return false;
	}

	public static void cleanupCatch(CatchNode catchNode, RequestContext context)
		throws QbException3 {
		// Then finish the node and reset to old one.
		context.popScope();
		// Text is cleared before finish.
		catchNode.errorNode.setText((String)null);
		catchNode.errorNode.finish();
	}

	/**
	 * Resets caught so a match from an earlier error does not carry over.
	 */
	public void setError(QbException3 exr) {
		caught = false;
		this.thrownException = exr;
	}

	/**
	 * node stays null here, so this instance carries only the code pattern. With a null code,
	 * catchCode stays null.
	 */
	public CatchNode(String code) throws ScriptErrorException {
		if (code != null)
			catchCode = new ValueExpression(code, null);
	}

	@Override
	public void accept(ValidationVisitor visitor)
		throws QbException3 {
		// Only code generation is supported, and any other visitor rejects the tag.
		if (visitor instanceof CodeWriter)
			generateCode((CodeWriter)visitor);
		else
			visitor.reject("rsb:catch");
	}

	private void generateCode(CodeWriter writer)
		throws QbException3 {
		if (node != null)
			writer.beginBlock(node).indent();

		String varName = writer.declareName("RSBCatchKeyWord", new Object[] {catchCode});
		writer.endLine();

		// The generated test checks caughtEx first, so once one catch sets it, later catches in
		// the same run are skipped.
		writer.writeFormat("if (!" + writer.variable("caughtEx") + " && " +
			"RSBCatchKeyWord.Exec({0}, {1}, {2})) ", new String[]
			{varName, writer.variable("exr"), writer.getContextName()})
			.write("{").indent().newLine();

		writer.write(writer.variable("caughtEx")).write(" = true").endLine();
		writer.write("try {").indent().newLine();

		Enumeration newChildren = node.getChildren().elements();
		while (newChildren.hasMoreElements()) {
			ValidationRule rule = ((ElementNode)newChildren.nextElement()).tag;
			if (rule != null) {
				rule.accept(writer);
			}
		}

		writer.startLine().write("} finally {").indent().newLine();
		// Cleanup in the generated finally plays the part cleanupCatch plays in execute.
		writer.writeFormat("RSBCatchKeyWord.Cleanup({0}, {1})",
			new String[]{varName, writer.getContextName()}).endLine();
		writer.startLine().write("}").indent();

		writer.startLine().write("}").indent();
	}
}
