/*
 * Holds one dynamically typed value and compares, adds, subtracts and divides it against values of
 * other Java types. Each instance tags its value with a TypeTag. That tag's ordinal indexes both
 * dimensions of a static table of stateless BinaryOperation singletons, so compare, add2 and
 * subtract first settle the null cases and then dispatch on the pair of ordinals. Reversed
 * subclasses handle a mirrored pair by swapping the operands and, where order matters, negating
 * the result. When text meets a number, boolean, decimal or date, the text is converted to the
 * other side's type, and most converters pass the converted value back through onValueUpdated.
 */
package SelneNor;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

/**
 * Every write to the value goes through assignValue, so the stored object and its TypeTag always
 * change together.
 */
public abstract class Variant implements Value {
	
	
	/**
	 * One parser shared by all decimal and date conversions in this class (StringDecimalAdder,
	 * DateComparer, DateStringComparer). The numeric parsing classes use the JDK parse methods
	 * instead.
	 */
	private  static Session2 parser = Session2.DEFAULT.clone();
	static {
		// Set in a static block, so the setting is in place before the first conversion can run.
		parser.setLenient(false);
	}
	/**
	 * Null means this Variant holds no value; isNull, hashCode and every dispatch method check for
	 * it first.
	 */
	private Object value = null;
	
	/**
	 * Derived from the value's runtime class by typeOf; its ordinal is the row or column used in
	 * operationTable.
	 */
	private TypeTag type;
	// rows: type of the left operand, columns: type of the right operand (TypeTag ordinals)
	private static BinaryOperation[][] operationTable;
	
	static {
		// Both indices follow TypeTag declaration order: SHORT 0, INTEGER 1, LONG 2, FLOAT 3,
		// DOUBLE 4, STRING 5, BOOLEAN 6, DATE 7, DECIMAL 8, NULL 9. Reordering the TypeTag
		// constants would route pairs to the wrong handler. For example, an Integer compared with
		// a String uses [1][5], IntegerParsingArithmetic, while a String compared with an Integer
		// uses [5][1], ReversedIntegerParsingArithmetic.
		operationTable = new BinaryOperation[][]{
			{ShortArithmetic.INSTANCE, ShortIntegerArithmetic.INSTANCE, ShortLongArithmetic.INSTANCE, ShortFloatArithmetic.INSTANCE, ShortDoubleArithmetic.INSTANCE, ShortParsingArithmetic.INSTANCE, ShortBooleanComparer.INSTANCE, ObjectComparer.INSTANCE, ReversedShortDecimalAdder.INSTANCE, ObjectComparer.INSTANCE},
			{IntegerShortArithmetic.INSTANCE, IntegerArithmetic.INSTANCE, IntegerLongArithmetic.INSTANCE, IntegerFloatArithmetic.INSTANCE, DoubleArithmeticBoolean.INSTANCE, IntegerParsingArithmetic.INSTANCE, IntegerBooleanComparer.INSTANCE,ObjectComparer.INSTANCE,  ReversedIntegerDecimalAdder.INSTANCE, ObjectComparer.INSTANCE },
			{LongShortArithmetic.INSTANCE, LongIntegerArithmetic.INSTANCE, LongArithmetic.INSTANCE, LongFloatArithmetic.INSTANCE, LongDoubleArithmetic.INSTANCE,LongParsingArithmetic.INSTANCE,LongBooleanComparer.INSTANCE,ObjectComparer.INSTANCE,   ReversedLongDecimalAdder.INSTANCE, ObjectComparer.INSTANCE },
			{FloatShortArithmetic.INSTANCE, FloatIntegerArithmetic.INSTANCE, FloatLongArithmetic.INSTANCE, FloatArithmetic.INSTANCE, FloatDoubleArithmetic.INSTANCE, FloatParsingArithmetic.INSTANCE, FloatBooleanComparer.INSTANCE, ObjectComparer.INSTANCE,ReversedFloatDecimalAdder.INSTANCE ,ObjectComparer.INSTANCE},
			{DoubleShortArithmetic.INSTANCE, DoubleIntegerArithmetic.INSTANCE, DoubleLongArithmetic.INSTANCE,DoubleFloatArithmetic.INSTANCE, DoubleArithmetic.INSTANCE, DoubleParsingArithmetic.INSTANCE, DoubleBooleanComparer.INSTANCE,ObjectComparer.INSTANCE,ReversedDoubleDecimalAdder.INSTANCE, ObjectComparer.INSTANCE },
			{ReversedShortParsingArithmetic.INSTANCE, ReversedIntegerParsingArithmetic.INSTANCE, ReversedLongParsingArithmetic.INSTANCE, ReversedFloatParsingArithmetic.INSTANCE, ReversedDoubleParsingArithmetic.INSTANCE,StringConcatenation.INSTANCE, BooleanComparer.INSTANCE, DateComparer.INSTANCE,  ReversedStringDecimalAdder.INSTANCE, ObjectComparer.INSTANCE },
			{ReversedShortBooleanComparer.INSTANCE, ReversedIntegerBooleanComparer.INSTANCE, ReversedLongBooleanComparer.INSTANCE, ReversedFloatBooleanComparer.INSTANCE, ReversedDoubleBooleanComparer.INSTANCE, ReversedBooleanComparer.INSTANCE, ObjectComparer.INSTANCE, ObjectComparer.INSTANCE, ReversedBooleanDecimalComparer.INSTANCE, ObjectComparer.INSTANCE},
			{ObjectComparer.INSTANCE, ObjectComparer.INSTANCE, ObjectComparer.INSTANCE, ObjectComparer.INSTANCE, ObjectComparer.INSTANCE, DateStringComparer.INSTANCE, ObjectComparer.INSTANCE, ObjectComparer.INSTANCE, ObjectComparer.INSTANCE, ObjectComparer.INSTANCE},
			{ShortDecimalAdder.INSTANCE, IntegerDecimalAdder.INSTANCE, LongDecimalAdder.INSTANCE, FloatDecimalAdder.INSTANCE, DoubleDecimalAdder.INSTANCE, StringDecimalAdder.INSTANCE, BooleanDecimalComparer.INSTANCE, ObjectComparer.INSTANCE, DecimalAdder.INSTANCE, ObjectComparer.INSTANCE},
			{ObjectComparer.INSTANCE, ObjectComparer.INSTANCE, ObjectComparer.INSTANCE, ObjectComparer.INSTANCE, ObjectComparer.INSTANCE, ObjectComparer.INSTANCE, ObjectComparer.INSTANCE, ObjectComparer.INSTANCE, ObjectComparer.INSTANCE, ObjectComparer.INSTANCE},
		};


	}



	/**
	 * A DateFormatter2 is unwrapped to its Date before storing, so the value gets the DATE tag and
	 * the date comparers can cast it directly.
	 */
	protected Variant(Object v){
		if (v != null && v instanceof DateFormatter2)
			v = ((DateFormatter2)v).getDate();
		assignValue(v);
	}



	/**
	 * Tags the value for table dispatch.
	 */
	private  void assignValue(Object v){
		// Computed from the incoming object before the field is set, so type and value describe
		// the same object.
		this.type = Variant.typeOf(v);
		this.value = v;
	}
	@Override
	public  int getTypeOrdinal(){
		// Used directly as an operationTable index, so it always lies in 0..9.
		return this.type.getOrdinal();
	}




	@Override
	public Object getValue(){

		return value;
	}

	@Override
	public void setValue(Object value){
		assignValue(value);
	}




	/** Called after an operation has parsed this operand into another type; does nothing here. */
	@Override
	public void onValueUpdated(Object value) {

	}
	
	@Override
	public int hashCode(){
		// A null value hashes to -1; otherwise the wrapped object's own hash is used, so two
		// Variants holding equal Integers hash alike.
		return isNull() ? -1 : value.hashCode();
	}

	public boolean isEqualTo(Value dst)  throws Exception {
		// Equality is defined by the dispatch table rather than by equals. Integer 3 and the
		// String "3" are therefore equal here, because IntegerParsingArithmetic parses the text
		// first. Any failure inside compare arrives as a RuntimeException.
		return compare(dst) == 0;
	}



