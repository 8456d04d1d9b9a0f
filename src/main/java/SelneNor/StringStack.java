/*
 * Ten-slot string stack. push stops increasing count at 9, so every later push overwrites
 * items[9].
 */
package SelneNor;

class StringStack
{
   public String[] items = new String[10];

   public int count = 0;

   void push(String item)
   {
      items[count] = item;
      if (count < 9)
         count++;
   }

   /**
    * Joins items from first to last inclusive with single spaces; for a, b, c, join(0,2) gives "a
    * b c".
    */
   String join(int first, int last)
   {
      String result = items[first];
      while (first < last)
      {
         first++;
         String el = items[first];
         result += " " + el;
      }
      return result;
   }
}
