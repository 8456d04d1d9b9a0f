package SelneNor;

/**
 * The context a script operation ({@link Searchable}) runs in: it reads the operation's inputs,
 * builds output items attribute by attribute and pushes them to the caller, and calls other
 * operations. {@link ReportExecutor} implements it on top of the script engine.
 * <p>
 * The first group of methods is what an implementation provides; the others are the names the
 * operations use for the same things and delegate to the first group.
 */
public interface RequestContext3 {

  // ---------------------------------------------------------------- calls

  public void call(String operation) throws QbException3;

  public void call(Searchable operation) throws QbException3;

  public void invoke(String operation) throws QbException3;

  public void call(Searchable operation, ParamMap input) throws QbException3;

  public void call(String operation, ParamMap input) throws QbException3;

  public void invoke(String operation, ParamMap input) throws QbException3;

  public void call(String operation, ParamMap input, SchemaOperation callback) throws QbException3;

  public void call(Searchable operation, ParamMap input, SchemaOperation callback) throws QbException3;

  public void invoke(String operation, ParamMap input, SchemaOperation callback) throws QbException3;

  public void call(String operation, ParamMap input, SchemaOperation callback, ParamMap output) throws QbException3;

  public void call(Searchable operation, ParamMap input, SchemaOperation callback, ParamMap output) throws QbException3;

  public void invoke(String operation, ParamMap input, SchemaOperation callback, ParamMap output) throws QbException3;

  public void call(String operation, ParamMap input, SchemaOperation callback, ParamMap output, ParamMap error) throws QbException3;

  public void invoke(String operation, ParamMap input, SchemaOperation callback, ParamMap output, ParamMap error) throws QbException3;

  /** Runs an operation and returns its result items beyond the first, which goes to the output item. */
  public ParamMap[] callForResults(String operation, ParamMap input) throws QbException3;

  public ParamMap[] callForResults(String operation, ParamMap input, ParamMap output) throws QbException3;

  public ParamMap[] callForResults(Searchable operation, ParamMap input) throws QbException3;

  public ParamMap[] callForResults(Searchable operation, ParamMap input, ParamMap output) throws QbException3;

  public CallHandle createCall(Searchable operation, ParamMap input) throws QbException3;

  public CallHandle createCall(String operation, ParamMap input) throws QbException3;

  // ---------------------------------------------------------------- items

  /** A new empty writable item, e.g. the input of a nested call. */
  public ParamMap newItem();

  /** The operation's inputs. */
  public ParamMap getResponse();

  /** The item receiving the first result of nested calls. */
  public ParamMap getOutput();

  /** The output item being built; {@link #push()} sends it. */
  public ParamMap getInput();

  /** An input value of the operation; null when not given. */
  public String getValue(String name) throws QbException3;

  /** The value at a 0-based position of a multi-valued input. */
  public String getValue(String name, int index) throws QbException3;

  /** The number of values of an input. */
  public int getValueCount(String name) throws QbException3;

  /** Sets an attribute of the output item (<code>name#</code> appends a value). */
  public void setAttribute(String name, String value) throws QbException3;

  /** Sets the value at a 0-based position of an attribute of the output item. */
  public void setAttribute(String name, String value, int index) throws QbException3;

  /** Appends a value to an attribute of the output item. */
  public void setParam(String name, String value) throws QbException3;

  /** Removes attributes of the output item (null or "*" clears it). */
  public void removeAttribute(String name) throws QbException3;

  /** Sends the output item to the caller and clears it for the next one. */
  public void push() throws QbException3;

  /** Sends an item carrying only a title and a description. */
  public void pushItem(String title, String description) throws QbException3;

  /** Evaluates a script expression. */
  public String evaluate(String expression) throws QbException3;

  public Object getObject(String name);

  public Object lookupObject(String name) throws QbException3;

  public void setObject(String name, Object value) throws QbException3;

  /** The full path of a file named relative to the script engine's root. */
  public String resolvePath(String path) throws QbException3;

  // ---------------------------------------------------------------- input names

  public default String getInput(String name) throws QbException3 {
    return getValue(name);
  }

  public default String getParam(String name) throws QbException3 {
    return getValue(name);
  }

  public default String get(String name) throws QbException3 {
    return getValue(name);
  }

  public default String getParameter(String name) throws QbException3 {
    return getValue(name);
  }

