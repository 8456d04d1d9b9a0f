package SelneNor;

import java.util.ArrayList;
import java.util.List;

/**
 * A &lt;sync&gt; block of a change log: the changes it holds, in order, and the one being read.
 */
public class SyncBlock {
  public TableChange change;
  private final List<TableChange> changes = new ArrayList<TableChange>();

  /** Starts a new change of the block. */
  public TableChange createChange() {
    TableChange created = new TableChange();
    changes.add(created);
    return created;
  }

  public TableChange[] getChanges() {
    return changes.toArray(new TableChange[changes.size()]);
  }
}
