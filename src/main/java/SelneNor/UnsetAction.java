/*
 * Implements the rsb:unset action, which removes an item, one attribute of an item, or a namespace
 * declaration. It is built either from a script element, whose item, attr and ns attributes become
 * expressions, or directly from strings. execute records the element's line and delegates to
 * applyUnset, which evaluates the expressions against the request at run time. accept instead
 * turns the action into a generated call when a CodeWriter visits it.
 */
package SelneNor;

import java.util.Enumeration;

public class UnsetAction implements ValidationRule {

	private ValueExpression itemPath;
	private ValueExpression attrPath;
	private ValueExpression nsPath;
	private ElementNode source = null;

    /**
     * Only item, attr and ns are accepted, compared without regard to case; any other attribute
     * stops construction with a script error.
     */
    public UnsetAction(ElementNode elem) throws ScriptErrorException {
        this.source = elem;
        int i = 0;
        Enumeration attrs = this.source.attributes.elements();
		while (attrs.hasMoreElements()) {
			Attribute at = (Attribute) attrs.nextElement();
			String k = at.getName();
			String v = at.getValue();
			if (k.equalsIgnoreCase("item"))
				itemPath = new ValueExpression(v, source);
			else if (k.equalsIgnoreCase("attr"))
				attrPath = new ValueExpression(v, source);
			else if (k.equalsIgnoreCase("ns"))
				nsPath = new ValueExpression(v, source);
			else
				throw new ScriptErrorException("rsb:unset", "Unknown attribute \"" + k + "\".",
						source);

			i++;
		}
    }

	/**
	 * Implementation of ValidationRule.execute
	 */
	@Override
	public void execute(RequestContext req) throws QbException3 {
		req.beginAction();
		req.setLocation(source.line);
		UnsetAction.applyUnset(this, req);
	}

    /**
     * With an item expression, the named item is the target; without one, the request's current
     * item is. An attr of "rec.name" then changes the target to item "rec" and removes attribute
     * "name"; an attr with no dot applies to the item already chosen.
     */
    public static void applyUnset(UnsetAction action, RequestContext req) throws QbException3 {

        XmlNamespaceDecl decl = null;
        String path = null;
        DataItem item = null;
        if (action.itemPath != null){
            item = req.getItem(action.itemPath.evaluate(req));
        } else {
            item = req.getCurrentItem();
        }
        if (action.attrPath != null) {
            int idx = 0;
            path = action.attrPath.evaluate(req);
            // a dotted path names the item before the first dot
            if ((idx = path
                    .indexOf('.')) != -1) {

                item = req.getItem(path
                        .substring(
                                0,
                                idx));
                path = path
                        .substring(idx + 1);
            }
        }
        if (action.nsPath != null) {
            decl = new XmlNamespaceDecl(
                    action.nsPath == null ? null
                            : action.nsPath.evaluate(req));
            if (decl == null) {
                throw new ScriptErrorException("rsb:unset",
                        "Invalid namespace declaration: "
                                + action.nsPath.evaluate(req),
                        action.source);
            }
            item.removeNamespace(decl.prefix,
                    decl.uri);
        }
        // Without an attribute path, only an explicitly named item is removed. Names that start
        // with an underscore are refused, and with no item expression nothing further is removed.
        if (item != null) {
            if (path != null) {
                item.removeAttribute(path);
            } else {
                if (action.itemPath != null) {
                    if (action.itemPath.evaluate(req).startsWith("_"))
                        throw new ScriptErrorException("rsb:unset", "You cannot delete an item whose name start with _ :" + action.itemPath.evaluate(req), action.source);
                    req.removeItem(action.itemPath.evaluate(req));
                }
            }
        }
    }

    /**
     * This form is for use from code: a null argument leaves the matching expression unset, and no
     * source element is kept.
     */
    public UnsetAction(String item, String attr, String ns) throws ScriptErrorException {
        if (item != null)
            this.itemPath = new ValueExpression(item, null);
        if (attr != null)
            this.attrPath = new ValueExpression(attr, null);
        if (ns != null)
            this.nsPath = new ValueExpression(ns, null);
    }

	/**
	 * Implementation of ValidationRule.accept
	 */
	@Override
	public void accept(ValidationVisitor v) throws QbException3 {
		// Only CodeWriter visitors get output; every other visitor is told the keyword is
		// unsupported.
		if (v instanceof CodeWriter)
			writeCode((CodeWriter) v);
		else
			v.unsupported("rsb:unset");
	}

	/**
	 * Writes the source element when there is one, then a call of the form
	 * RSBUnsetKeyWord.Exec(arguments, context).
	 */
	private void writeCode(CodeWriter writer) throws QbException3 {
		if (source != null) {
			writer.writeSource(source).newLine();
		}
		writer.write("RSBUnsetKeyWord.Exec(");
		writer.writeArguments("RSBUnsetKeyWord", itemPath, attrPath, nsPath).write(", ");
		writer.writeContext().write(")").endStatement();
	}
}
