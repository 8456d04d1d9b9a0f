/*
 * Fixed set of four list element kinds, each a shared constant carrying its text. fromString maps
 * text to a constant ignoring case, and allValues gives the upper-cased names joined for messages.
 */
package SelneNor;

class ListElementType {
   public static final ListElementType LIST_ID = new ListElementType("ListID");
   public static final ListElementType FULL_NAME = new ListElementType("FullName");
   public static final ListElementType LIST_ID_WITH_CHILDREN = new ListElementType("ListIDWithChildren");
   public static final ListElementType FULL_NAME_WITH_CHILDREN = new ListElementType("FullNameWithChildren");
   /**
    * Assigned in the static block at the end, which runs after the four constants above are built,
    * giving "LISTID, FULLNAME, LISTIDWITHCHILDREN, FULLNAMEWITHCHILDREN".
    */
   private static final String ALL_VALUES;
   private String value = "";

   private ListElementType(String value) {
      this.value = value;
   }

   public String getValue() {
      return this.value;
   }

   /**
    * Both sides are lower-cased, so "fullname" and "FULLNAME" both return FULL_NAME; null and
    * unmatched text fail with code 500, and the unmatched case quotes the given value.
    */
   public static ListElementType fromString(String value) throws QbException3 {
      if (value == null) {
         throw ErrorFactory2.formatException("500", "{0} parsing error. The value cannot be null.", new Object[]{"ListElementType"});
      } else {
         String lower = value.toLowerCase();
         if (LIST_ID.getValue().toLowerCase().equals(lower)) {
            return LIST_ID;
         } else if (FULL_NAME.getValue().toLowerCase().equals(lower)) {
            return FULL_NAME;
         } else if (LIST_ID_WITH_CHILDREN.getValue().toLowerCase().equals(lower)) {
            return LIST_ID_WITH_CHILDREN;
         } else if (FULL_NAME_WITH_CHILDREN.getValue().toLowerCase().equals(lower)) {
            return FULL_NAME_WITH_CHILDREN;
         } else {
            throw ErrorFactory2.formatException("500", "{0} parsing error. The value [{1}] is not recognized as a valid value.", new Object[]{"ListElementType", value});
         }
      }
   }

   public static String allValues() {
      return ALL_VALUES;
   }

   @Override
   public String toString() {
      return this.getValue();
   }

   static {
      ALL_VALUES = LIST_ID.getValue().toUpperCase() + ", " + FULL_NAME.getValue().toUpperCase() + ", " + LIST_ID_WITH_CHILDREN.getValue().toUpperCase() + ", " + FULL_NAME_WITH_CHILDREN.getValue().toUpperCase();
   }
}
