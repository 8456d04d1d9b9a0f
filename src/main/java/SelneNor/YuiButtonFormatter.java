/*
 * Formats a YUI button from positional arguments: id, label, callback and href. getName returns
 * the metadata describing these arguments. resolve emits PageResources includes for the CSS and
 * scripts, then a closing div and an inline script that builds the button on DOM ready. Last comes
 * a holder div where the button is placed. Values are escaped with jsString for JavaScript
 * literals and with htmlAttr for the attribute.
 */
package SelneNor;

public class YuiButtonFormatter implements XmlRequestResolver {
    @Override
    public String getName() {
        return "<rsb:info title='[rss:attr | yuibutton(id[, label][, callback][, href])]' desc='Creates a button UI element.'>"
                + "<ns prefix=HTML             name=http://www.ns.example/formatters/html />"
                + "<input name='id' desc='Unique Id for the"
                + " button element.' required='true' default=''/>"
                + "<input name='label' desc='The optional label of the"
                + " button.' default=''/>"
                + "<input name='callback' desc='The optional name of a"
                + " JavaScript function to call on click.' default=''/>"
                + "<input name='href' desc='The optional destination"
                + " of the button click event. If not specified a submit"
                + " button is created.' default=''/>"
                + "<output desc='YUI button element.'/>" + "</rsb:info>";
    }

    @Override
    public String resolve(String[] usedAtoms, String[] args)
            throws QbException3 {

        String script;
        StringBuffer scriptVal = new StringBuffer();
        String id = "";
        String label = "";
        String callback = "";
        String type = "submit";
        String href = "";
        String style = "";

        String baseStyle = "/build/menu/assets/skins/sam/menu.css";
        baseStyle += ",/build/button/assets/skins/sam/button.css";

        // With no arguments this throws; with only an id, the label and callback stay empty and
        // the type stays "submit".
        if (args.length < 1) {
            throw new QbException3(StringUtils2.getComponentName(this), 
                                         "YuiSplitButton Formatter requires an Id parameter.");
        }
        if (args.length > 0)
            id = args[0];
        if (args.length > 1)
            label = args[1];
        // Only the argument count is checked, so args {"save","Save","",""} yields a link button
        // with an empty href.
        if (args.length > 3) {
            type = "link";
            href = args[3];
        }
        if (args.length > 2)
            callback = args[2];

        // The style includes are built first so they come before the script includes in the
        // output.
        style += PageResources.include(baseStyle, "css");
        String basePages = "/build/yahoo-dom-event/yahoo-dom-event.js";
        basePages += ",/build/container/container_core-min.js";
        basePages += ",/build/menu/menu-min.js";
        basePages += ",/build/element/element-min.js";
        basePages += ",/build/button/button-min.js";

        script = style + PageResources.include(basePages, "javascript");
        script += PageResources.include("clearBody", "clearBody");
        // Output starts with a closing div, which ends an element opened outside this formatter's
        // output.
        scriptVal.append("</div>\r\n");
        scriptVal.append("<script>\r\n");
        scriptVal.append("    YAHOO.util.Event.onDOMReady(function(){\r\n");
        scriptVal.append("        var button" +
                         " = new YAHOO.widget.Button({\r\n");
        scriptVal.append("            type: '" + jsString(type) + "',\r\n");
        scriptVal.append("            label: '" + jsString(label) + "',\r\n");
        scriptVal.append("            id: '" + jsString(id) + "',\r\n");
        scriptVal.append("            name: '" + jsString(id) + "',\r\n");
        // Link buttons get the href; other buttons get a value of id plus "value", for example
        // "savevalue" for id "save".
        if (type.toLowerCase().equals("link"))
            scriptVal.append(" href: '" + jsString(href) + "',\r\n");
        else
            scriptVal.append(" value: '" + jsString(id) + "value',\r\n");
        // The container id is id plus "Holder", matching the div written after the script; that
        // div exists when the handler runs because creation waits for DOM ready.
        scriptVal.append("container: '" + jsString(id) + "Holder'\r\n");
        scriptVal.append("});\r\n");
        // A click handler is attached only when a callback was given, and it is passed as a quoted
        // name.
        if (!StringUtils2.isNullOrEmpty(callback))
            scriptVal.append("button.on('click', '" + jsString(callback) +
                             "');\r\n");
        scriptVal.append("});\r\n");
        scriptVal.append("</script>\r\n");
        scriptVal.append("<div id='" + htmlAttr(id) + "Holder'></div>\r\n");
        script += scriptVal.toString();
        return script;
    }

    private static String jsString(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\') {
                sb.append("\\\\");
            } else if (c == '\'' || c == '"' || c == '<' || c == '>' || c == '&'
                    || c < 0x20 || c == '\u2028' || c == '\u2029') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Replaces the five HTML-special characters with entities for use inside the single-quoted id
     * attribute; null yields an empty string.
     */
    private static String htmlAttr(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '\'': sb.append("&#39;"); break;
                case '"': sb.append("&quot;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
