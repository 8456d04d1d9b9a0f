/*
 * Checks that a named item, or an attribute on an item, exists and is non-empty. If not, it throws
 * a ScriptErrorException with an optional custom code and message. Rules come either from a script
 * element's attributes or from four strings. execute runs checkSetting against the context; accept
 * writes a call for a code writer or reports the keyword to any other visitor.
 */
package SelneNor;

import java.util.Enumeration;

/**
 * Checks that a required item or attribute is present and not empty.
 * If you provide both an item and an attr, the item is assumed to be the
 * default item, and the attr is assumed to be unqualified. If you provide a
 * qualified attr (which includes the item name), it takes precedence over
 * the <b>item</b>.
 */
public class ValidateTag implements ValidationRule {

    /**
     * Each expression stays null unless supplied. Each one is evaluated against the context every
     * time a check runs, so its value can depend on the current state.
     */
    protected ValueExpression itemExpr = null;
    protected ValueExpression attrExpr = null;
    protected ValueExpression codeExpr = null;
    protected ValueExpression messageExpr = null;
    protected ElementNode element;

    public ValidateTag(ElementNode element) throws ScriptErrorException {
        this.element = element;

        // Attribute names match without regard to case, and some match by prefix. For example,
        // "attribute" sets attrExpr and both "description" and "message" set messageExpr. If a
        // name repeats, the later value wins.
        Enumeration xenum = this.element.attributes.elements();

        while (xenum.hasMoreElements()) {
            Attribute attr = (Attribute) xenum.nextElement();
            String key = attr.getName();
            String attrValue = attr.getValue();
            String attrName = key.toLowerCase();

            if (attrName.equals("item")) {
                itemExpr = new ValueExpression(attrValue, this.element);
            } else if (attrName.startsWith("attr")) {
                attrExpr = new ValueExpression(attrValue, this.element);
            } else if (attrName.equals("code")) {
                codeExpr = new ValueExpression(attrValue, this.element);
            } else if (attrName.startsWith("desc") || attrName.startsWith("mes")) {
                messageExpr = new ValueExpression(attrValue, this.element);
            } else {
                // Any other attribute name is rejected when the tag is built, not when it runs.
                throw new ScriptErrorException("rsb:validate", "Unknown attribute " + attrName + ".", this.element);
            }
        }

        // At least one of item and attr is required, since a check with neither has nothing to
        // look up.
        if (attrExpr == null && itemExpr == null) {
            throw new ScriptErrorException("rsb:validate", "Attribute 'item' or 'attr' must be specified for rsb:validate.", this.element);
        }
    }

    @Override
    public void execute(RequestContext ctx) throws QbException3 {
        ctx.reset();
        // The element's line is recorded before the check, so a failure can be tied to this tag.
        ctx.setLocation(this.element.line);
        checkSetting(this, ctx);
    }

    /**
     * Chooses the item to check in a fixed order. A dotted attr such as "order.total" picks item
     * "order" and attribute "total", overriding item. A plain attr uses the item expression if
     * present, otherwise the context's default item.
     */
    public static void checkSetting(ValidateTag tag, RequestContext ctx) throws QbException3 {
        boolean success = true;
        String attrName = "";
        String itemName = "";
        DataItem item = null;

        if (tag.itemExpr != null) {
            itemName = tag.itemExpr.evaluate(ctx);
            // A missing item leaves item null, which fails the presence check below.
            item = ctx.getItem(itemName);
        }

        if (tag.attrExpr != null) {
            attrName = tag.attrExpr.evaluate(ctx);
            int dotIndex = attrName.indexOf('.');

            if (dotIndex >= 0) {
                itemName = attrName.substring(0, dotIndex);
                item = ctx.getItem(itemName);
                attrName = attrName.substring(dotIndex + 1);
            } else if (tag.itemExpr == null) {
                item = ctx.getDefaultItem();
            }
        }

        if (success) {
            success = item != null;
        }

        // With no attribute name, only the item's presence is checked. Otherwise the attribute
        // must exist and its value must be non-empty.
        if (success && !PathJoiner.isEmpty(attrName)) {
            if (success) {
                success = (item.getAttributeCount(attrName) > 0);
            }

            if (success) {
                success = !PathJoiner.isEmpty(item.getAttribute(attrName));
            }
        }

        if (!success) {
            String ruleCodeWhenFailed = "rsb:validate";

            if (tag.codeExpr != null) {
                // The failure code defaults to "rsb:validate" unless a code expression was given.
                ruleCodeWhenFailed = tag.codeExpr.evaluate(ctx);
            }

            String prefix = "The ";
            // The default message names the attribute when there is one, else the item. For
            // example, attr "total" gives "The total setting is required.".
            String errorMessage = PathJoiner.isEmpty(attrName) ? prefix + itemName : prefix + attrName;
            errorMessage = errorMessage + " setting is required.";

            if (tag.messageExpr != null) {
                // A custom message replaces the default text entirely.
                errorMessage = tag.messageExpr.evaluate(ctx);
            }

            throw new ScriptErrorException(ruleCodeWhenFailed, errorMessage, tag.element);
        }
    }

    /**
     * Builds expressions with no element, so element stays null. Unlike the element constructor,
     * this one accepts item and attr both null; checkSetting then finds no item and fails.
     */
    public ValidateTag(String item, String attr, String code, String message) throws ScriptErrorException {
        if (item != null) {
            itemExpr = new ValueExpression(item, null);
        }

        if (attr != null) {
            attrExpr = new ValueExpression(attr, null);
        }

        if (code != null) {
            codeExpr = new ValueExpression(code, null);
        }

        if (message != null) {
            messageExpr = new ValueExpression(message, null);
        }
    }

    @Override
    public void accept(ValidationVisitor visitor) throws QbException3 {
        // Only a CodeWriter gets generated code. Any other visitor is told that the rsb:validate
        // keyword is present.
        if (visitor instanceof CodeWriter) {
            emit((CodeWriter) visitor);
        } else {
            // Assume it is something that needs to know we're here...
            visitor.notifyKeyword("rsb:validate");
        }
    }

    private void emit(CodeWriter cw) throws QbException3 {
        // Line info is written only when the tag came from an element, which keeps the string
        // constructor's instances usable here.
        if (this.element != null) {
            cw.writeLineInfo(this.element).newLine();
        }

        cw.write("RSBValidateKeyWord.Exec(");
        // The four expressions are written in the same order the fields are declared.
        cw.writeCall("RSBValidateKeyWord", itemExpr, attrExpr, codeExpr, messageExpr).write(", ");

        cw.writeIndent().write(")").endLine();
    }

}