	@Override
	public boolean  isNull(){
		return value == null;
	}

	    
	@Override
	public int compare(Value dst){  
		try {   
			// Nulls are settled before dispatch. Two nulls compare as 0, and a non-null value
			// against a null one returns Integer.MAX_VALUE, which sorts it after the null.
			if (dst == null || dst.isNull()){
				return isNull() ? 0 : Integer.MAX_VALUE;
			}
			// A null this against a non-null dst returns MIN_VALUE + 1. Negating that gives
			// MAX_VALUE, whereas -Integer.MIN_VALUE overflows back to MIN_VALUE. A reversed caller
			// that flips the sign therefore still gets the opposite ordering.
			return isNull() ? Integer.MIN_VALUE + 1 : operationTable[this.getTypeOrdinal()][dst.getTypeOrdinal()].compare(this, dst);
		
		
		}
		catch (Exception e){
			// Any checked failure from a handler, such as a parse error or a cast error, is
			// rethrown unchecked with both runtime classes in the message and the original
			// exception as its cause.
			String msg = "Cannot compare data type of " + dst.getValue().getClass().toString() + " to " + getValue().getClass().toString() + " [" + e.getMessage() + "]";
			throw new RuntimeException(msg,e);
		}

	}

	/**
	 * The result selects the operationTable row or column for this value.
	 */
	private static TypeTag typeOf(Object v){
		if (v == null){ 
			return TypeTag.NULL;
		}
		// Long, Integer, Double, Float, Boolean, String and Short are final classes, so these
		// checks match only the exact class. Date and BigDecimal can be subclassed, so
		// java.sql.Timestamp, for example, is tagged DATE.
		if (Long.class.isAssignableFrom(v.getClass())){
			return TypeTag.LONG;
		}
		if (Integer.class.isAssignableFrom(v.getClass())){
			return TypeTag.INTEGER;
		}
		if (Double.class.isAssignableFrom(v.getClass())){
			return TypeTag.DOUBLE;
		}
		if (Float.class.isAssignableFrom(v.getClass())){
			return TypeTag.FLOAT;
		}
		if (Boolean.class.isAssignableFrom(v.getClass())){
			return TypeTag.BOOLEAN;
		}			
		if (String.class.isAssignableFrom(v.getClass())){
			return TypeTag.STRING;
		}
		if (Date.class.isAssignableFrom(v.getClass())){
			return TypeTag.DATE;
		}
		if (Short.class.isAssignableFrom(v.getClass())){
			return TypeTag.SHORT;
		}
		if (BigDecimal.class.isAssignableFrom(v.getClass())){
			return TypeTag.DECIMAL;
		}

		// Any other class, such as Byte or BigInteger, is also tagged NULL. The object is still
		// stored, so isNull() stays false and dispatch uses the last row or column, where every
		// entry is ObjectComparer.
		return TypeTag.NULL;
	}
	/**
	 * Adds two Values through the table and wraps the raw result in a new NullValue. Both operands
	 * must be non-null before dispatch.
	 */
	public static Value add2(Value v1, Value v2) throws Exception{
		// If either side is null, the sum is a NullValue holding null rather than an exception.
		if (v1.isNull() || v2.isNull()){
			return new NullValue(null);
		}
		// Example: Integer 2 plus Long 5 uses [1][2], IntegerLongArithmetic, and yields Long 7.
		// Pairs handled by ObjectComparer, such as Date plus Date, return null from add3, so the
		// wrapper holds null.
		return new NullValue(operationTable[v1.getTypeOrdinal()][v2.getTypeOrdinal()].add3(v1, v2));
	}

	/**
	 * Same null handling and dispatch as add2. The operand order is significant here, and the
	 * reversed handlers preserve it.
	 */
	public static Value subtract(Value v1, Value v2) throws Exception{
		if (v1.isNull() || v2.isNull()){
			return new NullValue(null);
		}
		return new NullValue(operationTable[v1.getTypeOrdinal()][v2.getTypeOrdinal()].subtract(v1, v2));
	}
	/**
	 * Divides by an int, checking the raw value's class rather than its tag. That is why Byte is
	 * handled here even though typeOf never produces a Byte tag.
	 */
	public static Value divide2(Value v1, int c){
		// A null Value or a null content yields ValueConstants.EMPTY instead of a NullValue.
		if (v1 == null||v1.isNull()){
			return ValueConstants.EMPTY;
		}
		Object v = v1.getValue();
		if (Float.class.isAssignableFrom(v.getClass())){
			// Floating division: a divisor of 0 gives Infinity or NaN instead of throwing.
			return new NullValue( ((Float)v)/ c);
		}
		if (Double.class.isAssignableFrom(v.getClass())){
			return new NullValue( ((Double)v)/ c);
		}			
		if (Short.class.isAssignableFrom(v.getClass())){
			// Short, Integer and Byte are promoted to int and divided with truncation, so Short 7
			// / 2 yields Integer 3. Long stays long. A zero divisor throws ArithmeticException for
			// all four.
			return new NullValue (((Short)v)/ c);
		}
		if (Integer.class.isAssignableFrom(v.getClass())){
			return new NullValue( ((Integer)v)/ c);
		}
		if (Long.class.isAssignableFrom(v.getClass())){
			return new NullValue( ((Long)v)/ c);
		}
		if (Byte.class.isAssignableFrom(v.getClass())){
			return new NullValue( ((Byte)v)/ c);
		}
		if (BigDecimal.class.isAssignableFrom(v.getClass())){
			// The quotient has scale 5 with half-up rounding: 1 / 3 gives 0.33333 and 2 / 3 gives
			// 0.66667. A zero divisor throws ArithmeticException.
			BigDecimal beta = ((BigDecimal)v).divide(new BigDecimal(c), 5, RoundingMode.HALF_UP);
			return new NullValue (beta);

		}
		// Types with no branch, such as String or Date, also return EMPTY.
		return ValueConstants.EMPTY;
	}
	
	
	/**
	 * Fills [BOOLEAN][DECIMAL]. It swaps the operands to reuse BooleanDecimalComparer and negates
	 * the result, so the sign still describes v1 relative to v2.
	 */
	private static class ReversedBooleanDecimalComparer extends BooleanDecimalComparer {
		public static ReversedBooleanDecimalComparer INSTANCE = new ReversedBooleanDecimalComparer();
		private  ReversedBooleanDecimalComparer(){
		}
		@Override
		public int compare(Value v1, Value v2)  {
			return - super.compare(v2, v1);
		}
	}
	/**
	 * Compares a BigDecimal on the left with a Boolean on the right; add and subtract throw
	 * through UnsupportedArithmeticBase.
	 */
	private static class BooleanDecimalComparer extends UnsupportedArithmeticBase {
		public static BooleanDecimalComparer INSTANCE = new BooleanDecimalComparer();
		private  BooleanDecimalComparer(){
		}
		@Override
		public int compare(Value v1, Value v2)  {

			BigDecimal beta = (BigDecimal)v1.getValue();
			// true counts as 1 and false as 0. Example: 0.5 against true gives 0.5 - 1 = -0.5, so
			// the signum is -1.
			BigDecimal alpha = (Boolean)v2.getValue() ? new BigDecimal(1) : new BigDecimal(0);
			BigDecimal delta = beta.add(alpha.negate());
			return delta.signum();
		}
	}
	/**
	 * Fills [STRING][DECIMAL]. Addition is commutative, so swapping is enough. Subtraction
	 * computes v2 - parsed v1 and then negates it, giving parsed v1 - v2. Example: "10" - 3.5
	 * becomes 3.5 - 10 = -6.5, negated to 6.5.
	 */
	private static class ReversedStringDecimalAdder extends StringDecimalAdder {
		public static ReversedStringDecimalAdder INSTANCE = new ReversedStringDecimalAdder();
		private  ReversedStringDecimalAdder(){
		}
		@Override
		public Object add3(Value v1, Value v2) throws Exception{
			return super.add3(v2, v1);
		}
		@Override
		public Object subtract(Value v1, Value v2) throws Exception {
			// DecimalAdder.compare calls this.subtract, so this override also gives comparisons
			// their correct sign for text on the left.
			BigDecimal  beta = (BigDecimal)super.subtract(v2, v1);
			return beta.negate();

		}
	}
	/**
	 * Fills [DECIMAL][STRING]. The right-hand text is converted to a BigDecimal through the shared
	 * parser. Unlike the numeric parsers, it does not report the converted value through
	 * onValueUpdated.
	 */
	private static class StringDecimalAdder extends DecimalAdder {
		public static StringDecimalAdder INSTANCE = new StringDecimalAdder();
		private  StringDecimalAdder(){
		}
		@Override
		public Object add3(Value v1, Value v2) throws Exception {

			String num = v2.getValue().toString(); 
			// The parser's result is cast to BigDecimal, so a conversion that yields another type
			// fails here with ClassCastException.
			BigDecimal beta = (BigDecimal)parser.convert(num, 3,0);
			return ((BigDecimal)v1.getValue()).add(beta);

		}
		@Override
		public Object subtract(Value v1, Value v2) throws Exception {

			String num = v2.getValue().toString(); 
			BigDecimal beta = (BigDecimal)parser.convert(num, 3,0);
			return ((BigDecimal)v1.getValue()).add(beta.negate());

		}
	}
	/**
	 * Fills [DOUBLE][DECIMAL] by swapping into DoubleDecimalAdder; subtract negates the swapped
	 * difference, as in ReversedStringDecimalAdder.
	 */
	private static class ReversedDoubleDecimalAdder extends DoubleDecimalAdder {
		public static ReversedDoubleDecimalAdder INSTANCE = new ReversedDoubleDecimalAdder();
		private  ReversedDoubleDecimalAdder(){
		}
		@Override
		public Object add3(Value v1, Value v2) {
			return super.add3(v2, v1);
		}
		@Override
		public Object subtract(Value v1, Value v2) {
			BigDecimal beta = (BigDecimal)super.subtract(v2, v1);
			return beta.negate();

		}
	}
	/**
	 * Fills [DECIMAL][DOUBLE]. The Double is widened to an exact BigDecimal before adding.
	 */
	private static class DoubleDecimalAdder extends DecimalAdder {
		public static DoubleDecimalAdder INSTANCE = new DoubleDecimalAdder();
		private  DoubleDecimalAdder(){
		}
		@Override
		public Object add3(Value v1, Value v2) {

			double num = (double)v2.getValue(); 
			// new BigDecimal(double) keeps the exact binary value, so 0.1 enters as
			// 0.1000000000000000055511151231257827021181583404541015625, not 0.1.
			BigDecimal beta = new BigDecimal(num);

			return ((BigDecimal)v1.getValue()).add(beta);

		}
		@Override
		public Object subtract(Value v1, Value v2) {

			double num = (double)v2.getValue(); 
			BigDecimal beta = new BigDecimal(num);
			return ((BigDecimal)v1.getValue()).add(beta.negate());

		}
	}
	/**
	 * Fills [FLOAT][DECIMAL] by swapping into FloatDecimalAdder and negating the swapped
	 * difference for subtraction.
	 */
	private static class ReversedFloatDecimalAdder extends FloatDecimalAdder {
		public static ReversedFloatDecimalAdder INSTANCE = new ReversedFloatDecimalAdder();
		private  ReversedFloatDecimalAdder(){
		}
		@Override
		public  Object add3(Value v1, Value v2){
			return super.add3(v2, v1);
		}
		@Override
		public Object subtract(Value v1, Value v2) {
			BigDecimal beta = (BigDecimal)super.subtract(v2, v1);
			return beta.negate();

		}
	}
	/**
	 * Fills [DECIMAL][FLOAT]. The float is widened to double and then turned into an exact
	 * BigDecimal.
	 */
	private static class FloatDecimalAdder extends DecimalAdder {
		public static FloatDecimalAdder INSTANCE = new FloatDecimalAdder();
		private  FloatDecimalAdder(){
		}

