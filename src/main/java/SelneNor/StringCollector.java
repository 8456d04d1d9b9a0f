/*
 * Field whose onText wraps each received text in an AdjustmentLine and appends it to the inherited
 * values list; construction just forwards to BaseField.
 */
package SelneNor;

class StringCollector extends BaseField {
   StringCollector(Object owner, String name, String label, String type, String defaultValue, int size, int precision, int flags) {
      super(owner, name, label, type, defaultValue, size, precision, flags);
   }

   @Override
   public void onText(String text) {
      this.values.add(new AdjustmentLine(text));
   }
}
