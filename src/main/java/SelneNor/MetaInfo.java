package SelneNor;

/**
 * What a cache session knows about how its queries are processed: the validation rules.
 */
public class MetaInfo {
  private final ValidationRuleSet rules = new ValidationRuleSet();

  public ValidationRuleSet getRules() {
    return rules;
  }
}