		@Override
		public Object add3(Value v1, Value v2) {

			float num = (float)v2.getValue(); 
			// The float is promoted to double implicitly here, while subtract converts it
			// explicitly; both give the same value. For 0.1f that value is
			// 0.100000001490116119384765625.
			BigDecimal beta = new BigDecimal(num);

			return ((BigDecimal)v1.getValue()).add(beta);

		}
		@Override
		public Object subtract(Value v1, Value v2) {

			float num = (float)v2.getValue();; 
			BigDecimal beta = new BigDecimal(((Float)num).doubleValue());
			return ((BigDecimal)v1.getValue()).add(beta.negate());

		}
	}
	/**
	 * Fills [INTEGER][DECIMAL] by swapping into IntegerDecimalAdder; subtract negates the swapped
	 * difference.
	 */
	private static class ReversedIntegerDecimalAdder extends IntegerDecimalAdder {
		public static ReversedIntegerDecimalAdder INSTANCE = new ReversedIntegerDecimalAdder();
		private  ReversedIntegerDecimalAdder(){
		}
		@Override
		public Object add3(Value v1, Value v2){
			return super.add3(v2, v1);
		}
		@Override
		public Object subtract(Value v1, Value v2) {
			BigDecimal beta = (BigDecimal) super.subtract(v2, v1);
			return beta.negate();

		}
	}
	/**
	 * Fills [SHORT][DECIMAL] by swapping into ShortDecimalAdder; subtract negates the swapped
	 * difference.
	 */
	private static class ReversedShortDecimalAdder extends ShortDecimalAdder {
		public static ReversedShortDecimalAdder INSTANCE = new ReversedShortDecimalAdder();
		private  ReversedShortDecimalAdder(){
		}
		@Override
		public Object add3(Value v1, Value v2){
			return super.add3(v2, v1);
		}
		@Override
		public Object subtract(Value v1, Value v2) {
			BigDecimal beta = (BigDecimal) super.subtract(v2, v1);
			return beta.negate();

		}
	}
	/**
	 * Fills [DECIMAL][INTEGER]. An int converts to BigDecimal exactly, so no rounding is involved.
	 */
	private static class IntegerDecimalAdder extends DecimalAdder {
		public static IntegerDecimalAdder INSTANCE = new IntegerDecimalAdder();
		private  IntegerDecimalAdder(){
		}
		@Override
		public Object add3(Value v1, Value v2) {

			// Casting the Object to int unboxes an Integer; any other class throws
			// ClassCastException.
			int num = (int)v2.getValue(); 
			BigDecimal beta = new BigDecimal(num);

			return ((BigDecimal)v1.getValue()).add(beta);

		}
		@Override
		public Object subtract(Value v1, Value v2) {

			int num = (int)v2.getValue();; 
			BigDecimal beta = new BigDecimal(num);
			return ((BigDecimal)v1.getValue()).add(beta.negate());

		}
	}
	/**
	 * Fills [DECIMAL][SHORT]. The short is widened to int for the BigDecimal constructor, which is
	 * exact.
	 */
	private static class ShortDecimalAdder extends DecimalAdder {
		public static ShortDecimalAdder INSTANCE = new ShortDecimalAdder();
		private  ShortDecimalAdder(){
		}
		@Override
		public Object add3(Value v1, Value v2) {

			short num = (short)v2.getValue(); 
			BigDecimal beta = new BigDecimal(num);

			return ((BigDecimal)v1.getValue()).add(beta);

		}
		@Override
		public Object subtract(Value v1, Value v2) {

			short num = (short)v2.getValue();; 
			BigDecimal beta = new BigDecimal(num);
			return ((BigDecimal)v1.getValue()).add(beta.negate());

		}
	}
	/**
	 * Fills [LONG][DECIMAL] by swapping into LongDecimalAdder; subtract negates the swapped
	 * difference.
	 */
	private static class ReversedLongDecimalAdder extends LongDecimalAdder {
		public static ReversedLongDecimalAdder INSTANCE = new ReversedLongDecimalAdder();
		private  ReversedLongDecimalAdder(){
		}
		@Override
		public Object add3(Value v1, Value v2){
			return super.add3(v2, v1);
		}
		@Override
		public Object subtract(Value v1, Value v2) {
			BigDecimal beta = (BigDecimal)super.subtract(v2, v1);
			return beta.negate();

		}
	}
	/**
	 * Fills [DECIMAL][LONG]. The long converts exactly.
	 */
	private static class LongDecimalAdder extends DecimalAdder {
		public static LongDecimalAdder INSTANCE = new LongDecimalAdder();
		private  LongDecimalAdder(){
		}
		@Override
		public Object add3(Value v1, Value v2) {

			long num = (long)v2.getValue(); 
			BigDecimal beta = new BigDecimal(num);

			return ((BigDecimal)v1.getValue()).add(beta);

		}
		@Override
		public Object subtract(Value v1, Value v2) {

			long num = (long)v2.getValue();; 
			BigDecimal beta = new BigDecimal(num);
			return ((BigDecimal)v1.getValue()).add(beta.negate());

		}
	}
	/**
	 * Handles BigDecimal on both sides and is the base for every decimal-mixing handler.
	 * Subtraction is written as adding the negation, and compare is derived from subtract.
	 */
	private static class DecimalAdder extends BinaryOperation {
		public static DecimalAdder INSTANCE = new DecimalAdder();
		private  DecimalAdder(){
		}
		@Override
		public Object add3(Value v1, Value v2) throws Exception {
			return ((BigDecimal)v1.getValue()).add(((BigDecimal)v2.getValue()));
		}
		@Override
		public Object subtract(Value v1, Value v2) throws Exception {
			return ((BigDecimal)v1.getValue()).add(((BigDecimal)v2.getValue()).negate());
		}
		
