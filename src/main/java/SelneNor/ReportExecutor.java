/*
 * Adapts a RequestContext engine to the RequestContext3 interface used by operations such as
 * searches. getValue reads from the engine's response context. setAttribute and push build rows in
 * the input context and hand them to the item visitor. The call overloads check their arguments,
 * wrap an optional SchemaOperation as the visitor, and forward to the engine's execute; invoke
 * forwards to executeAsync. callForResults builds a NestedCall named after the engine's current
 * operation and splits its results between this executor's output item and the returned array.
 */
package SelneNor;

import java.util.Vector;

public class ReportExecutor implements RequestContext3 {
	/**
	 * Receives each row on push; when null, push fails.
	 */
	private ItemVisitor		itemVisitor	= null;
	private RequestContext	item		= null;
	/**
	 * Holds the values that getValue reads; it is never made writable here.
	 */
	private HtcResult			response	= null;
	private HtcResult			output		= null;
	/**
	 * Writable holder of the row being built; push clears it after every hand-off.
	 */
	private HtcResult			input		= null;
	/**
	 * Shared by every call overload that rejects a missing operation.
	 */
	private final static String MISSING_OPERATION_MESSAGE = "The operation must be specified.";
	
	/**
	 * Creates a new <code>ReportExecutor</code> that executes <code>engine</code>
	 * @param engine
	 */
	public ReportExecutor(RequestContext engine) {
		
		// Each context is wrapped only when the engine supplies it, so a missing one leaves the
		// matching field null.
		this.item = engine;
		DataItem inContext = engine.getInputContext();
		if (inContext != null) {
			input = new HtcResult(inContext);
			// Input and output are made writable, so they can be passed back as output or error
			// items to the call overloads, which reject read-only items.
			input.setWritable(true);
		}
			
		DataItem resContext = engine.getResponseContext();
		if (resContext != null) {
			response = new HtcResult(resContext);
		}
			
		DataItem outContext = engine.getOutputContext();
		if (outContext != null) {
			output = new HtcResult(outContext);
			output.setWritable(true);
		}
		
		itemVisitor = engine.getItemVisitor();
	}    
    
    /**
	 * Generates and returns a new <code>ReportExecutor</code> object initialized
	 * with the specified items and engine.
	 */
    public ReportExecutor (RequestContext engine, HtcResult resIt, HtcResult inIt, HtcResult outIt, ItemVisitor visitor) {

    	// The given wrappers are used as they are, and inIt and outIt are marked writable here.
    	// Both must therefore be non-null.
    	this.item = engine;
		this.input = inIt;
		this.input.setWritable(true);
		this.response = resIt;
		this.output = outIt;
		this.output.setWritable(true);
		this.itemVisitor = visitor;
	}

    //---------------------------------------------------------------
	// input
    //---------------------------------------------------------------
	public void setParam(String name, String value) throws QbException3 {
		// Same effect as setAttribute: the value goes into the input row.
		input.setValue(name, value);
	}
	
	
	//---------------------------------------------------------------
	// main operations
    //---------------------------------------------------------------
	
	@Override
	public void call(String operation) throws QbException3 {
		if (operation == null)
			throw new QbException3("rsb:call", MISSING_OPERATION_MESSAGE);
		
		// Runs the named operation with no input, visitor, output or error context.
		item.execute(operation, (DataItem) null, (ItemVisitor) null, (DataItem) null, (DataItem) null);
	}
	

	@Override
	public void call(Searchable operation) throws QbException3 {
		if (operation == null)
			throw new QbException3("rsb:call", MISSING_OPERATION_MESSAGE);
		
		item.execute(operation, null, null, null, null);
	}
	
	@Override
	public void invoke(String operation) throws QbException3 {
		// Goes through the five-argument invoke, so the operation runs through executeAsync, not
		// execute.
		invoke(operation, null, null, null, null);
	}

	@Override
	public void call(Searchable operation, ParamMap inputItem) throws QbException3 {
		// Each two-argument form passes one of name or object as null to the shared three-argument
		// form.
		call(null, operation, inputItem);
	}
	
	@Override
	public void call(String operation, ParamMap inputItem) throws QbException3 {
		call(operation, (Searchable)null, inputItem);
	}
	
