/*
 * Runs an operation on a background daemon thread and hands its output to a reader as a bounded
 * queue. The copied RequestContext has the iterator as its visitor, so each produced item passes
 * through visit, then take for the row window, then enqueue, which drops or blocks when the queue
 * is full. Items are consumed by hasMore, next, peek or bindResult, which start the worker on
 * first use through ensureStarted. The queue, state and settings are shared between the two
 * threads under lock, using 20 ms wait polls. A failed run is queued as an exception and rethrown
 * to the reader in order, and an idle reader past the timeout fails both sides.
 */
package SelneNor;

import java.util.Hashtable;
import java.util.LinkedList;

public class OperationIterator
  implements ItemVisitor
{
  private static final int DEFAULT_QUEUE_SIZE = 5000;
  private static final int DEFAULT_TIMEOUT_MS = 120000;
  private static final int STOP_WAIT_MS = 2000;
  /**
   * State values, used as literals below, are 0 new, 1 running, 2 abort requested and 3 finished.
   * Only the worker's finally block or a forced abort sets 3.
   */
  private static final int STATE_NEW = 0;
  private static final int STATE_RUNNING = 1;
  private static final int CALL_STRING = 0;
  private static final int CALL_OPERATION = 1;
  private static final int CALL_FILE = 2;
  private static final int STATE_FINISHED = 3;
  /**
   * Overflow policy 0 drops an item when the queue is full, and policy 1 makes the producer wait
   * for room.
   */
  private static final int POLICY_DROP = 0;
  private static final int POLICY_BLOCK = 1;
  private static final int STATE_FAILED = 2;
  public static final int NO_WAIT = -1;
  public static final int DEFAULT_OVERFLOW_POLICY = 0;
  /**
   * Holds DataItems and queued QbException3 failures in arrival order, and failures bypass the
   * size limit.
   */
  private LinkedList pending = new LinkedList();
  private Thread worker = null;
  private final Object lock = new Object();
  private int state = 0;
  private QbException3 error = null;
  /**
   * Time of the last read or of the start, where 0 disables the timeout check.
   */
  private long lastAccessTime = 0L;
  private RequestContext call = null;
  private String operationName = null;
  private Searchable operation = null;
  private FileOperation fileOperation = null;
  private ParamMap input = null;
  private int callType = 0;
  
  private int queueSize = 5000;
  private int overflowPolicy = 0;
  private int timeoutMs = 120000;
  private ItemVisitor listener = null;
  private int firstRow = 1;
  private int rowLimit = -1;
  /**
   * Counts every visited item, including those skipped before firstRow.
   */
  private int itemCount = 0;
  
  private OperationIterator(ReportExecutor parent, String name, ParamMap input)
    throws QbException3
  {
    this.call = copyCall(parent.getEngine(), this);
    this.callType = 0;
    this.operationName = name;
    this.input = input;
  }
  
  private OperationIterator(ReportExecutor parent, Searchable operation, ParamMap input)
    throws QbException3
  {
    this.call = copyCall(parent.getEngine(), this);
    this.callType = 1;
    this.operation = operation;
    this.input = input;
  }
  
  private OperationIterator(ReportExecutor parent, FileOperation operation, ParamMap input)
    throws QbException3
  {
    this.call = copyCall(parent.getEngine(), this);
    this.callType = 2;
    this.fileOperation = operation;
    this.input = input;
  }
  
  private void applyProperties(Hashtable properties)
    throws QbException3
  {
    if (properties != null) {
      TagRegistry.register(this.call, properties);
    }
  }
  
  private void setListener(ItemVisitor listener)
  {
    this.listener = listener;
  }
  
  public int getQueueSize()
  {
    synchronized (this.lock) {
      return this.queueSize;
    }
  }
  
  /**
   * Values of 0 or less are rejected. The signal wakes a producer blocked on a full queue so that
   * a larger size takes effect at once.
   */
  public void setQueueSize(int value)
    throws QbException3
  {
    if (value <= 0) {
      throw new QbException3("rsb:iterator", "Invalid queue size.");
    }
    if (this.queueSize != value) {
      synchronized (this.lock) {
        this.queueSize = value;
        ThreadUtil.signal(this.lock);
      }
    }
  }
  
  public int getOverflowPolicy()
  {
    synchronized (this.lock) {
      return this.overflowPolicy;
    }
  }
  
  public void setOverflowPolicy(int value)
    throws QbException3
  {
    if ((value == 0) || (value == 1))
    {
      if (this.overflowPolicy != value) {
        synchronized (this.lock) {
          this.overflowPolicy = value;
          ThreadUtil.signal(this.lock);
        }
      }
    } else
      throw new QbException3("rsb:iterator", "Unknown overflow policy.");
  }
  
  public int getTimeoutSeconds()
  {
    synchronized (this.lock) {
      return this.timeoutMs / 1000;
    }
  }
  
  /**
   * Stores seconds as milliseconds, so 30 becomes 30000, and 0 or a negative value turns the
   * timeout check off.
   */
  public void setTimeoutSeconds(int value)
  {
    if (this.timeoutMs != value) {
      synchronized (this.lock) {
        this.timeoutMs = (value * 1000);
      }
    }
  }
  
  public boolean isFinished()
  {
    return (this.state == 3) && (this.pending.size() <= 0);
  }
  
  public ParamMap describe() throws QbException3 {
    DataItem item = this.call.createItem();
    item.set("state", "" + this.state);
    item.set("isrunning", this.state == 1 ? "True" : "False");
    
    item.set("isfinished", isFinished() ? "True" : "False");
    item.set("timeout", "" + this.timeoutMs);
    item.set("overflowpolicy", "" + this.overflowPolicy);
    item.set("sizeofqueue", "" + this.queueSize);
    item.set("lastreadtime", "" + this.lastAccessTime);
    item.set("countofqueue", "" + this.pending.size());
    
    if (this.callType == 0) {
      item.set("operation", this.operationName);
    } else if (this.callType == 1) {
      item.set("operation", this.operation.toString());
    } else if (this.callType == 2) {
      item.set("operation", "RSBFileExec");
    } else {
      item.set("operation", "Unknown type: " + this.callType);
    }
    

    return new HtcResult(item);
  }
  

  /**
   * A waitMs of 0 only starts the worker, a positive value waits up to that many milliseconds, and
   * a negative one waits until an item arrives or the run finishes. A queued failure also counts
   * as more, and next then throws it.
   */
  public boolean hasMore(int waitMs)
    throws QbException3
  {
    checkTimeout();
    ensureStarted(waitMs);
    return this.pending.size() > 0;
  }
  

  public ParamMap next()
    throws QbException3
  {
    HtcResult result = new HtcResult(takeItem());
    result.setClosed(true);
    return result;
  }
  

  public ParamMap peek()
    throws QbException3
  {
    HtcResult result = new HtcResult(dequeue(false));
    result.setClosed(true);
    return result;
  }
  

  public void bindResult(RequestContext3 rsbContext)
    throws QbException3
  {
    if (rsbContext == null) {
      throw new QbException3("rsb:iterator", "The rsbContext must be set.");
    }
    
    ensureStarted(-1);
    
    ((ReportExecutor)rsbContext).getEngine().setOutput(takeItem());
  }
  

  /**
   * Acts only on a running iterator: it records the error and sets state 2, which the producer
   * sees in visit. On the worker thread itself it returns at once, because the worker is what sets
   * the finished state. Otherwise it polls for up to 2 seconds, then interrupts the worker, clears
   * it and forces state 3.
   */
  public void abort(QbException3 e)
  {
    if (this.state != 1) {
      return;
    }
    setError(e);
    setState(2);
    
    if (Thread.currentThread() == this.worker) {
      return;
    }
    synchronized (this.lock) {
      long start = System.currentTimeMillis();
      while (this.state != 3) {
        ThreadUtil.waitFor(this.lock, 20);
        if (System.currentTimeMillis() - start > 2000L)
        {
          this.worker.interrupt();
          this.worker = null;
          setState(3);
          break;
        }
      }
    }
  }
  
  @Override
  public void visit(RequestContext caller, DataItem item) throws QbException3
  {
    // The listener sees every item, even those that take skips or the queue drops.
    if (this.listener != null) {
      this.listener.visit(caller, item);
    }
    take(item);
    // Once an abort is recorded, each visit throws the error back to the code producing items.
    if (this.state == 2) {
      if (this.error == null) {
        this.error = new AbortSignal(null);
      }
      throw this.error;
    }
  }
  
  /**
   * Queues an item of the run for the reader, unless it comes before the first row; once the
   * row limit is reached the run is stopped.
   */
  private void take(DataItem item) {
    int number = ++this.itemCount;
    if (number < this.firstRow)
      return;
    enqueue(item);
    // With firstRow 3 and rowLimit 2, items 3 and 4 are queued, and at item 4, 4-3+1 reaches 2 and
    // the run is aborted. A limit of 0 still lets one item through.
    if (this.rowLimit >= 0 && number - this.firstRow + 1 >= this.rowLimit) {
      setError(new AbortSignal(null));
      setState(2);
    }
  }

  /** The first item (from 1) of the run the iterator hands on; those before it are skipped. */
  public void setFirstRow(int firstRow) {
    this.firstRow = firstRow < 1 ? 1 : firstRow;
  }

  /** The most items the iterator hands on, -1 for all. */
  public void setRowLimit(int rowLimit) {
    // Any negative value, not only -1, means no limit.
    this.rowLimit = rowLimit;
  }

  private void updateLastAccess() {
    synchronized (this.lock) {
      this.lastAccessTime = (this.timeoutMs > 0 ? System.currentTimeMillis() : 0L);
    }
  }
  
  private void checkTimeout() throws QbException3 {
    // With the default of 120000 ms, more than two minutes since the last read or start throws a
    // timeout.
    if ((this.lastAccessTime > 0L) && (this.timeoutMs > 0) && (System.currentTimeMillis() - this.lastAccessTime > this.timeoutMs))
    {

      throw new QbException3("rsb:iterator", "Timeout.");
    }
  }
  
  private DataItem takeItem() throws QbException3 {
    return dequeue(true);
  }
  
  /**
   * A dequeue of true removes the head, and false only peeks. With an empty queue it first waits
   * without a deadline, and if the run finished with nothing queued it throws. A queued exception
   * is rethrown here, so a failure reaches the reader after the items queued before it.
   */
  private DataItem dequeue(boolean dequeue) throws QbException3 {
    checkTimeout();
    ensureStarted(-1);
    Object item = null;
    synchronized (this.lock) {
      if (this.pending.size() <= 0) {
        throw new QbException3("rsb:iterator", "No available item.");
      }
      item = dequeue ? this.pending.poll() : this.pending.peek();
      updateLastAccess();
      ThreadUtil.signal(this.lock);
    }
    if (item == null) {
      throw new QbException3("rsb:iterator", "Null item.  Should not happen.");
    }
    if ((item instanceof QbException3)) {
      throw ((QbException3)item);
    }
    return (DataItem)item;
  }
  
  private void enqueue(Object item) {
    try {
      checkTimeout();
      synchronized (this.lock) {
        // Exceptions are always accepted, even past the limit, so a failure is never dropped,
        // while under policy 0 a plain item is simply lost.
        if ((this.pending.size() < this.queueSize) || ((item instanceof QbException3)))
        {
          this.pending.add(item);
          ThreadUtil.signal(this.lock);
        } else
          // queue is full: drop the item or wait until the reader makes room
          switch (this.overflowPolicy) {
          case 0: 
            break;
          case 1: 
            // Waits for room or for an abort, and after an abort the item is still added. A
            // timeout while waiting lands in the catch below.
            while ((this.pending.size() >= this.queueSize) && (this.state != 2)) {
              ThreadUtil.waitFor(this.lock, 20);
              checkTimeout();
            }
            this.pending.add(item);
            ThreadUtil.signal(this.lock);
            break;
          default: 
            throw new QbException3("rsb:iterator", "Unknown overflow policy.");
          }
      }
    } catch (QbException3 e) {
      // When this runs on the worker thread, abort only sets the error and state 2, which visit
      // then throws.
      abort(e);
    }
  }
  
  private void ensureStarted(int maxWait) throws QbException3 {
    if (this.pending.size() > 0) {
      return;
    }
    synchronized (this.lock)
    {
      if (this.worker == null) {
        this.worker = new OperationRunner();
        this.worker.setDaemon(true);
        setState(1);
        updateLastAccess();
        this.worker.start();
      }
      
      if (maxWait == 0) {
        return;
      }
      
      // A max of 0 means no deadline, and the loop ends on an item, the finished state or the
      // deadline.
      long max = maxWait > 0 ? System.currentTimeMillis() + maxWait : 0L;
      while ((this.pending.size() <= 0) && (this.state != 3) && ((max == 0L) || (max > System.currentTimeMillis()))) {
        checkTimeout();
        ThreadUtil.waitFor(this.lock, 20);
      }
    }
  }
  
  private void setError(QbException3 e) {
    synchronized (this.lock) {
      this.error = e;
    }
  }
  
  private void setState(int s) {
    synchronized (this.lock) {
      this.state = s;
      ThreadUtil.signal(this.lock);
    }
  }
  
  /**
   * Returns null for a null source. Otherwise it copies the context with the visitor, output
   * stream and mode, takes a copy of the query state and the timestamp, and carries over the
   * parent's non-null variables named in the query state's children list.
   */
  private static RequestContext copyCall(RequestContext src, ItemVisitor visitor) throws QbException3
  {
    RequestContext dst = null;
    if (src == null) {
      return null;
    }
    dst = src.copy(visitor, src.outputStream, src.mode);
    dst.queryState = QueryState.copy(src.queryState);
    dst.timestamp = src.timestamp;
    for (int i = 0; i < dst.queryState.children.size(); i++) {
      String child = (String)src.queryState.children.get(i);

      // Initialize destination variable from source variables
      if (src.variables.get(child) != null) {
        dst.variables.put(child, src.variables.get(child));
      }
    }
    
    return dst;
  }
  
  /**
   * Picks the constructor by the call's type: null or a String runs by name, a Searchable or
   * FileOperation runs that object, and anything else throws. Setting wait to true starts the
   * worker at once without blocking, and otherwise the first read starts it.
   */
  public static OperationIterator create(ReportExecutor parentCall, Object call, ParamMap input, Hashtable properties, ItemVisitor listener, boolean wait)
    throws QbException3
  {
    OperationIterator iterator = null;
    if (parentCall == null) {
      throw new QbException3("rsb:iterator", "The context must be set.  Shouldn't happen!");
    }
    
    if ((call == null) || ((call instanceof String))) {
      iterator = new OperationIterator(parentCall, (String)call, input);
    } else { if ((call instanceof Searchable)) {
        iterator = new OperationIterator(parentCall, (Searchable)call, input);
      } else
        if ((call instanceof FileOperation)) {
          iterator = new OperationIterator(parentCall, (FileOperation)call, input);
        } else
          throw new QbException3("rsb:iterator", "Unknown call type.  Shouldn't happen!");
    }
    if (properties != null) {
      iterator.applyProperties(properties);
    }
    if (listener != null) {
      iterator.setListener(listener);
    }
    if (wait) {
      iterator.ensureStarted(0);
    }
    
    return iterator;
  }
  
  /**
   * Runs the operation once, returning early if an abort came first. A QbException3 other than the
   * iterator's own abort error is queued for the reader. The finally block always sets state 3,
   * which releases readers waiting in ensureStarted and abort.
   */
  class OperationRunner extends Thread
  {
    OperationRunner() {}
    
    @Override
    public void run() { try {
        ThreadUtil.currentThread().setName("Acme op iterator caller");
        if (OperationIterator.this.state == 2) {
          return;
        }
        DataItem input = null;
        if (OperationIterator.this.input != null) {
          input = ((HtcResult)OperationIterator.this.input).getData();
        }
        if (OperationIterator.this.state == 2) {
          return;
        }
        if (OperationIterator.this.callType == 0) {
          OperationIterator.this.call.run(OperationIterator.this.operationName, input, (ItemVisitor)null, (DataItem)null, (DataItem)null);
        }
        else if (OperationIterator.this.callType == 1) {
          OperationIterator.this.call.run(OperationIterator.this.operation, input, null, null, null);
        } else {
          if (OperationIterator.this.callType != 2)
            throw new QbException3("rsb:iterator", "Unknown call type: " + OperationIterator.this.callType + ".");
          try {
            // For file operations the input is applied to the context first and released
            // afterwards, but only when there was input.
            if (input != null) {
              OperationIterator.this.call.applyInput(input);
            }
            OperationIterator.this.fileOperation.execute(OperationIterator.this.call);
          } finally {
            if (input != null) {
              OperationIterator.this.call.release();
            }
          }
        }
      } catch (QbException3 e) {
        if (!e.equals(OperationIterator.this.error)) {
          OperationIterator.this.enqueue(e);
        }
      } finally {
        OperationIterator.this.setState(3);
      }
    }
  }
}