		@Override
		public  int compare(Value v1, Value v2) throws Exception{
			// this.subtract is virtual, so each subclass's compare uses its own conversion and
			// operand order.
			BigDecimal delta = (BigDecimal)this.subtract(v1, v2);
			return delta.signum()   > 0 ? 1 : delta.signum()  < 0 ? -1 : 0 ;
		}
	}

	/**
	 * Handles Double with Double. The parsing subclasses inherit compare, which then runs through
	 * their overridden subtract.
	 */
	private static class DoubleArithmetic extends BinaryOperation {
		public static DoubleArithmetic INSTANCE = new DoubleArithmetic();
		private  DoubleArithmetic(){
		}
		@Override
		public Object add3(Value v1, Value v2) throws Exception { return (Double)v1.getValue() + (Double)v2.getValue(); }
		@Override
		public Object subtract(Value v1, Value v2) throws Exception {
			return (Double)v1.getValue() - (Double)v2.getValue();
		}
		@Override
		public   int compare(Value v1, Value v2) throws Exception {
			Double  beta = (Double)this.subtract(v1, v2);
			// Maps the difference to -1, 0 or 1. A NaN difference fails both tests and yields -1.
			return beta == 0 ? 0 : beta > 0 ? 1 : -1;
		}
	}
	/**
	 * Float on the left is widened to double, so the sum and difference are Doubles, which compare
	 * relies on when it casts.
	 */
	private static class FloatDoubleArithmetic extends BinaryOperation {
		public static FloatDoubleArithmetic INSTANCE = new FloatDoubleArithmetic();
		private  FloatDoubleArithmetic(){
		}
		@Override
		public Object add3(Value v1, Value v2) { return  ((Float)v1.getValue()).doubleValue() + (Double)v2.getValue(); }
		@Override
		public Object subtract(Value v1, Value v2) {
			return  ((Float)v1.getValue()).doubleValue() - (Double)v2.getValue();
		}
		@Override
		public   int compare(Value v1, Value v2) {
			Double beta = (Double)this.subtract(v1, v2);
			return beta == 0 ? 0 : beta > 0 ? 1 : -1;
		}
	}
	/**
	 * Mirror of FloatDoubleArithmetic with the Double on the left; the result is again a Double.
	 */
	private static class DoubleFloatArithmetic extends BinaryOperation {
		public static DoubleFloatArithmetic INSTANCE = new DoubleFloatArithmetic();
		private  DoubleFloatArithmetic(){
		}
		@Override
		public Object add3(Value v1, Value v2) { return  (Double)v1.getValue() + ((Float)v2.getValue()).doubleValue(); }
		@Override
		public Object subtract(Value v1, Value v2) {
			return  (Double)v1.getValue() - ((Float)v2.getValue()).doubleValue();
		}
		@Override
		public   int compare(Value v1, Value v2) {
			Double beta = (Double)this.subtract(v1, v2);
			return beta == 0 ? 0 : beta > 0 ? 1 : -1;
		}
	}

	/**
	 * Handles Float with Float; the result stays a Float, which matches the cast in compare.
	 */
	private static class FloatArithmetic extends BinaryOperation {
		public static FloatArithmetic INSTANCE = new FloatArithmetic();
		private  FloatArithmetic(){
		}
		@Override
		public Object add3(Value v1, Value v2) throws Exception { return (Float)v1.getValue() + (Float)v2.getValue(); }
		@Override
		public Object subtract(Value v1, Value v2) throws Exception {
			return (Float)v1.getValue() - (Float)v2.getValue();
		}
		@Override
		public   int compare(Value v1, Value v2) throws Exception {
			Float beta = (Float)this.subtract(v1, v2);
			return beta == 0 ? 0 : beta > 0 ? 1 : -1;
		}
	}
	/**
	 * Long is converted to double, so values beyond 2^53 may lose their lowest digits before the
	 * comparison.
	 */
	private static class DoubleLongArithmetic extends BinaryOperation {

		public static DoubleLongArithmetic INSTANCE = new DoubleLongArithmetic();
		private  DoubleLongArithmetic(){
		}
		@Override
		public Object add3(Value v1, Value v2) { return  (Double)v1.getValue() + ((Long)v2.getValue()).doubleValue(); }
		@Override
		public Object subtract(Value v1, Value v2) {
			return  (Double)v1.getValue() - ((Long)v2.getValue()).doubleValue();
		}
		@Override
		public   int compare(Value v1, Value v2) {
			Double beta = (Double)this.subtract(v1, v2);
			return beta == 0 ? 0 : beta > 0 ? 1 : -1;
		}
	}
	/**
	 * Long is converted to float, which keeps only about 24 bits of precision; for example,
	 * 16777217 becomes 16777216.0f.
	 */
	private static class FloatLongArithmetic extends BinaryOperation {

		public static FloatLongArithmetic INSTANCE = new FloatLongArithmetic();
		private  FloatLongArithmetic(){
		}
		@Override
		public Object add3(Value v1, Value v2) { return  (Float)v1.getValue() + ((Long)v2.getValue()).floatValue(); }
		@Override
		public Object subtract(Value v1, Value v2) {
			return  (Float)v1.getValue() - ((Long)v2.getValue()).floatValue();
		}
		@Override
		public   int compare(Value v1, Value v2) {
			Float beta = (Float)this.subtract(v1, v2);
			return beta == 0 ? 0 : beta > 0 ? 1 : -1;
		}
	}

	/**
	 * Integer is widened to double, which is exact for every int.
	 */
	private static class DoubleIntegerArithmetic extends BinaryOperation {
		public static DoubleIntegerArithmetic INSTANCE = new DoubleIntegerArithmetic();
		private  DoubleIntegerArithmetic(){
		}
		@Override
		public Object add3(Value v1, Value v2) { return  (Double)v1.getValue() + ((Integer)v2.getValue()).doubleValue(); }
		@Override
		public Object subtract(Value v1, Value v2) {
			return  (Double)v1.getValue() - ((Integer)v2.getValue()).doubleValue();
		}
		@Override
		public   int compare(Value v1, Value v2) {
			Double beta = (Double)this.subtract(v1, v2);
			return beta == 0 ? 0 : beta > 0 ? 1 : -1;
		}
	}
	/**
	 * Short is widened to double exactly; the result is a Double.
	 */
	private static class DoubleShortArithmetic extends BinaryOperation {
		public static DoubleShortArithmetic INSTANCE = new DoubleShortArithmetic();
		private  DoubleShortArithmetic(){
		}
		@Override
		public Object add3(Value v1, Value v2) { return  (Double)v1.getValue() + ((Short)v2.getValue()).doubleValue(); }
		@Override
		public Object subtract(Value v1, Value v2) {
			return  (Double)v1.getValue() - ((Short)v2.getValue()).doubleValue();
		}
		@Override
		public   int compare(Value v1, Value v2) {
			Double beta = (Double)this.subtract(v1, v2);
			return beta == 0 ? 0 : beta > 0 ? 1 : -1;
		}
	}

	/**
	 * Integer is converted to float, which is exact only up to 2^24 in magnitude.
	 */
	private static class FloatIntegerArithmetic extends BinaryOperation {
		public static FloatIntegerArithmetic INSTANCE = new FloatIntegerArithmetic();
		private  FloatIntegerArithmetic(){
		}
		@Override
		public Object add3(Value v1, Value v2) { return  (Float)v1.getValue() + ((Integer)v2.getValue()).floatValue(); }
		@Override
		public Object subtract(Value v1, Value v2) {
			return  (Float)v1.getValue() - ((Integer)v2.getValue()).floatValue();
		}
		@Override
		public   int compare(Value v1, Value v2) {
			Float beta = (Float)this.subtract(v1, v2);
			return beta == 0 ? 0 : beta > 0 ? 1 : -1;
		}
	}
	/**
	 * Short is converted to float exactly, since every short fits in 24 bits.
	 */
	private static class FloatShortArithmetic extends BinaryOperation {
		public static FloatShortArithmetic INSTANCE = new FloatShortArithmetic();
		private  FloatShortArithmetic(){
		}
		@Override
		public Object add3(Value v1, Value v2) { return  (Float)v1.getValue() + ((Short)v2.getValue()).floatValue(); }
		@Override
		public Object subtract(Value v1, Value v2) {
			return  (Float)v1.getValue() - ((Short)v2.getValue()).floatValue();
		}
		@Override
		public   int compare(Value v1, Value v2) {
			Float beta = (Float)this.subtract(v1, v2);
			return beta == 0 ? 0 : beta > 0 ? 1 : -1;
		}
	}