	/**
	 * The name is used when both are given. A null input becomes a fresh item, and only HtcResult
	 * items are accepted, because the engine takes their underlying DataItem.
	 */
	public void call(String operation, Searchable operationObj, ParamMap inputItem) throws QbException3 {
		DataItem input = null;
		if (operation == null && operationObj == null)
			throw new QbException3("rsb:call", MISSING_OPERATION_MESSAGE);
		
		if (inputItem == null)
			inputItem = new HtcResult(new DataItem());
		
		if (inputItem instanceof HtcResult) {
			HtcResult in = (HtcResult)inputItem;
			
			if (operation != null)
				item.execute(operation, in.getContext(), (ItemVisitor) null, (DataItem) null, (DataItem) null);
			else
				item.execute(operationObj, in.getContext(), null, null, null);
		} else {
			throw new QbException3("rsb:call", "The input item used with the call is not a valid RSSBus item.");
		}
	}
	
	@Override
	public void invoke(String operation, ParamMap inputItem) throws QbException3 {
		invoke(operation, inputItem, null, null, null);
	}

	@Override
	public void call(String operation, ParamMap inputItem, SchemaOperation op) throws QbException3 {
		call(operation,null,inputItem,op);
	}
	
	@Override
	public void call(Searchable operation, ParamMap inputItem, SchemaOperation op) throws QbException3{
		call(null,operation,inputItem, op);
	}

	
	public void call(String operation, Searchable operationObj, ParamMap inputItem, SchemaOperation op) throws QbException3 {
		DataItem input = null;
		if (operation == null && operationObj == null)
			throw new QbException3("rsb:call", MISSING_OPERATION_MESSAGE);
		
		if (inputItem == null)
			inputItem = new HtcResult(new DataItem());
		
		if (inputItem instanceof HtcResult) {
			HtcResult in = (HtcResult)inputItem;
			
			// Rows the operation pushes reach op through this wrapper rather than through this
			// executor's own itemVisitor.
			ItemVisitor occback = new RequestHandlerWrapper(op);

			if (operation != null)
				item.execute(operation, in.getContext(), occback, null, null);
			else
				item.execute(operationObj, in.getContext(), occback, null,null);
		} else {
			throw new QbException3("rsb:call", "The input item used with the call is not a valid RSSBus item.");
		}
	}

	@Override
	public void invoke (String operation, ParamMap inputItem, SchemaOperation op) throws QbException3 {
		invoke(operation, inputItem, op, null, null);
	}
	
	@Override
	public void call(String operation, ParamMap inputItem, SchemaOperation op, ParamMap output) throws QbException3 {
		call(operation,null,inputItem,op, output);
	}
	
	
	@Override
	public void call(Searchable operation, ParamMap inputItem, SchemaOperation op, ParamMap output) throws QbException3 {
		call(null, operation, inputItem,op, output);
	}
	
	public void call(String operation, Searchable operationObj, ParamMap inputItem, SchemaOperation op, ParamMap output) throws QbException3 {
		DataItem input = null;
		DataItem outputContext = null;
		
		if (operation == null && operationObj == null)
			throw new QbException3("rsb:call", MISSING_OPERATION_MESSAGE);
		
		if (inputItem == null)
			inputItem = new HtcResult(new DataItem());
		
		// Without an output item, results land in a fresh writable item that the caller never
		// sees.
		if (output == null) {
			output = new HtcResult(new DataItem());
			((HtcResult)output).setWritable(true);
		}
			
		if (inputItem instanceof HtcResult) {
			HtcResult in = (HtcResult)inputItem;
			
			if (output instanceof HtcResult) {
				HtcResult out = (HtcResult)output;
				
				// Only writable items may receive output. Items made by newItem, or this
				// executor's input and output, pass this check.
				if (!out.isWritable())
					throw new QbException3("rsb:call", "Input item cannot be used as an output item for another operation.");
				
				ItemVisitor occback = new RequestHandlerWrapper(op);
				
				if (operation != null)
					item.execute(operation, in.getContext(), occback, out.getContext(), null);
				else
					item.execute(operationObj, in.getContext(), occback, out.getContext(), null);
			} else {
				throw new QbException3("rsb:call", "The input item used with the call is not a valid RSSBus item.");
			}
		} else {
			throw new QbException3("rsb:call", "The input item used with the call is not a valid RSSBus item.");
		}
	}

