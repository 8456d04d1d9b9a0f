/*
 * Returns the smallest numeric value among those JsonPathUtil.selectValues picks from the
 * arguments after each is converted to text.
 */
package SelneNor;

import java.util.Vector;

public class MinFunction extends AbstractFunction {
 
 public MinFunction() {     
  super("JSON_MIN", 8, 1, 2);
 }
 
 @Override
 public Object evaluate3(Object[] objects) throws Exception 
 {
  checkParams(objects);
  String[] parts = new String[objects.length];

  for(int i = 0; i < objects.length; i++) {
   Object o = objects[i];
   parts[i] = sharedParser.toText(o, null);
  }
     
  Vector range = JsonPathUtil.selectValues(parts);
  
  double result = 0.0;
  // Blank values are skipped, so with none left the result stays Double.MAX_VALUE; "3", "", "-1.5"
  // give -1.5.
  double min = Double.MAX_VALUE;
  
  for(Object obj : range)
  {
   String s = (String)obj;
   if(!StringUtils2.isBlank(s)) {
    try {
     result = sharedParser.toDouble(s, 0.0);
     if(result < min) {
      min = result;  
     }
    } catch(Exception e) {
     throw ErrorFactory2.create("Function", ErrorFactory2.create("The value {0} is not a numeric.", new Object[] { s }));    
    }
   }
  }
     
  return min;
 }
}