	/**
	 * Handles Long with Long. The result is a Long, which compare and LongParsingArithmetic depend
	 * on.
	 */
	private static class LongArithmetic extends BinaryOperation {
		public static LongArithmetic INSTANCE = new LongArithmetic();
		private  LongArithmetic(){
		}
		@Override
		public Object add3(Value v1, Value v2) throws Exception { return (Long)v1.getValue() + (Long)v2.getValue(); }
		@Override
		public Object subtract(Value v1, Value v2) throws Exception {
			return (Long)v1.getValue() - (Long)v2.getValue();
		}
		@Override
		public   int compare(Value v1, Value v2) throws Exception {
			Long beta = (Long)this.subtract(v1, v2);
			return beta == 0 ? 0 : beta > 0 ? 1 : -1;
		}
	}
	/**
	 * Integer on the right is widened to long, so the result is a Long.
	 */
	private static class LongIntegerArithmetic extends BinaryOperation {
		public static LongIntegerArithmetic INSTANCE = new LongIntegerArithmetic();
		private  LongIntegerArithmetic(){
		}
		@Override
		public Object add3(Value v1, Value v2) { return (Long)v1.getValue() + ((Integer)v2.getValue()).longValue(); }
		@Override
		public Object subtract(Value v1, Value v2) {
			return (Long)v1.getValue() - ((Integer)v2.getValue()).longValue();
		}
		@Override
		public int compare(Value v1, Value v2) {
			Long beta = (Long)this.subtract(v1, v2);
			return beta == 0 ? 0 : beta > 0 ? 1 : -1;
		}
	}
	/**
	 * Short on the right is widened to long, so the result is a Long.
	 */
	private static class LongShortArithmetic extends BinaryOperation {
		public static LongShortArithmetic INSTANCE = new LongShortArithmetic();
		private  LongShortArithmetic(){
		}
		@Override
		public Object add3(Value v1, Value v2) { return (Long)v1.getValue() + ((Short)v2.getValue()).longValue(); }
		@Override
		public Object subtract(Value v1, Value v2) {
			return (Long)v1.getValue() - ((Short)v2.getValue()).longValue();
		}
		@Override
		public int compare(Value v1, Value v2) {
			Long beta = (Long)this.subtract(v1, v2);
			return beta == 0 ? 0 : beta > 0 ? 1 : -1;
		}
	}
	/**
	 * Integer on the left is widened to long; compare casts the difference to Long.
	 */
	private static class IntegerLongArithmetic extends BinaryOperation {
		public static IntegerLongArithmetic INSTANCE = new IntegerLongArithmetic();
		private  IntegerLongArithmetic(){
		}
		@Override
		public Object add3(Value v1, Value v2) { return  ((Integer)v1.getValue()).longValue() + (Long)v2.getValue(); }
		@Override
		public Object subtract(Value v1, Value v2) {
			return ((Integer)v1.getValue()).longValue() - (Long)v2.getValue();
		}
		@Override
		public int compare(Value v1, Value v2) {
			Long beta = (Long)this.subtract(v1, v2);
			return beta == 0 ? 0 : beta > 0 ? 1 : -1;
		}
	}
	/**
	 * Both sides are widened to long, so the result is a Long rather than an Integer, and compare
	 * casts accordingly.
	 */
	private static class IntegerShortArithmetic extends BinaryOperation {
		public static IntegerShortArithmetic INSTANCE = new IntegerShortArithmetic();
		private  IntegerShortArithmetic(){
		}
		@Override
		public Object add3(Value v1, Value v2) { return ((Integer)v1.getValue()).longValue() + ((Short)v2.getValue()).longValue(); }
		@Override
		public Object subtract(Value v1, Value v2) {
			return ((Integer)v1.getValue()).longValue() - ((Short)v2.getValue()).longValue();
		}
		@Override
		public int compare(Value v1, Value v2) {
			Long beta = (Long)this.subtract(v1, v2);
			return beta == 0 ? 0 : beta > 0 ? 1 : -1;
		}
	}
	/**
	 * Casting the right Object to long unboxes a Long; the sum and difference are Longs.
	 */
	private static class ShortLongArithmetic extends BinaryOperation {
		public static ShortLongArithmetic INSTANCE = new ShortLongArithmetic();
		private  ShortLongArithmetic(){
		}
		@Override
		public Object add3(Value v1, Value v2) { return ((Short)v1.getValue()).longValue() + (long)v2.getValue(); }
		@Override
		public Object subtract(Value v1, Value v2) {
			return ((Short)v1.getValue()).longValue() - (long)v2.getValue();
		}
		@Override
		public int compare(Value v1, Value v2) {
			Long beta = (Long)this.subtract(v1, v2);
			return beta == 0 ? 0 : beta > 0 ? 1 : -1;
		}
	}
	/**
	 * Short on the left is widened to int, and the right Object is unboxed as Integer; the result
	 * is an Integer.
	 */
	private static class ShortIntegerArithmetic extends BinaryOperation {
		public static ShortIntegerArithmetic INSTANCE = new ShortIntegerArithmetic();
		private  ShortIntegerArithmetic(){
		}
		@Override
		public Object add3(Value v1, Value v2) { return ((Short)v1.getValue()).intValue() + (int)v2.getValue(); }
		@Override
		public Object subtract(Value v1, Value v2) {
			return ((Short)v1.getValue()).intValue() - (int)v2.getValue();
		}
		@Override
		public int compare(Value v1, Value v2) {
			Integer beta = (Integer)this.subtract(v1, v2);
			return beta == 0 ? 0 : beta > 0 ? 1 : -1;
		}
	}
	/**
	 * Handles Integer with Integer in int arithmetic, boxed back to Integer;
	 * IntegerParsingArithmetic inherits compare from here.
	 */
	private static class IntegerArithmetic extends BinaryOperation {
		public static IntegerArithmetic INSTANCE = new IntegerArithmetic();
		private  IntegerArithmetic(){
		}
		@Override
		public Object add3(Value v1, Value v2) throws Exception { return (int)v1.getValue() + (int)v2.getValue(); }
		@Override
		public Object subtract(Value v1, Value v2) throws Exception {
			return (int)v1.getValue() - (int)v2.getValue();
		}
		@Override
		public int compare(Value v1, Value v2) throws Exception {
			Integer beta = (int)this.subtract(v1, v2);
			return beta == 0 ? 0 : beta > 0 ? 1 : -1;
		}
	}
	/**
	 * Java promotes short + short to int, so add3 and subtract return Integers, not Shorts, and
	 * compare casts to Integer.
	 */
	private static class ShortArithmetic extends BinaryOperation {
		public static ShortArithmetic INSTANCE = new ShortArithmetic();
		private  ShortArithmetic(){
		}
		@Override
		public Object add3(Value v1, Value v2) throws Exception { return (short)v1.getValue() + (short)v2.getValue(); }
		@Override
		public Object subtract(Value v1, Value v2) throws Exception {
			return (short)v1.getValue() - (short)v2.getValue();
		}
		@Override
		public int compare(Value v1, Value v2) throws Exception {
			Integer beta = (Integer)this.subtract(v1, v2);
			return beta == 0 ? 0 : beta > 0 ? 1 : -1;
		}
	}
	/**
	 * Long on the left is converted to double before combining with the Double.
	 */
	private static class LongDoubleArithmetic extends BinaryOperation {
		public static LongDoubleArithmetic INSTANCE = new LongDoubleArithmetic();
		private  LongDoubleArithmetic(){
		}
		@Override
		public Object add3(Value v1, Value v2) { return  ((Long)v1.getValue()).doubleValue() + (Double)v2.getValue(); }
		@Override
		public Object subtract(Value v1, Value v2) {
			return ((Long)v1.getValue()).doubleValue() - (Double)v2.getValue();
		}
		@Override
		public int compare(Value v1, Value v2) {
			Double beta = (Double)this.subtract(v1, v2);
			return beta == 0 ? 0 : beta > 0 ? 1 : -1;
		}
	}
	/**
	 * Long on the left is converted to float before combining with the Float; the result is a
	 * Float.
	 */
	private static class LongFloatArithmetic extends BinaryOperation {
		public static LongFloatArithmetic INSTANCE = new LongFloatArithmetic();
		private  LongFloatArithmetic(){
		}
		@Override
		public Object add3(Value v1, Value v2) { return  ((Long)v1.getValue()).floatValue() + (Float)v2.getValue(); }
		@Override
		public Object subtract(Value v1, Value v2) {
			return ((Long)v1.getValue()).floatValue() - (Float)v2.getValue();
		}
		@Override
		public int compare(Value v1, Value v2) {
			Float beta = (Float)this.subtract(v1, v2);
			return beta == 0 ? 0 : beta > 0 ? 1 : -1;
		}
	}
	/**
	 * Fills [STRING][DOUBLE]. subtract returns -(v2 - parsed v1), which is parsed v1 - v2. The
	 * inherited compare therefore orders the text against the number correctly.
	 */
	private static class ReversedDoubleParsingArithmetic extends DoubleParsingArithmetic {
		public static ReversedDoubleParsingArithmetic INSTANCE = new ReversedDoubleParsingArithmetic();
		private  ReversedDoubleParsingArithmetic(){
		}

