/*
 * Stores a function's name and three integers given at construction and returns them through the
 * FunctionDefinition getters. It always reports a non-aggregate function and leaves evaluate3,
 * which works on the argument array, to subclasses.
 */
package SelneNor;

abstract class AbstractQbOperation implements FunctionDefinition
{

   private final String name;
   private final int code;
   private final int flags;
   private final int arity;

   public AbstractQbOperation(String name, int asciicode, int flags, int argcount)
   {
      this.name = name;
      this.code = asciicode;
      this.flags = flags;
      this.arity = argcount;
   }

   @Override
   public String getName()
   {
      return name;
   }

   @Override
   public int getReturnType()
   {
      return code;
   }

   @Override
   public int getMaxParams()
   {
      return arity;
   }

   @Override
   public int getMinParams()
   {
      return flags;
   }

   @Override
   public boolean isAggregate()
   {
      return false;
   }

   @Override
   public abstract Object evaluate3(Object[] args) throws Exception;

}
