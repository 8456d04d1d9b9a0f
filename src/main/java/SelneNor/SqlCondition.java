/*
 * Represents a SQL condition as optional text plus an optional constant truth value, with shared
 * TRUE, FALSE and UNKNOWN instances. combine and negate fold constants, so AND with TRUE or OR
 * with FALSE returns the other side. Text is built only when both sides have it; otherwise the
 * result is UNKNOWN.
 */
package SelneNor;

public class SqlCondition {
   public static SqlCondition TRUE = new SqlCondition((String)null, Boolean.valueOf(true));
   public static SqlCondition FALSE = new SqlCondition((String)null, Boolean.valueOf(false));
   public static SqlCondition UNKNOWN;
   private String text;
   // Constant truth value, or null when only known as SQL text
   private Boolean flag;

   public SqlCondition(String text) {
      this(text, (Boolean)null);
   }

   public SqlCondition(String text, Boolean flag) {
      this.text = text;
      this.flag = flag;
   }

   public String getText() {
      return this.text;
   }

   public SqlCondition combine(SqlCondition b, ConditionOperator op) {
      if(op == ConditionOperator.And) {
         if(this.equals(TRUE)) {
            return b;
         }

         if(b.equals(TRUE)) {
            return this;
         }

         if(this.equals(FALSE) || b.equals(FALSE)) {
            return FALSE;
         }
      } else {
         if(this.equals(FALSE)) {
            return b;
         }

         if(b.equals(FALSE)) {
            return this;
         }

         if(this.equals(TRUE) || b.equals(TRUE)) {
            return TRUE;
         }
      }

      // Example: "a=1" AND "b=2" with no flags gives "(a=1 AND b=2)"; if either side lacks text,
      // UNKNOWN is returned.
      return this.text != null && b.text != null?new SqlCondition("(" + this.text + " " + (op == ConditionOperator.Or?"OR":"AND") + " " + b.text + ")"):UNKNOWN;
   }

   public SqlCondition negate() {
      String text2 = this.text != null?"NOT (" + this.text + ")":null;
      if(this.equals(TRUE)) {
         // A TRUE condition that has text keeps it as "NOT (...)" with flag false, so the result
         // still equals FALSE.
         return text2 == null?FALSE:new SqlCondition(text2, Boolean.valueOf(false));
      } else if(this.equals(FALSE)) {
         return text2 == null?TRUE:new SqlCondition(text2, Boolean.valueOf(true));
      } else {
         return this.text != null?new SqlCondition(text2):UNKNOWN;
      }
   }

   @Override
   public boolean equals(Object o) {
      // Compares only the flag, by reference, and ignores text, so any two text-only conditions
      // are equal and a text condition with flag false equals FALSE.
      return o instanceof SqlCondition && this.flag == ((SqlCondition)o).flag;
   }

   static {
      UNKNOWN = new SqlCondition((String)null, (Boolean)null);
   }
}