		@Override
		public Object add3(Value v1, Value v2) throws Exception { return super.add3(v2, v1); }
		@Override
		public Object subtract(Value v1, Value v2) throws Exception {
			return - (Double)super.subtract( v2, v1);
		}
	}
	/**
	 * Fills [DOUBLE][STRING]. The right-hand text is parsed with Double.parseDouble before the
	 * Double arithmetic, and compare is inherited.
	 */
	private static class DoubleParsingArithmetic extends DoubleArithmetic {
		public static DoubleParsingArithmetic INSTANCE = new DoubleParsingArithmetic();
		private  DoubleParsingArithmetic(){
		}
		/**
		 * The right operand's toString is parsed, and the parsed Double is reported back through
		 * onValueUpdated before it is returned. Any failure, including a null value, is rethrown
		 * as a plain Exception carrying only the original message.
		 */
		private Double parseOperand(Value v2) throws Exception {
			try {
				String str = v2.getValue().toString();
				Double res =  Double.parseDouble(str);
				v2.onValueUpdated(res);
				return res;
			}
			catch (Exception e){
				throw new Exception("Parsing error " + e.getMessage());
			}
		}
		@Override
		public Object add3(Value v1, Value v2) throws Exception {
			return  (Double)v1.getValue() + parseOperand(v2);
		}

		@Override
		public Object subtract(Value v1, Value v2) throws Exception {
			return (Double)v1.getValue() -  parseOperand(v2);
		}

	}
	/**
	 * Fills [STRING][FLOAT] by swapping into FloatParsingArithmetic and negating the swapped
	 * difference.
	 */
	private static class ReversedFloatParsingArithmetic extends FloatParsingArithmetic {
		public static ReversedFloatParsingArithmetic INSTANCE = new ReversedFloatParsingArithmetic();
		private  ReversedFloatParsingArithmetic(){
		}

		@Override
		public Object add3(Value v1, Value v2) throws Exception { return super.add3 (v2, v1); }
		@Override
		public Object subtract(Value v1, Value v2) throws Exception {
			return - (Float)super.subtract (v2, v1 );
		}
	}
	/**
	 * Fills [FLOAT][STRING]. The text is parsed with Float.parseFloat; the result stays a Float
	 * for the inherited compare.
	 */
	private static class FloatParsingArithmetic extends FloatArithmetic {
		public static FloatParsingArithmetic INSTANCE = new FloatParsingArithmetic();
		private  FloatParsingArithmetic(){
		}
		/**
		 * Same parse, report and rewrap sequence as the Double version, but yields a Float.
		 */
		private Float parseOperand(Value v2) throws Exception {
			try {
				String str = v2.getValue().toString();
				Float res = Float.parseFloat(str);
				v2.onValueUpdated(res);
				return res;
			}
			catch (Exception e){
				throw new Exception("Parsing error " + e.getMessage());
			}
		}
		@Override
		public Object add3(Value v1, Value v2) throws Exception {
			return  (Float)v1.getValue() +parseOperand(v2);
		}

		@Override
		public Object subtract(Value v1, Value v2) throws Exception {
			return (Float)v1.getValue() -  parseOperand(v2);
		}

	}
	/**
	 * Fills [STRING][LONG] by swapping into LongParsingArithmetic and negating the swapped
	 * difference.
	 */
	private static class ReversedLongParsingArithmetic extends LongParsingArithmetic {
		public static ReversedLongParsingArithmetic INSTANCE = new ReversedLongParsingArithmetic();
		private  ReversedLongParsingArithmetic(){
		}

		@Override
		public Object add3(Value v1, Value v2) throws Exception { return super.add3(v2, v1); }
		@Override
		public Object subtract(Value v1, Value v2) throws Exception {
			return -  (Long)super.subtract(v2,  v1 );
		}
	}
	/**
	 * Fills [LONG][STRING]. The text must be a plain integer, so "1.5" fails with a parsing error.
	 */
	private static class LongParsingArithmetic extends LongArithmetic {
		public static LongParsingArithmetic INSTANCE = new LongParsingArithmetic();
		private  LongParsingArithmetic(){
		}		
		/**
		 * Long.parseLong rejects decimals and surrounding spaces. Failures surface as "Parsing
		 * error" exceptions.
		 */
		private Long parseOperand(Value v2) throws Exception {
			try {
				String str = v2.getValue().toString();
				Long res = Long.parseLong(str);
				v2.onValueUpdated(res);
				return res;
			}
			catch (Exception e){
				throw new Exception("Parsing error " + e.getMessage());
			}
		}
		@Override
		public Object add3(Value v1, Value v2) throws Exception {
			return  (Long)v1.getValue() + parseOperand(v2);
		}

		@Override
		public Object subtract(Value v1, Value v2) throws Exception {
			return (Long)v1.getValue() -  parseOperand(v2);
		}

	}
	/**
	 * Fills [STRING][INTEGER]. The swapped difference is an Integer, so it is unboxed, negated and
	 * reboxed as Integer.
	 */
	private static class ReversedIntegerParsingArithmetic extends IntegerParsingArithmetic {
		public static ReversedIntegerParsingArithmetic INSTANCE = new ReversedIntegerParsingArithmetic();
		private  ReversedIntegerParsingArithmetic(){
		}
		@Override
		public Object add3(Value v1, Value v2) throws Exception { return super.add3(v2, v1); }
		@Override
		public Object subtract(Value v1, Value v2) throws Exception {
			return -(int) super.subtract( v2, v1);
		}
	}
	/**
	 * Fills [STRING][SHORT]. ShortParsingArithmetic.subtract returns an Integer, so the int cast
	 * and negation keep it an Integer.
	 */
	private static class ReversedShortParsingArithmetic extends ShortParsingArithmetic {
		public static ReversedShortParsingArithmetic INSTANCE = new ReversedShortParsingArithmetic();
		private  ReversedShortParsingArithmetic(){
		}
		@Override
		public Object add3(Value v1, Value v2) throws Exception { return super.add3(v2, v1); }
		@Override
		public Object subtract(Value v1, Value v2) throws Exception {
			return -(int) super.subtract( v2, v1);
		}
	}
	/**
	 * Fills [INTEGER][STRING]. The text is parsed to int, and arithmetic and compare follow
	 * IntegerArithmetic.
	 */
	private static class IntegerParsingArithmetic extends IntegerArithmetic {
		public static IntegerParsingArithmetic INSTANCE = new IntegerParsingArithmetic();
		private  IntegerParsingArithmetic(){
		}		
		/**
		 * Integer.parseInt accepts only whole numbers within int range; "3000000000" fails with a
		 * parsing error.
		 */
		private Integer parseOperand(Value v2) throws Exception {
			try {
				String str = v2.getValue().toString();
				int res = Integer.parseInt(str);
				v2.onValueUpdated(res);
				return res;
			}
			catch (Exception e){
				throw new Exception("Parsing error " + e.getMessage());
			}
		}
		
		
		@Override
		public Object add3(Value v1, Value v2) throws Exception {
			return (int)v1.getValue() + parseOperand(v2);
		}

		@Override
		public Object subtract(Value v1, Value v2) throws Exception {
			return (int)v1.getValue() - parseOperand(v2);
		}		
		
	}
	/**
	 * Fills [SHORT][STRING]. The sum is promoted to int, so results are Integers, matching
	 * ShortArithmetic.compare.
	 */
	private static class ShortParsingArithmetic extends ShortArithmetic {
		public static ShortParsingArithmetic INSTANCE = new ShortParsingArithmetic();
		private  ShortParsingArithmetic(){
		}		
		/**
		 * Short.parseShort also enforces the short range: "40000" fails with a parsing error even
		 * though it is a valid int.
		 */
		private Short parseOperand(Value v2) throws Exception {
			try {
				String str = v2.getValue().toString();
				short res = Short.parseShort(str);
				v2.onValueUpdated(res);
				return res;
			}
			catch (Exception e){
				throw new Exception("Parsing error " + e.getMessage());
			}
		}
		
