/*
 * Exception that carries the source file and line of the script element where an error happened.
 * describeLocation builds the file and line suffix passed to the parent constructor, and the
 * constructor also stores those values in fields. toHtml formats a code and message together with
 * the stored file and line.
 */
package SelneNor;

class ScriptErrorException extends QbException3 {
    String sourceFile;
    int lineNumber;
    ElementNode context;

    public static String describeLocation(ElementNode node) {
        String detail = "";
        if (node != null && node.document != null && node.document.sourcePath != null) {
            detail = "\n File: " + PathJoiner.normalize(node.document.sourcePath) + "\n Line: " + (node.absoluteLine - node.document.firstLine);
        }
        return detail;
    }

    public ScriptErrorException(String code, String message, ElementNode node) {
        super(code, message, describeLocation(node));
        // Defaults used when there is no node or no document.
        this.sourceFile = "";
        this.lineNumber = 0;
        if (!(node == null || node.document == null)) {
            this.sourceFile = PathJoiner.normalize(node.document.sourcePath);
            this.lineNumber = node.absoluteLine - node.document.firstLine;
        }
        this.context = node;
    }

    public String toHtml(String code, String message, ElementNode node) {
        String html = "";
        String html2 = ((((((((html + "\n<br><b>Code:</b>") + code + "<br>") + "\n<br><b>File: </b>") + this.sourceFile) + "<br>") + "\n<br><b>Line: </b>") + this.lineNumber) + "<br>") + "\n<br><b>Message: </b>";
        return html2 + message + "<br>";
    }
}
