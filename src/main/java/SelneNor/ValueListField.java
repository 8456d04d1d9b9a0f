/*
 * Field whose values are ItemLineDetail objects. Each added string becomes a detail that copies
 * this field's rate-percent flag, display name, field name and tag.
 */
package SelneNor;

import java.util.Vector;

class ValueListField extends BaseField
{

   ValueListField(Object user, String name, String label, String defaultValue,
         String description, int type, int size, int flags)
   {
      super(user, name, label, defaultValue, description, type, size, flags);
   }

   @Override
   public void addValue(String value)
   {
      // The vector is created on the first add, so values stays null until then.
      if(values == null)
         values = new Vector<ItemLineDetail>();
      values.add(new ItemLineDetail(value));
      ((ItemLineDetail)values.lastElement()).setRatePercentFlag(ratePercentFlag);
      ((ItemLineDetail)values.lastElement()).setDisplayName(displayName);
      ((ItemLineDetail)values.lastElement()).setFieldName(fieldName);
      ((ItemLineDetail)values.lastElement()).setTag(tag);
   }

}