		@Override
		public Object add3(Value v1, Value v2) throws Exception {
			return (short)v1.getValue() + parseOperand(v2);
		}

		@Override
		public Object subtract(Value v1, Value v2) throws Exception {
			return (short)v1.getValue() - parseOperand(v2);
		}		
		
	}
	/**
	 * Fills [BOOLEAN][STRING] by swapping into BooleanComparer and negating the result.
	 */
	private static class ReversedBooleanComparer extends BooleanComparer {
		public static ReversedBooleanComparer INSTANCE = new ReversedBooleanComparer();
		private  ReversedBooleanComparer(){
		}
		@Override
		public int compare(Value v1, Value v2) throws Exception {
			return - super.compare(v2, v1);
		}
	}
	/**
	 * Compares text on the left with a Boolean on the right by reading the text as a boolean;
	 * addition and subtraction throw.
	 */
	private static class BooleanComparer extends UnsupportedArithmeticBase {
		public static BooleanComparer INSTANCE = new BooleanComparer();
		private  BooleanComparer(){
		}
		@Override
		public int compare(Value v1, Value v2) throws Exception {
			Boolean left;
			String str = (String)v1.getValue();
			// Only "true" or "1" read as true, and only "false" or "0" read as false.
			left = StringUtil2.equalsIgnoreCase(str, "true") || StringUtil2.equalsIgnoreCase(str, "1");
			if (!left && ! StringUtil2.equalsIgnoreCase(str, "false") && !StringUtil2.equalsIgnoreCase(str, "0")){
				// Any other text is rejected by calling the inherited subtract, which always
				// throws the cast error; execution never continues past here for such text.
				super.subtract( v1, v2);	
			}
			
			Boolean right = (Boolean)v2.getValue();
			v1.onValueUpdated(left);
			// The result uses Boolean.hashCode, which is 1231 for true and 1237 for false. Equal
			// values give 0, text "true" against false gives -6, and "false" against true gives 6.
			return left.hashCode() - right.hashCode();
		}
	}

	/**
	 * Fills [BOOLEAN][DOUBLE] by swapping into DoubleBooleanComparer and negating the result.
	 */
	private static class ReversedDoubleBooleanComparer extends DoubleBooleanComparer {
		public static ReversedDoubleBooleanComparer INSTANCE = new ReversedDoubleBooleanComparer();
		private  ReversedDoubleBooleanComparer(){
		}
		@Override
		public int compare(Value v1, Value v2)   {
			return - super.compare(v2,v1);
		}
	}
	/**
	 * Fills [DOUBLE][BOOLEAN]. The Boolean counts as 1.0 or 0.0, and Double.compare returns -1, 0
	 * or 1.
	 */
	private static class DoubleBooleanComparer extends UnsupportedArithmeticBase {
		public static DoubleBooleanComparer INSTANCE = new DoubleBooleanComparer();
		@Override
		public int compare(Value v1, Value v2) {
			Double left = (Double)v1.getValue();
			Double right = (Boolean)v2.getValue() ? 1D : 0D;
			return Double.compare(left, right);
		}
	}
	/**
	 * Fills [BOOLEAN][FLOAT] by swapping into FloatBooleanComparer and negating the result.
	 */
	private static class ReversedFloatBooleanComparer extends FloatBooleanComparer {
		public static ReversedFloatBooleanComparer INSTANCE = new ReversedFloatBooleanComparer();
		private  ReversedFloatBooleanComparer(){
		}
		@Override
		public int compare(Value v1, Value v2)   {
			return - super.compare(v2,v1);
		}
	}
	/**
	 * Fills [FLOAT][BOOLEAN]. The Boolean counts as 1f or 0f, compared with Float.compare.
	 */
	private static class FloatBooleanComparer extends UnsupportedArithmeticBase {
		public static FloatBooleanComparer INSTANCE = new FloatBooleanComparer();
		@Override
		public int compare(Value v1, Value v2) {
			Float left = (Float)v1.getValue();
			Float right = (Boolean)v2.getValue() ? 1f : 0f;
			return Float.compare(left, right);
		}
	}

	/**
	 * Fills [BOOLEAN][LONG] by swapping into LongBooleanComparer and negating the result.
	 */
	private static class ReversedLongBooleanComparer extends LongBooleanComparer {
		public static ReversedLongBooleanComparer INSTANCE = new ReversedLongBooleanComparer();
		private  ReversedLongBooleanComparer(){
		}
		@Override
		public int compare(Value v1, Value v2)   {
			return - super.compare(v2,v1);
		}
	}
	/**
	 * Fills [LONG][BOOLEAN]. The result is the difference from 1 or 0, so 5 against true gives 4.
	 */
	private static class LongBooleanComparer extends UnsupportedArithmeticBase {
		public static LongBooleanComparer INSTANCE = new LongBooleanComparer();
		@Override
		public int compare(Value v1, Value v2) {
			Long left = (Long)v1.getValue();
			Long right = (Boolean)v2.getValue() ? 1L : 0L;
			return (int)(left - right);
		}
	}
	/**
	 * Fills [BOOLEAN][INTEGER] by swapping into IntegerBooleanComparer and negating the result.
	 */
	private static class ReversedIntegerBooleanComparer extends IntegerBooleanComparer {
		public static ReversedIntegerBooleanComparer INSTANCE = new ReversedIntegerBooleanComparer();
		private  ReversedIntegerBooleanComparer(){
		}
		@Override
		public int compare(Value v1, Value v2)   {
			return - super.compare(v2,v1);
		}
	}
	/**
	 * Fills [BOOLEAN][SHORT] by swapping into ShortBooleanComparer and negating the result.
	 */
	private static class ReversedShortBooleanComparer extends ShortBooleanComparer {
		public static ReversedShortBooleanComparer INSTANCE = new ReversedShortBooleanComparer();
		private  ReversedShortBooleanComparer(){
		}
		@Override
		public int compare(Value v1, Value v2)   {
			return - super.compare(v2,v1);
		}
	}
	/**
	 * Fills [INTEGER][BOOLEAN]. The result is the raw difference from 1 or 0, not just a sign: 5
	 * against false gives 5.
	 */
	private static class IntegerBooleanComparer extends UnsupportedArithmeticBase {
		public static IntegerBooleanComparer INSTANCE = new IntegerBooleanComparer();
		@Override
		public int compare(Value v1, Value v2) {
			Integer left = (Integer)v1.getValue();
			Integer right = (Boolean)v2.getValue() ? 1 : 0;
			return left- right;
		}
	}
	
	/**
	 * Fills [SHORT][BOOLEAN]. Both Shorts are unboxed and promoted to int before subtracting.
	 */
	private static class ShortBooleanComparer extends UnsupportedArithmeticBase {
		public static ShortBooleanComparer INSTANCE = new ShortBooleanComparer();
		@Override
		public int compare(Value v1, Value v2) {
			Short left = (Short)v1.getValue();
			Short right = (Boolean)v2.getValue() ? (short)1 : (short)0;
			return left- right;
		}
	}
	
	
	/**
	 * Base for handlers that only support compare; add3 and subtract always throw, naming both
	 * operand classes.
	 */
	private static abstract class UnsupportedArithmeticBase extends BinaryOperation {

		private void throwCastError(Value v1, Value v2 ) throws Exception {
			Object one = v1.getValue();
			Object another = v2.getValue();
			// The message uses v1's value, so for a Reversed handler it names whichever operand
			// was passed first after swapping.
			throw new Exception("Cannot cast data type of " +one.getClass().toString() + 
					" to " + another.getClass().toString() + " for value '" + one.toString() + "'");			
		}

		@Override
		public Object add3(Value v1, Value v2) throws Exception {
			throwCastError(v1, v2);
			// Unreachable, because throwCastError always throws; it only satisfies the return
			// type.
			return null;
		}
		@Override
		public Object subtract(Value v1, Value v2) throws Exception {	
			throwCastError(v1, v2);
			return null;
		}
	}
	/**
	 * Despite its name, this fills [INTEGER][DOUBLE]. The Integer on the left is widened to
	 * double, and the result is a Double.
	 */
	private static class DoubleArithmeticBoolean extends BinaryOperation {
		public static DoubleArithmeticBoolean INSTANCE = new DoubleArithmeticBoolean();
		private  DoubleArithmeticBoolean(){
		}

		@Override
		public Object add3(Value v1, Value v2) { return  ((Integer)v1.getValue()).doubleValue() + (Double)v2.getValue(); }
		@Override
		public Object subtract(Value v1, Value v2) {
			return  ((Integer)v1.getValue()).doubleValue() - (Double)v2.getValue();
		}

