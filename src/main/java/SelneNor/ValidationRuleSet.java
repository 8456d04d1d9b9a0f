package SelneNor;

import java.util.ArrayList;
import java.util.List;

/**
 * The rules a query processor checks queries with (AltQueryProcessor), kept in the order added
 * and without repeats.
 */
public class ValidationRuleSet {
  private final List<String> rules = new ArrayList<String>();

  public void addAll(String[] newRules) {
    for (String rule : newRules) {
      String trimmed = rule == null ? "" : rule.trim();
      if (trimmed.length() > 0 && !rules.contains(trimmed)) {
        rules.add(trimmed);
      }
    }
  }

  public String[] getRules() {
    return rules.toArray(new String[rules.size()]);
  }
}
