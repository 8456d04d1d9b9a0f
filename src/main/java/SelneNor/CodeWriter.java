package SelneNor;

import java.text.MessageFormat;

/**
 * Writes the tags of a script as Java code: each keyword becomes a call of its runtime class
 * (<code>RSBMatchKeyWord.Exec(new RSBMatchKeyWord(...), ctx)</code>) at the script's line.
 * The writing methods return the writer so that calls chain.
 */
public class CodeWriter extends ValidationVisitor {
  private static final String CONTEXT = "ctx";

  private final StringBuilder code = new StringBuilder();
  private int depth = 0;
  private boolean lineStart = true;
  private int names = 0;

  @Override
  public String getName() {
    return "Code Writer";
  }

  /** The code written so far. */
  public String getCode() {
    return code.toString();
  }

  @Override
  public String toString() {
    return getCode();
  }

  // ---------------------------------------------------------------- text

  public CodeWriter write(String text) {
    if (lineStart && text.length() > 0) {
      for (int i = 0; i < depth; i++)
        code.append("  ");
      lineStart = false;
    }
    code.append(text);
    return this;
  }

  public CodeWriter append(String text) {
    return write(text);
  }

  public CodeWriter newLine() {
    code.append('\n');
    lineStart = true;
    return this;
  }

  /** Ends a statement and its line. */
  public CodeWriter endStatement() {
    return write(";").newLine();
  }

  public CodeWriter endLine() {
    return endStatement();
  }

  /** Starts a new line unless the writer stands at the start of one. */
  public CodeWriter startLine() {
    return lineStart ? this : newLine();
  }

  public CodeWriter indent() {
    depth++;
    return this;
  }

  public CodeWriter dedent() {
    if (depth > 0)
      depth--;
    return this;
  }

  /** Writes a text with {0}, {1}... replaced by the arguments. */
  public CodeWriter writeFormat(String pattern, String[] args) {
    return write(MessageFormat.format(pattern.replace("'", "''"), (Object[]) args));
  }

  // ---------------------------------------------------------------- script positions

  /** A comment naming the element and its line in the script. */
  public CodeWriter writeLocation(ElementNode element) {
    String file = element.document == null || element.document.sourcePath == null ? "" : element.document.sourcePath + " ";
    return write("// " + file + "line " + element.line + ": " + element.name);
  }

  public CodeWriter writeSource(ElementNode element) {
    return writeLocation(element);
  }

  public CodeWriter writeLineInfo(ElementNode element) {
    return writeLocation(element);
  }

  public CodeWriter appendSource(ElementNode element) {
    return writeLocation(element);
  }

  public CodeWriter appendLineInfo(ElementNode element) {
    return writeLocation(element);
  }

  /** The position comment of a block followed by its line break. */
  public CodeWriter beginBlock(ElementNode element) {
    return writeLocation(element).newLine();
  }

  /** Writes a keyword as a tag of code: a comment opening it. */
  public CodeWriter openTag(String keyword) {
    return write("// " + keyword);
  }

  public CodeWriter open(String keyword) {
    return openTag(keyword);
  }

  /** Ends what {@link #openTag} began. */
  public CodeWriter end() {
    return newLine();
  }

  public CodeWriter close() {
    return end();
  }

  // ---------------------------------------------------------------- calls

  /** Writes the construction of a keyword's runtime object from its arguments. */
  public CodeWriter writeCall(String keywordClass, Object... args) {
    write("new " + keywordClass + "(");
    for (int i = 0; i < args.length; i++) {
      if (i > 0)
        write(", ");
      write(literal(args[i]));
    }
    return write(")");
  }

  public CodeWriter writeArguments(String keywordClass, Object... args) {
    return writeCall(keywordClass, args);
  }

  public CodeWriter appendArray(String keywordClass, Object[] args) {
    return writeCall(keywordClass, args);
  }

  /** The construction of a keyword's object from an expression and a code argument written as is. */
  public CodeWriter appendValue(String keywordClass, ValueExpression value, String rawArgument) {
    return write("new " + keywordClass + "(" + literal(value) + ", " + rawArgument + ")");
  }

  /** Writes the name of the context the code runs against. */
  public CodeWriter writeContext() {
    return write(CONTEXT);
  }

  public CodeWriter appendContext() {
    return writeContext();
  }

  public CodeWriter appendSessionRef() {
    return writeContext();
  }

  public CodeWriter endArgs() {
    return writeContext();
  }

  public CodeWriter writeIndent() {
    return writeContext();
  }

  public String getContextName() {
    return CONTEXT;
  }

  /** A name for a local variable of the code. */
  public String variable(String base) {
    return "_" + base;
  }

  /** Declares a variable holding a keyword's runtime object and returns its name. */
  public String declareName(String keywordClass, Object[] args) {
    String name = "_kw" + (++names);
    write(keywordClass + " " + name + " = ");
    writeCall(keywordClass, args);
    return name;
  }

  /** Writes a keyword that runs once: <code>Cls.Exec(new Cls(args), ctx);</code> at its line. */
  CodeWriter writeKeyword(String keywordClass, ElementNode element, Object... args) {
    if (element != null)
      writeLocation(element).newLine();
    write(keywordClass + ".Exec(");
    writeCall(keywordClass, args).write(", ");
    return writeContext().write(")").endStatement();
  }

  /**
   * Writes a keyword with a body: <code>head (Cls.Exec(new Cls(args), ctx)) { body }</code>, the
   * head being <code>if</code> for a condition or <code>while</code> for a loop.
   */
  CodeWriter writeBlock(String head, String keywordClass, ElementNode element, Object[] args) throws QbException3 {
    if (element != null)
      writeLocation(element).newLine();
    write(head + " (" + keywordClass + ".Exec(");
    writeCall(keywordClass, args).write(", ");
    writeContext().write(")) {").newLine().indent();
    if (element != null) {
      java.util.Vector kids = element.getChildren();
      for (int i = 0; i < kids.size(); i++) {
        ValidationRule rule = ((ElementNode) kids.elementAt(i)).tag;
        if (rule != null)
          rule.accept(this);
      }
    }
    return dedent().write("}").newLine();
  }

  /** A value as a Java literal: texts quoted, expressions as their source text. */
  static String literal(Object value) {
    if (value == null)
      return "null";
    if (value instanceof Number || value instanceof Boolean)
      return value.toString();
    String s = value.toString();
    StringBuilder sb = new StringBuilder("\"");
    for (int i = 0; i < s.length(); i++) {
      char ch = s.charAt(i);
      switch (ch) {
      case '"': sb.append("\\\""); break;
      case '\\': sb.append("\\\\"); break;
      case '\n': sb.append("\\n"); break;
      case '\r': sb.append("\\r"); break;
      case '\t': sb.append("\\t"); break;
      default: sb.append(ch);
      }
    }
    return sb.append('"').toString();
  }
}
