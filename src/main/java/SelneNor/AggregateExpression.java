/*
 * Represents one SQL aggregate call such as COUNT, SUM, AVG, MIN or MAX, with any other name
 * getting a pass-through accumulator. The parser first calls link to set the argument, recording
 * DISTINCT or turning a star into a literal 1. accept then chooses an accumulator by function
 * name. bind attaches per-row accumulator state, resolve folds each row's argument value into it,
 * and resolveAll finishes the state, for example dividing for AVG. Calls must follow that order,
 * because accumulator is null until accept runs.
 */
package SelneNor;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

class AggregateExpression extends ElementBase implements ParamColumn, RootClause {
    private Accumulator accumulator;
    private ChainedColumn expression;
    private Toggleable argument;
    private int argIndex;
    private int resultIndex;
    private ColumnInfo cachedInfo;
    private boolean starArg = false;
    private boolean distinct = false;

    public AggregateExpression(ChainedColumn expression, Column column) {
        super(expression.getName(), column);
        this.expression = expression;
        addChild(expression);
    }

    public void bind(Row row, int position, boolean forInsert) {
        // accept must have run first, since this delegates to the accumulator it created.
        accumulator.bind(row, position, forInsert);
    }

    public void accept(ColumnSource columnSource) throws Exception {
        Assert.check(argument != null);

        argument.accept(columnSource);

        // The COUNT check comes before the star check, so COUNT(*) is accepted. SUM(*), MIN(*) and
        // similar calls are rejected below.
        if (StringUtil2.equalsIgnoreCase(getName(), "COUNT")) {
            accumulator = new CountAccumulator();
        } else  {
            if (starArg) {
                throw new Exception("Aggregate function " + getName().toUpperCase() + " cannot contain '*' argument");
            }

            if (StringUtil2.equalsIgnoreCase(getName(), "AVG")) {
                accumulator = new AverageAccumulator(argument.cursorAt(-1));
            } else if (StringUtil2.equalsIgnoreCase(getName(), "MIN")) {
                accumulator = new MinAccumulator(argument.cursorAt(-1));
            } else if (StringUtil2.equalsIgnoreCase(getName(), "MAX")) {
                accumulator = new MaxAccumulator(argument.cursorAt(-1));
            } else if (StringUtil2.equalsIgnoreCase(getName(), "SUM")) {
                accumulator = new SumAccumulator(argument.cursorAt(-1));
            } else {
            	// Unrecognised function names keep whatever state was bound and never change it.
            	accumulator = new PassThroughAccumulator(argument.cursorAt(-1));
            } 
        }
    }

    public Value resolve(Row row) throws Exception {
        Value arg = argument.evaluate(row);
        // Returns the accumulator's shared state object, not a fresh value.
        return accumulator.evaluate(arg);
    }

    public Value resolveAll(Row row) throws Exception {
        // Reads the state stored at the bound position of this row, not the state captured by the
        // last bind.
        return accumulator.evaluateFrom(row);
    }

    public void link(Toggleable previous, Toggleable current) {
        // Once a star has been seen, any later link calls are ignored.
        if (starArg) {
            return;
        }
        // COUNT(DISTINCT x): the parser gives the DISTINCT marker as the first argument
        if (argument == null && current instanceof Key && "DISTINCT".equals(((Key) current).getText())) {
            // The marker is matched case-sensitively and is never stored as the argument.
            distinct = true;
            return;
        }

        if (current != null && (current instanceof Key) && StringUtil2.equalsIgnoreCase(((Key) current).getText(), "*")) {
            starArg = true;
            // The star is replaced by the numeric literal 1, so the argument evaluates to a
            // non-null value for every row.
            current = new TypedCursor(new NamedValue(ValueType.NUMBER, "1"), this, getName());
        }

        // Each later call overwrites the previous argument, so the last one wins.
        argument = current;
    }

    public List<Toggleable> getChildren() {
        if (argument == null) {
            // Returns null rather than an empty list when no argument is linked yet.
            return null;
        }

        List<Toggleable> v = new ArrayList<Toggleable>();
        v.add(argument);
        return v;
    }

    @Override
    public void replace(Toggleable from, Toggleable to) {
        // Matches by identity, not equals.
        if (argument == from)
            argument = to;
    }

    public int hashCode() {
        return super.hashCode();
    }

    public boolean isTerminal() {
        return (argument != null) && argument.isTerminal();
    }

    public boolean isMarked() {
        return false;
    }

    public boolean isActive() {
        return true;
    }

    public String getTypeName() {
        return argument.getTypeName();
    }

    public boolean isAverage() {
        // This is false before accept has chosen an accumulator.
        return (accumulator != null) && (accumulator instanceof AverageAccumulator);
    }

    /** Only COUNT takes the star as its argument. */
    @Override
    public boolean allowsStar() {
        return isCount();
    }

    public boolean isCount() {
        return StringUtil2.equalsIgnoreCase(getName(), "COUNT");
    }

    public String getDisplayName() {
        String alias = expression.getAlias();
        // An empty alias falls back to a key built from the whole expression.
        return StringUtil2.isEmpty(alias) ? QuickBooksUtil.buildExpressionKey(expression) : alias;
    }

    public int getCount() {
        return argIndex;
    }

    public void setIndex(int index) {
        argIndex = index;
    }

    public int getSize() {
        return resultIndex;
    }

    public void setLevel(int level) {
        resultIndex = level;
    }

