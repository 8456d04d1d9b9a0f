package SelneNor;

/**
 * A rule the SQL engine may apply to a statement before it runs it (QueryNormalizer): it
 * rewrites a construct the data source does not take into an equivalent one it does. The
 * provider names the rules it wants in its NormalizationOptions setting.
 */
public enum NormalizationRule {
  /** FROM a, b as a cross join. */
  ImplicitCommaJoin,
  /** NATURAL JOIN as a join on the columns of the same name. */
  ImplicitNaturalJoin,
  /** CROSS JOIN as an inner join without condition. */
  ImplicitCrossJoin,
  /** JOIN as INNER JOIN. */
  ImplicitInnerJoin,
  /** A nested query in FROM named after its table. */
  AppendNestedQueryTableName,
  /** RIGHT JOIN as a LEFT JOIN of the tables swapped. */
  RightJoin,
  /** Nested joins made flat. */
  NestedJoin,
  /** A table expression with a query. */
  TableExprWithQuery,
  /** Constant columns of the select list. */
  ConstantColumn,
  /** Conditions of the WHERE clause moved into the joins. */
  CriteriaInJoin,
  /** Conditions with subqueries. */
  CriteriaWithSubQuery,
  /** NOT pushed into the conditions. */
  CriteriaWithNot,
  /** Conditions in normal form. */
  Criteria,
  /** Redundant conditions removed. */
  MinimizeCriteria,
  /** Aliases given to formulas of the select list. */
  FormulaAlias,
  /** Aliases of the select list made unique. */
  FixUniqueAlias,
  /** Operations written as expressions. */
  OperationExpression,
  /** Table aliases resolved to their tables. */
  ResolveTableAlias,
  /** Not a rule but an option of a query: a schema-cache reset clears every cached schema (CacheResetTask). */
  ClearSchemaCache,
  /** Not a rule but an option of a query: a schema-cache reset drops the schemas cached longer than this many seconds (an Integer). */
  SchemaCacheExpireSeconds
}
