package SelneNor;

/**
 * A call of an operation, given by name or as an object, with its input item, kept to be run
 * later through the context that created it.
 */
public class DeferredCall implements CallHandle {

  private final RequestContext3 context;
  private final Searchable operation;
  private final String operationName;
  private final ParamMap input;

  public DeferredCall(RequestContext3 context, Searchable operation, ParamMap input) {
    this.context = context;
    this.operation = operation;
    this.operationName = null;
    this.input = input;
  }

  public DeferredCall(RequestContext3 context, String operationName, ParamMap input) {
    this.context = context;
    this.operation = null;
    this.operationName = operationName;
    this.input = input;
  }

  @Override
  public ParamMap[] run() throws QbException3 {
    if (operation != null)
      return context.callForResults(operation, input);
    return context.callForResults(operationName, input);
  }
}