	@Override
	public void invoke (String operation, ParamMap inputItem, SchemaOperation op, ParamMap output) throws QbException3 {
		invoke(operation, inputItem, op, output, null);
	}
	
	@Override
	public void call(String operation, ParamMap inputItem, SchemaOperation op, ParamMap output, ParamMap error) throws QbException3 {
		call(operation,null,inputItem,op, output, error);
	}
	
	public void call(Searchable operation, ParamMap inputItem, SchemaOperation op, ParamMap output, ParamMap error) throws QbException3 {
		call(null,operation, inputItem,op, output, error);
	}
	
	public void call(String operation, Searchable operationObj, ParamMap inputItem, SchemaOperation op, ParamMap output, ParamMap error) throws QbException3 {
		DataItem input = null;
		DataItem outputContext = null;
		DataItem errorContext = null;
		if (operation == null && operationObj == null)
			throw new QbException3("rsb:call", MISSING_OPERATION_MESSAGE);
		
		if (inputItem == null)
			inputItem = new HtcResult(new DataItem());
		
		if (output == null) {
			output = new HtcResult(new DataItem());
			((HtcResult)output).setWritable(true);
		}
		
		// The error item follows the same rules as the output item: it is created when absent and
		// must be writable.
		if (error == null) {
			error = new HtcResult(new DataItem());
			((HtcResult)error).setWritable(true);
		}
			
		if (inputItem instanceof HtcResult) {
			HtcResult in = (HtcResult)inputItem;
			
			if (output instanceof HtcResult) {
				HtcResult out = (HtcResult)output;
				
				if (error instanceof HtcResult) {
					HtcResult err = (HtcResult)error;
					
					if (!out.isWritable())
						throw new QbException3("rsb:call", "Input item cannot be used as an output item for another operation.");

					if (!err.isWritable())
						throw new QbException3("rsb:call", "Input item cannot be used as an output item for another operation.");

					ItemVisitor occback = new RequestHandlerWrapper(op);
					
					if (operation != null)
						item.execute(operation, in.getContext(), occback, out.getContext(), err.getContext());
					else
						item.execute(operationObj, in.getContext(), occback, out.getContext(), err.getContext());
				} else {
					throw new QbException3("rsb:call", "The input item used with the call is not a valid RSSBus item.");
				}
			} else {
				throw new QbException3("rsb:call", "The input item used with the call is not a valid RSSBus item.");
			}
		} else {
			throw new QbException3("rsb:call", "The input item used with the call is not a valid RSSBus item.");
		}
	}
	
	@Override
	public void invoke(String operation, ParamMap inputItem, SchemaOperation op, ParamMap output, ParamMap error) throws QbException3 {
		// Unlike call, null items stay null contexts instead of being replaced. The casts assume
		// any given item is an HtcResult. op goes to the engine unwrapped.
		if (operation == null)
			throw new QbException3("rsb:callasync", MISSING_OPERATION_MESSAGE);

		DataItem input = null;
		DataItem outputContext = null;
		DataItem errorContext = null;

		
		if (inputItem != null)
			input = ((HtcResult)inputItem).getContext();	

		if (output != null)
			outputContext = ((HtcResult)output).getContext();	
		
		if (error != null)
			errorContext = ((HtcResult)error).getContext();	

		if (output != null && !((HtcResult)output).isWritable())
			throw new QbException3("rsb:call", "Input item cannot be used as an output item for another operation.");
			
		if (error != null && !((HtcResult)error).isWritable())
				throw new QbException3("rsb:call", "Input item cannot be used as an output item for another operation.");
		
		item.executeAsync(operation, input, op, outputContext, errorContext);
	}	

	//---------------------------------------------------------------
	// public context values
//---------------------------------------------------------------
	@Override
	public void removeAttribute(String key) throws QbException3 {
		// CcChargeSearch calls this with null between rows, and push calls it with "*".
		input.removeValue(key);
	}

	@Override
	public ParamMap newItem() {
		// A fresh writable item, fit to serve as the output or error argument of a call.
		DataItem con = new DataItem();
		HtcResult item = new HtcResult(con);
		item.setWritable(true);
		return item;
		
	}
	
