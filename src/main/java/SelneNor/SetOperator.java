/*
 * Enumerates four operators for combining result sets: union, union all, except and intersect.
 */
package SelneNor;

public enum SetOperator {
   UNION,
   UNION_ALL,
   EXCEPT,
   INTERSECT
}
