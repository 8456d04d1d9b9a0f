/*
 * Growable stack of primitive ints backed by an array that doubles when full. pop and peek do no
 * bounds checks, so on an empty stack they throw ArrayIndexOutOfBoundsException.
 */
package SelneNor;

class IntStack {
   private static final int INITIAL_CAPACITY = 16;
   private int[] data = new int[16];
   private int capacity;
   private int size;

   IntStack() {
      this.capacity = INITIAL_CAPACITY;
      this.size = 0;
   }

   /**
    * Keeps the array and its grown capacity; only the size is reset.
    */
   public void clear() {
      this.size = 0;
   }

   public void push(int item) {
      this.data[this.size++] = item;
      // Grow once the array is full so the next push has room
      if(this.size == this.capacity) {
         this.capacity *= 2;
         int[] t = new int[this.capacity];
         System.arraycopy(this.data, 0, t, 0, this.size);
         this.data = t;
      }

   }

   public int pop() {
      return this.data[--this.size];
   }

   public int peek() {
      return this.data[this.size - 1];
   }

   public int size() {
      return this.size;
   }
}
