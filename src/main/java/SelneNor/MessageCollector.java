/*
 * Specializes a list field so that each added message is wrapped in a CreditMemoLineTable and
 * appended to the values vector. The vector is created on the first call.
 */
package SelneNor;

import java.util.Vector;

/**
 * Collects messages for a list field.
 */
class MessageCollector extends ValueListField {
  MessageCollector(Object changeHandler, String displayName, String sourceName, String typeInfo, String tableName, int width, int minWidth, int maxWidth) {
    super(changeHandler, displayName, sourceName, typeInfo, tableName, width, minWidth, maxWidth);
  }

  @Override
  public void addMessage(String message) {
    if (values == null) values = new Vector();

    values.add(new CreditMemoLineTable(message));
  }

}
