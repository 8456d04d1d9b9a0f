package SelneNor;

import java.util.ArrayList;
import java.util.List;

/**
 * The errors a query normalization rule met, gathered in one exception; its message lists
 * them one to a line after the rule's name.
 */
public class NormalizationException extends Exception {
  private final String rule;
  private final List<Exception> errors;

  public NormalizationException(String rule, List<Exception> errors) {
    super(describe(rule, errors));
    this.rule = rule;
    this.errors = new ArrayList<Exception>(errors);
    if (!errors.isEmpty())
      initCause(errors.get(0));
  }

  private static String describe(String rule, List<Exception> errors) {
    StringBuilder sb = new StringBuilder("The SQL statement could not be normalized (" + rule + ").");
    for (Exception e : errors)
      sb.append(System.getProperty("line.separator")).append(e.getMessage() == null ? e.toString() : e.getMessage());
    return sb.toString();
  }

  public String getRule() {
    return rule;
  }

  public List<Exception> getErrors() {
    return errors;
  }
}
