package SelneNor;

import java.util.HashSet;
import java.util.Set;

/**
 * The normalization rules (NormalizationRule) the SQL engine applies to a statement before it
 * runs it (QueryNormalizer), from the provider's NormalizationOptions setting or an option bag.
 * The has...() methods answer for single rules, as QueryNormalizer asks for them.
 */
public class NormalizationOptions {
  private final Set<String> rules = new HashSet<String>();
  /** The values of the options, as the bag gave them. */
  private final PropertyBag2 values = new PropertyBag2();

  public NormalizationOptions() {
  }

  /** The rules set to true in the bag. */
  public NormalizationOptions(PropertyBag2 options) {
    if (options != null)
      values.putAll(options);
    if (options != null)
      for (NormalizationRule rule : options.keys())
        if (options.getBoolean(rule, false))
          rules.add(rule.name().toLowerCase());
  }

  /** The rules named (case does not matter; unknown names are ignored by the normalizer). */
  public static NormalizationOptions parse(String[] names) {
    NormalizationOptions options = new NormalizationOptions();
    if (names != null)
      for (String n : names)
        if (n != null && n.trim().length() > 0)
          options.rules.add(n.trim().toLowerCase());
    return options;
  }

  public boolean contains(NormalizationRule rule) {
    return rule != null && has(rule.name());
  }

  public boolean isEmpty() {
    return rules.isEmpty();
  }

  /** Whether a schema-cache reset is to clear every cached schema. */
  public boolean isClearRequested() {
    return values.getBoolean(NormalizationRule.ClearSchemaCache, false);
  }

  /** The age in seconds beyond which a schema-cache reset drops cached schemas (0: none). */
  public int getExpireSeconds() {
    return values.getInt(NormalizationRule.SchemaCacheExpireSeconds, 0);
  }

  private boolean has(String rule) {
    return rules.contains(rule.toLowerCase());
  }

  public boolean hasImplicitCommaJoin() { return has("ImplicitCommaJoin"); }
  public boolean hasImplicitCrossJoin() { return has("ImplicitCrossJoin"); }
  public boolean hasImplicitInnerJoin() { return has("ImplicitInnerJoin"); }
  public boolean hasImplicitNaturalJoin() { return has("ImplicitNaturalJoin"); }
  public boolean hasTableExprWithQuery() { return has("TableExprWithQuery"); }
  public boolean hasCriteriaWithSubQuery() { return has("CriteriaWithSubQuery"); }
  public boolean hasCriteriaWithNot() { return has("CriteriaWithNot"); }
  public boolean hasResolveTableAlias() { return has("ResolveTableAlias"); }
  public boolean hasFixUniqueAlias() { return has("FixUniqueAlias"); }
  public boolean hasCriteria() { return has("Criteria"); }
  public boolean hasCriteriaInJoin() { return has("CriteriaInJoin"); }
  public boolean hasOperationExpression() { return has("OperationExpression"); }
  public boolean hasAppendNestedQueryTableName() { return has("AppendNestedQueryTableName"); }
  public boolean hasRightJoin() { return has("RightJoin"); }
  public boolean hasMinimizeCriteria() { return has("MinimizeCriteria"); }
  public boolean hasConstantColumn() { return has("ConstantColumn"); }
  public boolean hasFormulaAlias() { return has("FormulaAlias"); }
  public boolean hasNestedJoin() { return has("NestedJoin"); }
}