  public default String getString(String name) throws QbException3 {
    return getValue(name);
  }

  public default String getAttribute(String name) throws QbException3 {
    return getValue(name);
  }

  public default String resolveValue(String name) throws QbException3 {
    return getValue(name);
  }

  public default String getIndexedValue(String name, int index) throws QbException3 {
    return getValue(name, index);
  }

  public default String getIndexedInput(String name, int index) throws QbException3 {
    return getValue(name, index);
  }

  public default String getValueAt(String name, int index) throws QbException3 {
    return getValue(name, index);
  }

  public default String getInputAt(String name, int index) throws QbException3 {
    return getValue(name, index);
  }

  public default String getParamAt(String name, int index) throws QbException3 {
    return getValue(name, index);
  }

  public default String getParam(String name, int index) throws QbException3 {
    return getValue(name, index);
  }

  public default String getIndexed(String name, int index) throws QbException3 {
    return getValue(name, index);
  }

  public default String getIndexedParam(String name, int index) throws QbException3 {
    return getValue(name, index);
  }

  public default int getInputCount(String name) throws QbException3 {
    return getValueCount(name);
  }

  public default int getCount(String name) throws QbException3 {
    return getValueCount(name);
  }

  public default int countValues(String name) throws QbException3 {
    return getValueCount(name);
  }

  public default int count(String name) throws QbException3 {
    return getValueCount(name);
  }

  public default int getParamCount(String name) throws QbException3 {
    return getValueCount(name);
  }

  public default int getIndexCount(String name) throws QbException3 {
    return getValueCount(name);
  }

  public default int countOf(String name) throws QbException3 {
    return getValueCount(name);
  }

  public default int getInputInt(String name) throws QbException3 {
    return getValueCount(name);
  }

  public default ParamMap getParams() {
    return getResponse();
  }

  public default ParamMap getParamMap() {
    return getResponse();
  }

  public default ParamMap getInputs() {
    return getResponse();
  }

  public default ParamMap getInputRow() {
    return getResponse();
  }

  public default ParamMap getRow() {
    return getResponse();
  }

  public default ParamMap getDataRow() {
    return getResponse();
  }

  public default ParamMap getRequestParams() {
    return getResponse();
  }

  public default ParamMap getOptions() {
    return getResponse();
  }

  public default ParamMap getCommand() {
    return getResponse();
  }

  public default ParamMap getInputResult() {
    return getResponse();
  }

  // ---------------------------------------------------------------- output names

  public default ParamMap getCurrentItem() {
    return getInput();
  }

  public default ParamMap getOutputItem() {
    return getInput();
  }

  /** The name an input gives a column (the value of the input of the column's name), null when none. */
  public default String getAlias(String name) throws QbException3 {
    return getValue(name);
  }

  /** The XML the run wrote to its response, when it is kept in memory; null otherwise. */
  public String getResponseXml();

  public default ParamMap getCurrentRow() {
    return getInput();
  }

  public default ParamMap getResult() {
    return getInput();
  }

  public default ParamMap getOutputResult() {
    return getInput();
  }

  public default ParamMap createItem() {
    return newItem();
  }

  public default ParamMap newRow() {
    return newItem();
  }

  public default ParamMap createRow() {
    return newItem();
  }

  public default ParamMap newParams() {
    return newItem();
  }

  public default ParamMap createOutputItem() {
    return newItem();
  }

  public default void setOutput(String name, String value) throws QbException3 {
    setAttribute(name, value);
  }

  public default void setValue(String name, String value) throws QbException3 {
    setAttribute(name, value);
  }

  public default void put(String name, String value) throws QbException3 {
    setAttribute(name, value);
  }

  public default void set(String name, String value) throws QbException3 {
    setAttribute(name, value);
  }

  public default void setParameter(String name, String value) throws QbException3 {
    setAttribute(name, value);
  }

  public default void setOutputAttribute(String name, String value) throws QbException3 {
    setAttribute(name, value);
  }

  public default void setResult(String name, String value) throws QbException3 {
    setAttribute(name, value);
  }

  public default void writeField(String name, String value) throws QbException3 {
    setAttribute(name, value);
  }

  public default void addOutput(String name, String value) throws QbException3 {
    setParam(name, value);
  }