		@Override
		public int compare(Value v1, Value v2) {
			Double beta = (Double)this.subtract(v1, v2);
			return beta == 0 ? 0 : beta > 0 ? 1 : -1;
		}
	}

	/**
	 * Fills [SHORT][DOUBLE]. The short is widened exactly to double.
	 */
	private static class ShortDoubleArithmetic extends BinaryOperation {
		public static ShortDoubleArithmetic INSTANCE = new ShortDoubleArithmetic();
		private  ShortDoubleArithmetic(){
		}
		@Override
		public Object add3(Value v1, Value v2) { return  ((Short)v1.getValue()).doubleValue() + (Double)v2.getValue(); }

		@Override
		public Object subtract(Value v1, Value v2) {
			return  ((Short)v1.getValue()).doubleValue() - (Double)v2.getValue();
		}

		@Override
		public int compare(Value v1, Value v2) {
			Double beta = (Double)this.subtract(v1, v2);
			return beta == 0 ? 0 : beta > 0 ? 1 : -1;
		}
	}

	/**
	 * Fills [INTEGER][FLOAT]. The int is converted to float before combining.
	 */
	private static class IntegerFloatArithmetic extends BinaryOperation {
		public static IntegerFloatArithmetic INSTANCE = new IntegerFloatArithmetic();
		private  IntegerFloatArithmetic(){
		}
		@Override
		public Object add3(Value v1, Value v2) { return  ((Integer)v1.getValue()).floatValue() + (Float)v2.getValue(); }
		@Override
		public Object subtract(Value v1, Value v2) {
			return  ((Integer)v1.getValue()).floatValue() - (Float)v2.getValue();
		}
		@Override
		public int compare(Value v1, Value v2) {
			Float beta = (Float)this.subtract(v1, v2);
			return beta == 0 ? 0 : beta > 0 ? 1 : -1;
		}
	}

	/**
	 * Fills [SHORT][FLOAT]. The short is converted exactly to float.
	 */
	private static class ShortFloatArithmetic extends BinaryOperation {
		public static ShortFloatArithmetic INSTANCE = new ShortFloatArithmetic();
		private  ShortFloatArithmetic(){
		}
		@Override
		public Object add3(Value v1, Value v2) { return  ((Short)v1.getValue()).floatValue() + (Float)v2.getValue(); }
		@Override
		public Object subtract(Value v1, Value v2) {
			return  ((Short)v1.getValue()).floatValue() - (Float)v2.getValue();
		}
		@Override
		public int compare(Value v1, Value v2) {
			Float beta = (Float)this.subtract(v1, v2);
			return beta == 0 ? 0 : beta > 0 ? 1 : -1;
		}
	}
	
	
	
	/**
	 * Fills [STRING][STRING]. add3 concatenates, and subtract is inherited from ObjectComparer, so
	 * it returns the case-sensitive compareTo result. compare uses StringUtil2.compareIgnoreCase
	 * instead, so the two can disagree on case.
	 */
	private static class StringConcatenation extends ObjectComparer {
		public static StringConcatenation INSTANCE = new StringConcatenation();
		private  StringConcatenation(){
		}
		@Override
		public Object add3(Value v1, Value v2) { return  (String)v1.getValue() + (String)v2.getValue(); }
		
		@Override
		public int compare(Value v1, Value v2) {
			String  left = (String)v1.getValue();
			String  right = (String)v2.getValue();
			return StringUtil2.compareIgnoreCase(left, right);
		}		
		
	}
	
	/**
	 * Fills [DATE][STRING]. The right-hand text is converted to a Date through the shared parser
	 * and reported back to v2 before comparing.
	 */
	private static class DateStringComparer extends DateComparer {
		public static DateStringComparer INSTANCE = new DateStringComparer();
	
		@Override
		public int compare(Value v1, Value v2) throws Exception{

			Object  left = v1.getValue();
			String  right = String.valueOf(v2.getValue());		
			// The parser result is cast to DateFormatter2 and unwrapped, so any other result type
			// throws ClassCastException, which compare rewraps.
			Date date = ((DateFormatter2)parser.convert(right, 93,0)).getDate();
			Date left1 = (Date)left;
			v2.onValueUpdated(date);
			return left1.compareTo(date);
		}
	
	}
	
	/**
	 * Fills [STRING][DATE]. It mirrors DateStringComparer by converting the left-hand text
	 * instead. add3 and subtract are inherited from ObjectComparer, where String against Date
	 * fails the class check.
	 */
	private static class DateComparer extends ObjectComparer {
		public static DateComparer INSTANCE = new DateComparer();
		private  DateComparer(){
		}
		@Override
		public int compare(Value v1, Value v2) throws Exception{

			Object  left = v1.getValue();
			Object  right = v2.getValue();		
			String number = String.valueOf(left);
			Date date = ((DateFormatter2)parser.convert(number, 93,0)).getDate();
			Date right1 = (Date)right;
			// Reports the converted Date to the text operand before comparing, so a Value that
			// records the update can keep the Date.
			v1.onValueUpdated(date);
			
			
			return date.compareTo(right1);
		}
	}	
	/**
	 * Fallback for pairs with no dedicated rule, including Date with Date and everything in the
	 * NULL row or column. It adds nothing and compares only like classes.
	 */
	private  static class ObjectComparer extends BinaryOperation {
		public static ObjectComparer INSTANCE = new ObjectComparer();
		private  ObjectComparer(){
		}
		/**
		 * Addition is unsupported for these pairs and yields null instead of throwing.
		 */
		@Override
		public Object add3(Value v1, Value v2) { return null; }

		@Override
		public Object subtract(Value v1, Value v2) throws Exception{
			Object  left = v1.getValue();
			Object  right = v2.getValue();
			// The right operand's class must equal or extend the left's. A Date on the left
			// accepts a java.sql.Timestamp on the right, but the reverse throws, as does Short
			// against Date.
			if (!left.getClass().isAssignableFrom(right.getClass())){
				throw new Exception("Impossible to cast type of " +left.getClass().toString() + " to " + right.getClass().toString() + " for value '" + left.toString() + "'");
			}
			if (left instanceof Comparable && right instanceof Comparable){
				// For Comparable values, the natural order decides; Date against Date gives -1, 0
				// or 1.
				return ((Comparable)left).compareTo(right);
			}
			// For non-Comparable objects, the result is a hash difference, which gives 0 for equal
			// hashes but no meaningful order otherwise.
			return left.hashCode() - right.hashCode();
		}
		@Override
		public int compare(Value v1, Value v2) throws Exception{

			// subtract's result is unboxed as an Integer, which holds for compareTo and hash
			// differences. StringConcatenation overrides this method.
			return (int)this.subtract(v1, v2);
		}
	}

	/**
	 * Contract for each table cell: add3 and subtract return boxed results whose class depends on
	 * the operand pair, and compare returns a signed int.
	 */
	private abstract static class BinaryOperation {

		public BinaryOperation(){
		}

		public abstract Object add3(Value v1, Value v2) throws Exception;
		public abstract Object subtract(Value v1, Value v2) throws Exception;
		public abstract int compare(Value v1, Value v2) throws Exception;
	}


	/**
	 * A hand-written enumeration whose ordinals index operationTable; the declaration order of the
	 * constants fixes their ordinals.
	 */
	public static class TypeTag implements Comparable<TypeTag>{
		/**
		 * Static initializers run in textual order, so this counter starts at 0 before the first
		 * constant is created.
		 */
		private static int nextOrdinal = 0;
		private int ordinal = 0;
		public static final TypeTag SHORT= new TypeTag();
		public static final TypeTag INTEGER= new TypeTag();
		public static final TypeTag LONG= new TypeTag();
		public static final TypeTag FLOAT= new TypeTag();
		public static final TypeTag DOUBLE= new TypeTag();
		public static final TypeTag STRING= new TypeTag();
		public static final TypeTag BOOLEAN= new TypeTag();
		public static final TypeTag DATE= new TypeTag();
		public static final TypeTag DECIMAL= new TypeTag();
		/**
		 * Last constant, ordinal 9; it also tags unrecognised classes in typeOf.
		 */
		public static final TypeTag NULL= new TypeTag();

		private TypeTag(){
			// Each constant takes the next counter value: SHORT 0 through NULL 9.
			ordinal = nextOrdinal++;
		}
		public int getOrdinal(){
			return ordinal;
		}

		@Override
		public int compareTo(TypeTag tag) {
			// Ordinals range from 0 to 9, so the difference cannot overflow and orders tags by
			// declaration.
			return this.ordinal - tag.ordinal;
		}

	}

}
