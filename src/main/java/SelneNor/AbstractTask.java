package SelneNor;

/**
 * A task run in steps: it checks it is ready, works out its value when it has none yet (from the
 * request it creates), and completes. Subclasses say when they are ready and how their request and
 * text are made.
 */
abstract class AbstractTask {
  /** The item the task works in. */
  protected DataItem context;
  /** The value worked out. */
  protected Object value;
  private boolean completed = false;

  /** Runs the task and returns its value. */
  public Object run() throws Exception {
    completed = false;
    execute();
    return value;
  }

  protected abstract void execute() throws Exception;

  protected abstract boolean isReady();

  protected abstract Query createTask() throws Exception;

  protected abstract String renderWith(CloneableList<ColumnAlias> columns, QueryParam[] parms) throws Exception;

  protected abstract String render(CloneableList<ColumnAlias> columns) throws Exception;

  /** Fails when the task is not ready to run. */
  protected void prepare() throws Exception {
    if (!isReady())
      throw new QbException3("task", "The task cannot run: its context is not set.");
  }

  protected boolean shouldPopulate() {
    return value == null;
  }

  /** The value of the task: the request it creates. */
  protected Object populate() throws Exception {
    return createTask();
  }

  protected void complete() {
    completed = true;
  }

  public boolean isCompleted() {
    return completed;
  }
}