  public default void writeIndexed(String name, String value, int index) throws QbException3 {
    setAttribute(name, value, index);
  }

  public default void setOutputAt(String name, String value, int index) throws QbException3 {
    setAttribute(name, value, index);
  }

  public default void setCurrentItem(String name) throws QbException3 {
    removeAttribute(name);
  }

  public default void setItem(String name) throws QbException3 {
    removeAttribute(name);
  }

  public default void resetOutput(String name) throws QbException3 {
    removeAttribute(name);
  }

  public default void setOutputItem(String name) throws QbException3 {
    removeAttribute(name);
  }

  public default void beginItem(String name) throws QbException3 {
    removeAttribute(name);
  }

  public default void clearInput(String name) throws QbException3 {
    removeAttribute(name);
  }

  public default void resetItem(String name) throws QbException3 {
    removeAttribute(name);
  }

  public default void selectResponse(String name) throws QbException3 {
    removeAttribute(name);
  }

  public default void set(String name) throws QbException3 {
    removeAttribute(name);
  }

  public default void setCurrent(String name) throws QbException3 {
    removeAttribute(name);
  }

  public default void setCurrentRow(String name) throws QbException3 {
    removeAttribute(name);
  }

  public default void setOutput(String name) throws QbException3 {
    removeAttribute(name);
  }

  public default void setResponse(String name) throws QbException3 {
    removeAttribute(name);
  }

  public default void setRow(String name) throws QbException3 {
    removeAttribute(name);
  }

  public default void startItem(String name) throws QbException3 {
    removeAttribute(name);
  }

  public default void startRecord(String name) throws QbException3 {
    removeAttribute(name);
  }

  public default void reset() throws QbException3 {
    removeAttribute("*");
  }

  // ---------------------------------------------------------------- push names

  public default void pushItem() throws QbException3 {
    push();
  }

  /** Sends the output item under a title (and a description), as {@link #pushItem(String, String)}. */
  public default void putValue(String title, String description) throws QbException3 {
    pushItem(title, description);
  }

  public default void nextRow() throws QbException3 {
    push();
  }

  public default void flush() throws QbException3 {
    push();
  }

  public default void pushOutput() throws QbException3 {
    push();
  }

  public default void commitRow() throws QbException3 {
    push();
  }

  public default void emitRow() throws QbException3 {
    push();
  }

  public default void endRow() throws QbException3 {
    push();
  }

  public default void writeRow() throws QbException3 {
    push();
  }

  public default void flushRow() throws QbException3 {
    push();
  }

  public default void pushRow() throws QbException3 {
    push();
  }

  public default void finish() throws QbException3 {
    push();
  }

  public default void advanceRow() throws QbException3 {
    push();
  }

  public default void send() throws QbException3 {
    push();
  }

  public default void sendResponse() throws QbException3 {
    push();
  }

  public default void pushResult() throws QbException3 {
    push();
  }

  public default void submitItem() throws QbException3 {
    push();
  }

  public default void fireItem() throws QbException3 {
    push();
  }

  public default void nextPage() throws QbException3 {
    push();
  }

  public default void logMessage(String title, String description) throws QbException3 {
    pushItem(title, description);
  }

  public default void addTrace(String title, String description) throws QbException3 {
    pushItem(title, description);
  }

  public default void addRecord(String title, String description) throws QbException3 {
    pushItem(title, description);
  }

  // ---------------------------------------------------------------- call names

  public default void callWith(String operation, ParamMap input, SchemaOperation callback, ParamMap output) throws QbException3 {
    call(operation, input, callback, output);
  }

  public default void execute(String operation, ParamMap input) throws QbException3 {
    call(operation, input);
  }

  /** Runs an operation as a part of this one: each item it pushes is pushed by this operation. */
  public default void execute(Searchable operation, ParamMap input) throws QbException3 {
    final RequestContext3 self = this;
    call(operation, input, new SchemaOperation() {
      @Override
      public void accept(ParamMap item) throws QbException3 {
        PathJoiner.copyValues(item, self.getInput(), true);
        self.push();
      }
    });
  }

  public default ParamMap[] callReturns(Searchable operation, ParamMap input) throws QbException3 {
    return callForResults(operation, input);
  }

  public default ParamMap[] callReturns(String operation, ParamMap input) throws QbException3 {
    return callForResults(operation, input);
  }
}
