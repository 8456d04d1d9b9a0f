package SelneNor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * A script run as an operation: read from a file, from a stream or text (a resource, a jar, a
 * database), or from a source configured in a folder, parsed once and run against a context.
 */
public class FileOperation implements ScriptLoader {
  /** The parsed script; null until it is read. */
  public ScriptTag script;
  /** False when the script was read from somewhere else than its path. */
  public boolean fromFile = true;
  /** Resources are looked up through the system class loader (else the driver's). */
  public boolean useSystemClassLoader = true;

  private String path;
  private String encoding;
  private String source;

  /** A script at a path; null for one given later by load, parseSource or configure. */
  public FileOperation(String path) {
    this.path = path;
  }

  public FileOperation(String path, String encoding) {
    this.path = path;
    this.encoding = encoding;
  }

  public String getPath() {
    return path;
  }

  /** Reads and parses the script at the path. */
  public void open() throws QbException3 {
    parse();
  }

  public void parse() throws QbException3 {
    if (path == null)
      throw new QbException3("rsb:script", "No script file was given.");
    File f = new File(path);
    if (!f.isFile())
      throw new QbException3("rsb:script", "The script " + path + " was not found.");
    try {
      InputStream in = new java.io.FileInputStream(f);
      try {
        script = ScriptParser.load(read(in, encoding), path);
      } finally {
        in.close();
      }
    } catch (IOException e) {
      throw new QbException3("rsb:script", "Could not read the script " + path + ": " + e.getMessage());
    }
    fromFile = true;
  }

  /** Parses a script given as text or as a stream, under a name. */
  public void load(RequestContext context, String name, Object content, String encoding, String unused) throws QbException3 {
    if (content == null)
      throw new QbException3("rsb:script", "The script " + name + " has no content.");
    this.path = name;
    if (encoding != null)
      this.encoding = encoding;
    String text;
    if (content instanceof InputStream) {
      try {
        text = read((InputStream) content, this.encoding);
      } catch (IOException e) {
        throw new QbException3("rsb:script", "Could not read the script " + name + ": " + e.getMessage());
      }
    } else {
      text = content.toString();
    }
    script = ScriptParser.load(text, name);
    fromFile = false;
  }

  public void parseSource(RequestContext context, String name, InputStream in, String encoding, String unused) throws QbException3 {
    try {
      load(context, name, in, encoding, unused);
    } finally {
      try {
        in.close();
      } catch (IOException e) {
        // closing a read stream
      }
    }
  }

  /**
   * Runs a script that stands for a file of a folder: the file <code>fileName</code> in
   * <code>folder</code> when it exists, else the source given (a class path resource, a jar
   * entry, a file, or the script's text).
   */
  public void configure(String folder, String fileName, String source, String encoding, String unused) {
    this.path = folder == null || folder.length() == 0 ? fileName : StringUtils2.combinePath(folder, fileName);
    this.source = source;
    this.encoding = encoding;
    this.script = null;
  }

  /** The parsed script; null while it is not read (a configured source is read when it runs). */
  @Override
  public ScriptTag getTag() {
    return script;
  }

  /** Reads the script if it is not read yet. */
  private ScriptTag load() throws QbException3 {
    if (script == null) {
      if (source == null) {
        parse();
      } else if (path != null && new File(path).isFile()) {
        parse();
      } else if (StringUtils2.isJarPath(source) || FileOperation.class.getClassLoader().getResource(source.replace('\\', '/')) != null) {
        try {
          parseSource(null, path, PathJoiner.openJarEntry(source), encoding, null);
        } catch (IOException e) {
          throw new QbException3("rsb:script", "Could not read the script " + source + ": " + e.getMessage());
        }
      } else if (new File(source).isFile()) {
        String p = path;
        path = source;
        parse();
        path = p;
      } else {
        load(null, path, source, encoding, null);
      }
    }
    return script;
  }

  @Override
  public void flush(RequestContext context) throws QbException3 {
    execute(context);
  }

  /** Runs the script against a context. */
  public void execute(RequestContext context) throws QbException3 {
    ScriptTag tag = load();
    context.pathStack.push(path == null ? "script" : path);
    try {
      tag.execute(context);
    } finally {
      context.pathStack.pop();
    }
  }

  static String read(InputStream in, String encoding) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    byte[] buffer = new byte[8192];
    int n;
    while ((n = in.read(buffer)) > 0)
      bytes.write(buffer, 0, n);
    return new String(bytes.toByteArray(), encoding == null || encoding.length() == 0 ? "UTF-8" : encoding);
  }
}
