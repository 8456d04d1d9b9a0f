package SelneNor;

/**
 * A flag the engine raises on the current thread while it does some work (e.g. generating
 * schema files), so that code called meanwhile can tell; start and stop calls nest.
 */
public class TraceFlag {
  private final int id;
  private final String name;
  private final ThreadLocal<int[]> depth = new ThreadLocal<int[]>() {
    @Override
    protected int[] initialValue() {
      return new int[1];
    }
  };

  public TraceFlag(int id, String name) {
    this.id = id;
    this.name = name;
  }

  public int getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  /** Raises the flag on this thread. */
  public void start() {
    depth.get()[0]++;
  }

  /** Lowers the flag raised by the matching start. */
  public void stop() {
    int[] d = depth.get();
    if (d[0] > 0)
      d[0]--;
  }

  /** Whether the flag is raised on this thread. */
  public boolean isActive() {
    return depth.get()[0] > 0;
  }
}