	public ParamMap collectItems (ParamMap[] subItems) throws QbException3 {
		DataItem con = new DataItem();
		HtcResult item;
		Vector resultItems;
		
		if (subItems != null) {
			resultItems = new Vector();
			
			for (int i=0; i < subItems.length; i++) {
				if (subItems[i] != null)
					resultItems.add(subItems[i]);
			}
		}
			
		// The result is built on a new DataItem and is writable, like newItem.
		item = new HtcResult(con);
		item.setWritable(true);
		return item;
	}
	
	/**
	 * @return the engine this executor runs on
	 */
	public RequestContext getEngine() {
		// Same engine as getItem.
		return item;
	}

	/**
	 * @return the engine this executor runs on
	 */
	public RequestContext getItem() {
		return item;
	}

	/**
	 * Resolves a path relative to the engine's root.
	 */
	@Override
	public String resolvePath(String path) throws QbException3 {
		// Resolution is delegated to PathJoiner with the engine as base.
		return PathJoiner.join(item, path);
	}

	@Override
	public ParamMap[] callForResults(String operation, ParamMap inputItem) throws QbException3 {

		//we'll grab the name of the peeked parent operation
		String parentName = (String)item.operationStack.peek();
		// peek leaves the parent name on the engine's operation stack. The nested call only
		// records it.
		NestedCall call = new NestedCall(this.item, parentName, operation);
		return this.runCall(call, inputItem, null);

	}


	@Override
	public ParamMap[] callForResults(String operation, ParamMap inputItem, ParamMap output) throws QbException3 {
		//we'll grab the name of the peeked parent operation

		String parentName = (String)item.operationStack.peek();
		NestedCall call = new NestedCall(this.item, parentName, operation);
		return this.runCall(call, inputItem, output);
	}
	
	//---------------------------------------------------------------
	// public context values
	//---------------------------------------------------------------

	@Override
	public String getValue(String key) throws QbException3 {
		// Reads the response context, not the input. A value stored with setAttribute is therefore
		// not returned here.
		return response.getValue(key);
	}

	
	@Override
	public String getValue(String key, int index) throws QbException3 {
		// Index form for keys holding several values; getValueCount gives how many there are.
		return response.getValue(key, index);
	}
	
	@Override
	public int getValueCount(String key) throws QbException3 {
		return response.getValueCount(key);
	}
	
	@Override
	public ParamMap getResponse() {
		return response;
	}

	@Override
	public ParamMap getOutput() {
		return output;
	}
	
	@Override
	public ParamMap getInput() {
		return input;
	}

	//---------------------------------------------------------------
	// data push
	//---------------------------------------------------------------
	@Override
	public String evaluate(String expression) throws QbException3 {
		// A null expression returns null without reaching the engine.
		if(expression == null)
			return null;
		
		return PathJoiner.evaluate(item, expression);
	}
	

	@Override
	public void push() throws QbException3 {
		if (itemVisitor == null)
			throw new QbException3("rsb:push", "Callback can't be null.");
		
		try {
			DataItem con = input.getContext();
			// With cloneOnPush set, the visitor receives a copy. It is then unaffected by the
			// clearing of the input in the finally block.
			if (item.settings.cloneOnPush)				
				con = DataItem.copy(con,true);
			
			itemVisitor.visit(item, con);
		}
		finally {
			// Runs even when the visitor throws, so the next row always starts from an empty
			// input.
			removeAttribute("*");
		}
	}
	
	@Override
	public void pushItem(String title, String desc) throws QbException3 {
		
		// Both values are cleared again by push once the row is handed over.
		input.setValue("rss:title", title);
		input.setValue("rss:description", desc);
		push();
	}

	@Override
	public void setAttribute(String name, String value) throws QbException3 {
		input.setValue(name, value);
	}
	

	@Override
	public void setAttribute(String name, String value, int index) throws QbException3{
		// Inserts at index instead of replacing, for multi-valued attributes.
		input.insertValue(name, value, index);
	}
	
	
	@Override
	public Object getObject(String name) {
		
		return item.getObject(name);
	}
	

	@Override
	public Object lookupObject(String name) throws QbException3 {
		return item.lookupObject(name);
	}

	
	@Override
	public void setObject(String name, Object value) throws QbException3 {
		this.item.setObject(name, value);
	}

	/**
	 * Sets a variable of the run: readable in the scripts, and by the operations as an object
	 * (getObject).
	 */
	public void setVariable(String name, Object value) throws QbException3 {
		// Stored both ways, so scripts and getObject see the same value.
		this.item.setVariable(name, value);
		this.item.setObject(name, value);
	}