    public Column[] getAncestors() {
        return new Column[]{this};
    }

    protected ColumnInfo createCursor() {
        // Metadata is built once and then cached. Later changes to the argument or accumulator are
        // not reflected.
        if (cachedInfo != null) {
            return cachedInfo;
        }

        // This is a java.sql.Types code. It is INTEGER for COUNT, the argument column's ordinal
        // otherwise, and -1 when no column info exists.
        int argCount = accumulator.getArgCount();
        int precision = TypeInfo.getPrecision(argCount);
        int scale = TypeInfo.getScale(argCount);
        int displaySize = TypeInfo.getDisplaySize(argCount, scale);

        cachedInfo = new ColumnInfo(-1,
                "",
                "",
                "",
                "",
                "",
                getName(),
                getDisplayName(),
                argCount,
                precision,
                displaySize, 
                scale,
                accumulator.getTypeName(),
                false, false, false, true, true, false, false, null, null, null);

        return cachedInfo;
    }

    public boolean isNullable() {
        return false;
    }

    public void setEnabled(boolean value) {
    }

    private class MaxAccumulator extends Accumulator {
        public MaxAccumulator(ColumnInfo info) {
            super(info);
        }

        public Value accumulate(AccumulatorState state, Value value) throws Exception {
            // A null state takes the first value. After that, the value replaces the state only
            // when the state compares lower; for example, state 3 and value 5 becomes 5.
            Value max = state.isNull() ? value : ((state.compare(value) < 0) ? value : state);
            state.setValue(max.getValue());
            return state;
        }
    }

    private class MinAccumulator extends Accumulator {
        public MinAccumulator(ColumnInfo info) {
            super(info);
        }

        public Value accumulate(AccumulatorState state, Value value) throws Exception {
            // Mirror of MAX: the value wins only when the state compares higher.
            Value min = state.isNull() ? value : ((state.compare(value) > 0) ? value : state);
            state.setValue(min.getValue());
            return state;
        }
    }

    private class CountAccumulator extends Accumulator {
        private boolean starMode;

        public CountAccumulator() {
            super(null);
        }

        public AccumulatorState bindState(Row row, int position, boolean forInsert) {
            starMode = forInsert;
            // A COUNT slot starts from 0 rather than null, so an empty group reports 0.
            return row.size() <= position ? new AccumulatorState(0) : (AccumulatorState) row.get(position);
        }

        public Value accumulate(AccumulatorState state, Value value) throws Exception {
            if (starMode) {
                // When bound with forInsert true, values leave the count unchanged.
                return state;
            }

            state.markUsed();
            // The stored value is taken from the state's own count after markUsed.
            state.setValue(state.getCount());
            return state;
        }

        public int getArgCount() {
            return Types.INTEGER;
        }

        public String getTypeName() {
            return "integer";
        }
    }

    private class AverageAccumulator extends SumAccumulator {
        public AverageAccumulator(ColumnInfo info) {
            super(info);
        }

        public Value finish(AccumulatorState state) {
            // A group that received no values keeps its null state instead of dividing.
            if ((state == null) || state.isNull()) {
                return state;
            }

            // Divides the running sum by the state's count; for example, a sum of 10 with count 4
            // gives divide2(10, 4).
            state.setValue(Variant.divide2(state, state.getCount()).getValue());
            return state;
        }
    }

    private class SumAccumulator extends Accumulator {
        public SumAccumulator(ColumnInfo info) {
            super(info);
        }

        public Value accumulate(AccumulatorState state, Value value) throws Exception {
            // The first non-null value becomes the running sum. Later values are combined with
            // add2.
            Value sum = state.isNull() ? value : Variant.add2(state, value);
            state.setValue(sum.getValue());
            state.markUsed();
            return state;
        }
    }

    private class PassThroughAccumulator extends Accumulator {
    	
        public PassThroughAccumulator(ColumnInfo info) {
            super(info);
        }
        
        public Value accumulate(AccumulatorState state, Value value) throws Exception {
            return state;
        }
    }

    private abstract class Accumulator {
        private ColumnInfo info;
        private AccumulatorState state;
        private int index;

        protected Accumulator(ColumnInfo info) {
            this.info = info;
        }

        public abstract Value accumulate(AccumulatorState state, Value value) throws Exception;

        public Value finish(AccumulatorState state) {
            return state;
        }

        public AccumulatorState bindState(Row row, int position, boolean forInsert) {
            // A missing slot gets a fresh null state that is not inserted into the row here.
            return row.size() <= position ? new AccumulatorState(null) : (AccumulatorState) row.get(position);
        }

        public Value evaluate(Value value) throws Exception {
            // Null arguments are skipped. With DISTINCT, values that addDistinct rejects are
            // skipped too. In either case the unchanged state is returned.
            return (value == null) || value.isNull() || distinct && !state.addDistinct(value) ? state : accumulate(state, value);
        }

        public Value evaluateFrom(Row row) {
            return finish((AccumulatorState) row.get(index));
        }

        public int getArgCount() {
            // Without column info, such as for COUNT, this gives -1.
            return info == null ? -1 : info.getOrdinal();
        }

        public String getTypeName() {
            return info == null ? "" : info.getLabel();
        }

        public void bind(Row row, int position, boolean forInsert) {
            // The position is kept for evaluateFrom, and the state is either reused from the row
            // or newly created.
            index = position;
            state = bindState(row, position, forInsert);
        }
    }
}
