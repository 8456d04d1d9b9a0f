package SelneNor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loads a template: a file of text and markup with attribute references and rsb: keywords, which
 * runs by writing itself to the output of the run.
 */
public class TemplateLoader implements ScriptLoader {
  private final String path;
  private final String encoding;
  private String text;
  private ScriptTag script;

  public TemplateLoader(String path, String encoding) {
    this.path = path;
    this.encoding = encoding;
  }

  /** Reads and parses the template file. */
  public void preload() throws QbException3 {
    try {
      InputStream in = new FileInputStream(new File(path));
      try {
        text = FileOperation.read(in, encoding);
      } finally {
        in.close();
      }
    } catch (IOException e) {
      throw new QbException3("rsb:template", "Could not read the template " + path + ": " + e.getMessage());
    }
    script = ScriptParser.load(text, path);
  }

  /** The parsed template; null until it is preloaded. */
  @Override
  public ScriptTag getTag() {
    return script;
  }

  @Override
  public void flush(RequestContext context) throws QbException3 {
    if (script == null)
      preload();
    ScriptTag tag = script;
    context.pathStack.push(path);
    try {
      tag.execute(context);
    } finally {
      context.pathStack.pop();
    }
  }
}