	@Override
	public String getResponseXml() {
		// The XML is only available when the engine buffers its response in memory; any other
		// stream yields null.
		java.io.OutputStream out = item.getResponseStream();
		if (!(out instanceof java.io.ByteArrayOutputStream))
			return null;
		try {
			// Decoded as UTF-8. If that encoding is unsupported, toString uses the platform
			// default charset.
			return ((java.io.ByteArrayOutputStream) out).toString("UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			return out.toString();
		}
	}

	/** Runs a script file (a table's or procedure's script) in this context. */
	public void runFile(String path) throws QbException3 {
		this.item.runFile(path);
	}
	

	@Override
	public ParamMap[] callForResults(Searchable operation, ParamMap inputItem) throws QbException3 {
		//we'll grab the name of the peeked parent operation

		String parentName = (String)item.operationStack.peek();
		// Same as the string form, but the nested call is built from an operation object.
		NestedCall call = new NestedCall(this.item, parentName, operation);
		return this.runCall(call, inputItem, null);

	}

	
	@Override
	public ParamMap[] callForResults(Searchable operation, ParamMap inputItem, ParamMap output) throws QbException3 {
		//we'll grab the name of the peeked parent operation

		String parentName = (String)item.operationStack.peek();
		NestedCall call = new NestedCall(this.item, parentName, operation);
		return this.runCall(call, inputItem, output);
		
	}
	
	/**
	 * performs a call as constructed by the "dynamic" operation callers. On exit, the first
	 * result item is placed in this executor's output item (if no output was specified),
	 * or outParam will contain the result item from this call.
	 * @param call the call to run
	 * @param inParam the input parameters of the call
	 * @param outParam the caller-created context to hold the main result item for this call
	 * @return the remaining result items
	 * @throws QbException3
	 */
	private ParamMap[] runCall(NestedCall call, ParamMap inParam, ParamMap outParam) throws QbException3{
		// Returned as is when the call yields no results.
		ParamMap[] resultItems = new ParamMap[0];
		
		// The mode is reset on every run, so a NestedCall reused from an earlier run behaves the
		// same.
		call.mode = NestedCall.DEFAULT_MODE;
		
		try {
			
			
				//if inParam is non-null, set the call's context.
			if(inParam != null) {
				// The input context is pushed onto the engine for the duration of the call. The
				// finally block pops it only in this case, keeping the engine's context stack
				// balanced even when the call throws.
				call.hasInput = true;
				item.pushContext(((HtcResult)inParam).getContext());
			} else {
				//if a null inParam exists, then mark the call as having no input
				call.hasInput = false;
			}
		
			/* with no output item the call runs on its own; otherwise it writes into the given output item.
			 */ 
			
			if(outParam == null){
				// Without an outParam the call runs on its own; otherwise its results are written
				// into outParam's context.
				call.run(item);
			} else {
				call.runInto(item, ((HtcResult)outParam).getContext());
			}
			
			Vector res = call.getResults();
			if (res != null && res.size() > 0) {
				//if we did NOT specify a result item on invocation, the first subelement will contain the result (de-packaged)
				if(outParam == null) {
					// Only when no outParam was given is the first result copied into this
					// executor's output item.
					output.assign(new HtcResult((DataItem)res.get(0)));
				}
				 
				// The first result is always left out of the array. For example, 3 results give an
				// array of 2, holding results 1 and 2.
				resultItems = new ParamMap[res.size() - 1];
				for (int i=1;i<res.size();i++)
					resultItems[i-1] = new HtcResult((DataItem)res.elementAt(i));
			}
		} finally {
			if (inParam != null)
				item.popContext();
		}
		
		return resultItems;
	}

	/**
	 * Creates a new call object from a Searchable.
	 */
	@Override
	public CallHandle createCall(Searchable mergeOp, ParamMap mergeSrc) throws QbException3 {
		// The deferred call keeps this executor, the operation and its source item for later
		// execution.
		return new DeferredCall(this, mergeOp, mergeSrc);
	}

	/**
	 * Creates a new call object from a String.
	 */
	@Override
	public CallHandle createCall(String mergeOp, ParamMap mergeSrc) throws QbException3{
		// String-named counterpart of the Searchable form above.
		return new DeferredCall(this, mergeOp, mergeSrc);
	}
}
