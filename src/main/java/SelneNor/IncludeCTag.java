/*
 * Copies a file's raw bytes into the session's output stream at render time. The file comes from a
 * file or document attribute, evaluated per request, resolved against the document's directory and
 * streamed in 10240-byte chunks. When visited by a CodeWriter it emits a call instead of running;
 * other visitors report it as unsupported.
 */
package SelneNor;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

/**
 * IncludeCTag
 * used to insert the contents of a file into the output.
 */
public class IncludeCTag implements ValidationRule {
    private ValueExpression fileSource;
    private ElementNode context;
    private String basePath = null;

    /**
     * Every attribute name must start with file or document in any case, else construction fails;
     * when several match, the last one read sets the source, and with none it stays null.
     */
    public IncludeCTag(ElementNode context) throws ScriptErrorException {
        this.context = context;
        basePath = context.document.directory;
        for(Enumeration en = context.attributes.elements(); en.hasMoreElements();) {
            Attribute ct = (Attribute)en.nextElement();
            String nm = ct.getName();
            String vl = ct.getValue();
            if (nm.toLowerCase().startsWith("file") ||
                    nm.toLowerCase().startsWith("document")) {
                fileSource = new ValueExpression(vl, context);
            }
            else {
                throw new ScriptErrorException("rsb:includec", "Unknown attribute " + nm + ".", context);
            }
        }
    }

    /**
     * render the output
     */
    @Override
    public void execute(RequestContext session) throws QbException3 {
        session.beforeRender();
        session.setPosition(context.line);
        includeFile(this, session);
    }

    public static void includeFile(IncludeCTag includeTag, RequestContext session)
            throws QbException3 {
        OutputStream os = session.getOutputStream();
        // Without an output stream nothing is done and the file expression is never evaluated.
        if (os == null) return;
        String fn = includeTag.fileSource.evaluate(session);
        try {
            if (fn != null && !fn.equals("")) {
                String base = includeTag.basePath;
                // A name containing ~ is expanded from the session instead of being joined to the
                // document directory; other names are joined to that directory when it is known.
                if (fn.indexOf('~') != -1) {
                    fn = PathUtils.expandTilde(session, fn);
                } else if (base != null) {
                    fn = PathUtils.combine(session, base, fn);
                }
                ResolvedPath np = PathUtils.resolve(session, fn);
                fn = np.path;
                InputStream fr = null;
                try {
                    FileAccess fac = new FileAccess(session);
                    fr = fac.open(fn, "r", false);
                    byte[] b = new byte[10240];
                    int n;
                    // Reading stops at the first read returning 0 or -1; each chunk is cut to its
                    // n bytes so stale bytes from a longer earlier read are not written.
                    while ((n = fr.read(b, 0, b.length)) > 0) {
                        byte[] bytesOut = StringUtils2.copyRange(b, 0, n);
                        os.write(bytesOut);
                    }
                }
                finally {
                    // Close failures are ignored so they cannot replace the outcome of the copy.
                    try {
                        if (fr != null) fr.close();
                    }
                    catch (Exception e) { }
                }
            }

        }
        catch (Exception ie) {
            throw new ScriptErrorException("rsb:includec", "Could not include file " + fn + ". " + EncodingException.getMessage(ie), includeTag.context);
        }
    }

    /**
     * Built without an element, context stays null, so emitExec writes no line info.
     */
    public IncludeCTag(String file, String base) throws ScriptErrorException {
        if (file != null) fileSource = new ValueExpression(file, null);
        basePath = base;
    }

    @Override
    public void accept(ValidationVisitor o) throws QbException3 {
        if (o instanceof CodeWriter) {
            emitExec((CodeWriter)o);
        }
        else {
            o.reportUnsupportedTag("rsb:includec");
        }
    }


    private void emitExec(CodeWriter __w) throws QbException3 {
        if (context != null) __w.appendLineInfo(context).newLine();
        __w.append("RSBIncludecKeyWord").append(".Exec(");
        __w.appendValue("RSBIncludecKeyWord", fileSource, "getWorkingDirectory()").append(", ");
        __w.appendSessionRef().append(")").endStatement();
    }
}
