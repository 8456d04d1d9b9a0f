/*
 * Keeps a static table of built-in SQL functions keyed by name and fills it in registerAll, which
 * also passes each entry to FunctionRegistry. Callers look entries up by exact name. Each instance
 * carries a name and a result DataType. The static evaluate builds an SqlFunctionExpression for a
 * column node on the given connection and evaluates it with no row context.
 */
package SelneNor;

import java.util.Hashtable;
import java.util.Iterator;

public abstract class BuiltinFunction extends AbstractFunction {
   private static Hashtable<String, BuiltinFunction> registry = new Hashtable();
   protected String name;
   protected DataType dataType;

   /**
    * Must run before isRegistered or find can succeed, since the table starts empty; Hashtable
    * iteration order is unspecified, so global registration order is not fixed.
    */
   public static void registerAll() {
      registry.put("COLLATIONNAME", new FirstValueFunction("COLLATIONNAME", DataType.create((short)128, "nvarchar")));
      registry.put("SERVERPROPERTY", new EditionFunction("SERVERPROPERTY", DataType.create((short)200, "nvarchar")));
      Iterator<BuiltinFunction> iterator = registry.values().iterator();

      while(iterator.hasNext()) {
         BuiltinFunction f = iterator.next();
         FunctionRegistry.registerGlobal(f);
      }

   }

   public static boolean isRegistered(String name) {
      return registry.containsKey(name);
   }

   /**
    * Returns null for an unknown name; lookups are case-sensitive, and Hashtable throws
    * NullPointerException for a null key.
    */
   public static BuiltinFunction find(String name) {
      return registry.containsKey(name)? registry.get(name):null;
   }

   protected BuiltinFunction(String name, DataType dataType, int row, int col, int len) {
      super(name, row, col, len);
      this.name = name;
      this.dataType = dataType;
   }

   public DataType getDataType() {
      return this.dataType;
   }

   @Override
   public String getName() {
      return this.name;
   }

   public static Object evaluate(BaseConnection c, ChainedColumn n) throws DatabaseException {
      try {
         SqlFunctionExpression expression = SqlFunctionExpression.create(c, c.getFormatter(), null, n, "", null, null);
         return expression.evaluate(null);
      } catch (Exception ex) {
         // Any failure, whether in building or evaluating the expression, surfaces as a
         // DatabaseException with code 16.
         throw new DatabaseException(16, EncodingException.getMessage(ex));
      }
   }
}
