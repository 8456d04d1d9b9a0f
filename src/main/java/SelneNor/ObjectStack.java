package SelneNor;

import java.util.Vector;

/**
 * Implements a stack that contains objects
 */
public class ObjectStack {
  /**
   * The top of the stack is the last element of the vector.
   */
  private Vector items = null;

  /**
   * Creates a new stack
   */
  public ObjectStack() {
    super();
    items = new Vector();
  }

  /**
   * Pushes an object onto the top of the stack
   * 
   * @param o The object to push onto the stack as an Object
   */
  public void push(Object o) {
    items.add(o);
  }

  /**
   * Pulls an object from the top of the stack
   * 
   * @return The requested object as an Object
   */
  public Object pop() {
    // Popping an empty stack throws 3501 instead of returning null.
    if (isEmpty())
      throw new EncodingException(3501, "Stack is empty.");

    Object o = items.get(size() - 1);
    items.removeElementAt(size() - 1);
    return o;
  }

  /**
   * Obtains the object on the top of the stack without removing it
   * 
   * @return The requested object as an Object
   */
  public Object peek() {
    if (isEmpty())
      throw new EncodingException(3501, "Stack is empty.");

    return items.get(size() - 1);
  }

  /**
   * Obtains the number of objects on the stack
   * 
   * @return The size of the stack
   */
  public int size() {
    return items.size();
  }

  /**
   * Indicates whether or not the stack is empty
   * 
   * @return A Boolean indicating whether or not stack is empty
   */
  public boolean isEmpty() {
    return (size() == 0);
  }

  /**
   * Empties out the contents of the stack
   */
  public void clear() {
    items.clear();
  }

  /**
   * Returns object at a given position from top of stack without removing it,
   * where 0 equals top of stack 
   * 
   * @param number The location in the stack whose item you want to return
   * @return The requested item as an Object
   */
  public Object peekAt(int number) {
    // There is no range check. 0 is the top and size()-1 is the bottom. With size 3, peekAt(2)
    // returns the first element pushed. Out-of-range values throw from Vector.get.
    return items.get(size() - number - 1);
  }
}
