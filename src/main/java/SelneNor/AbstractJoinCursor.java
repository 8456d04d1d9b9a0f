/*
 * Runs a chain of table cursors as a nested-loop join: the cursor whose join kind is NONE drives,
 * reading its own rows one at a time and handing each to its parent, which rescans its table for
 * every incoming row, tests the join condition and passes the widened rows on to its own parent.
 * Subclasses supply table access through the abstract handle methods, while this class keeps row
 * numbering, the row limit and outer-join bookkeeping. open must run first and walks the whole
 * chain; advance then starts a pass, and fetchAll returns one batch in the shared results list. On
 * the driving cursor, rows then go through filter, group and key columns, may be held in buffers
 * until the pass ends, and leftover outer-join rows may be added at the end. When parents hold a
 * pending queue, their rows are read in chunks and the driving table is rescanned once per chunk.
 */
package SelneNor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.TreeMap;

public abstract class AbstractJoinCursor<C, T> implements BatchSource, RowSet2 {
    /**
     * Set by open from openHandle and reset to null by close; open closes any previous handle
     * first.
     */
    private T handle = null;
    private TableReference table = null;
    private JoinKind joinKind;
    private Column condition;
    private int sizeHint;
    private C source;
    /**
     * Hashes of left rows that matched at least once; the values are only EMPTY_MARKER, so the map
     * acts as a set. Created only for LEFT and FULL joins.
     */
    private HashMap<Integer, Object> leftHashes;
    /**
     * Hashes of right rows that matched; created only for RIGHT and FULL joins, and set to null
     * once the unmatched right rows are collected.
     */
    private HashMap<Integer, Object> rightHashes;
    private UnmatchedSet unmatchedRows;
    private int batchLimit;
    private int bufferSize;
    /**
     * Set when any leading column is parameterized or a group or aggregate key, which turns off
     * the batchLimit check because the buffer has to see every row before emitting.
     */
    private boolean unlimited;
    private boolean sorted;
    private boolean hasParams = false;
    private TreeMap<Key, Bucket> orderIndex;
    private List<Column> leadingColumns;
    private Column trailer;
    private List<Column> trailers = new ArrayList<Column>();
    private Column keyPicker;
    private List<Column> keyPickers = new ArrayList<Column>();
    /**
     * Number of leading columns that form the output row; columns at this index and above are
     * filters or keys. Stays -1 until open runs on a driving cursor.
     */
    private int offset = -1;
    private int columnCount;
    /**
     * Count of columns contributed by the cursors before this one in the chain, as passed to open.
     */
    private int padCount;
    private List<Row> results = new ArrayList<Row>();
    private BatchSource parent;
    /**
     * Collects filtered rows per group key until the end of the pass; exists only when bindColumns
     * finds parameterized, group or aggregate columns.
     */
    private RowBuffer buffer;
    private RowBuffer keyBuffer;
    private ColumnInfo[] columnsCache;
    /**
     * While set, fetchNextRow reads from this queue instead of the handle; fillPending loads it
     * with a chunk sized by bufferSize.
     */
    private RowQueue pendingQueue;
    private boolean prefetch = false;
    private boolean pendingEmpty = false;
    /**
     * Rows still allowed in this pass; Integer.MAX_VALUE means no limit and 0 ends the pass.
     */
    private int remaining = Integer.MAX_VALUE;
    private int initialLimit;
    private int extraLimit;
    private static Object EMPTY_MARKER = new Object();
    /**
     * Number given to the next row read from the handle; flushBuffer resets it to 0, so numbering
     * restarts at 1.
     */
    private int sequence = 0;

    /**
     * pageSize becomes initialLimit and start becomes extraLimit; advance adds the two to get the
     * row limit of a pass.
     */
    protected AbstractJoinCursor(C handle, boolean sorted, int batchLimit, int bufferSize, int pageSize, int start, TableReference table, int sizeHint, JoinKind joinKind) {
        this.source = handle;
        this.batchLimit = batchLimit;
        this.unlimited = false;
        this.sizeHint = sizeHint;
        this.table = table;
        this.joinKind = joinKind;
        this.bufferSize = bufferSize;
        this.initialLimit = pageSize;
        this.extraLimit = start;
        Assert.isTrue(this.batchLimit >= 10);
    }

    private boolean isExhausted() {
        return this.remaining == 0;
    }

    /**
     * Counts each emitted row once, at its final stage: applyFilters passes true, true so rows
     * headed for a buffer wait, emitBuffered passes false, true so rows headed for the key buffer
     * wait, and emitKeyBuffered counts every row. remaining never drops below 0.
     */
    private void consumeLimit(boolean skipIfBuffered, boolean skipIfKeyBuffered) {
        if (this.buffer != null && skipIfBuffered) {
            return;
        }
        if (this.keyBuffer != null && skipIfKeyBuffered) {
            return;
        }
        if (this.remaining > 0) {
            this.remaining--;
        }
    }

    private boolean isBatchFull() {
        return this.getResults().size() >= (this.unlimited ? Integer.MAX_VALUE : this.batchLimit);
    }

    // Pairs the left row with every fetched right row that satisfies the join condition
    private List<Row> fetchJoinRows(final Row leftRow, Row firstRow) throws Exception {
        // Only the driving cursor (NONE) may be called without a left row; its answer is just the
        // fetched row, or null at the end of input. For a join, the table or pending chunk is read
        // to its end here, so each left row meets every right row.
        Assert.isTrue(this.joinKind.equals(JoinKind.NONE) || (leftRow != null));
        if (this.joinKind.equals(JoinKind.NONE)) {
            if (firstRow == null) {
                return null;
            }
            final List<Row> singleton = new ArrayList<Row>();
            singleton.add(firstRow);
            return singleton;
        } else {
            final List<Row> bucket = new ArrayList<Row>();
            Row joint = firstRow;
            while (joint != null) {
                final Row candidate = joinRow(leftRow, joint);
                // With no bound condition every pair matches, giving a cross product.
                boolean match = this.condition == null || this.condition.evaluate(candidate).equals(BoolValue.TRUE);
                if (match) {
                    bucket.add(candidate);
                    recordMatch(leftRow, joint);
                }
                joint = this.fetchNextRow();
            }
            // recordUnmatched ignores this left row if it already matched against an earlier
            // chunk.
            if (bucket.size() == 0) {
                recordUnmatched(leftRow);
            }
            return bucket;
        }
    }

    /**
     * Left values followed by right values; a null right row gives columnCount NULLs, e.g. a left
     * row of 3 values with columnCount 2 yields 5 values, the last two NULL.
     */
    private Row joinRow(Row leftRow, Row rightRow) throws Exception {
        Row rec = leftRow.copy();
        if (rightRow == null) {
            for (int i = 0; i < this.columnCount; i++) {
                rec.append(ValueConstants.NULL_VALUE);
            }
        } else {
            for (Value v : rightRow) {
                rec.append(v);
            }
        }
        return rec;
    }

    /**
     * Restarts reading before a new scan: with a pending queue only the queue is repositioned for
     * src, otherwise the handle is flushed and row numbering starts over.
     */
    private void flushBuffer(Row src) throws Exception {
        try {
            if (pendingQueue != null) {
                pendingQueue.setRange(src);
            } else {
                this.flushHandle(handle);
                this.sequence = 0;
            }
        } catch(Exception ex) {
            throw ex;
        }
    }

    /**
     * Rows read from the handle get consecutive numbers from 1 after each flush; a null row ends
     * every read loop in this class.
     */
    private Row fetchNextRow() throws Exception {
        try {
            return this.pendingQueue != null ? this.pendingQueue.next() : this.fetchFrom(handle, new MutableRow(++sequence));
        } catch(Exception ex) {
            throw ex;
        }
    }

    /**
     * futureOrder true rewinds first; join cursors always pass true, so the right side is
     * rescanned for every left row.
     */
    private List<Row> fetchRowsFor(Row left, boolean futureOrder) throws Exception {
        if (futureOrder) {
            flushBuffer(left);
        }
        List<Row> result = fetchJoinRows(left, fetchNextRow());
        if (result == null || result.size() == 0) {
            return result;
        }
        // The parent answers with its shared results list, which its next fetchAll clears, so the
        // rows are copied into a new list.
        List<Row> resultBatch = new ArrayList<Row>();
        resultBatch.addAll(this.parent == null ? result : this.parent.fetchAll(result));
        return resultBatch;
    }

    /**
     * Evaluates the non-output columns, from the last down to index offset, dropping a candidate
     * at its first false filter; a group or aggregate key value becomes the buffer key. check true
     * makes every filter pass, which the empty probe row in emitBuffered relies on. Stops once the
     * limit is used up.
     */
    private List<Row> applyFilters(List<Row> candidates, boolean check) throws Exception {
        if (this.leadingColumns.size() == 0) {
            return candidates;
        }
        List<Row> results = new ArrayList<Row>();
        for (Row candidate : candidates) {
            if (isExhausted()) {
                break;
            }
            boolean match = true;
            KeyValue groupValue = null;
            for (int i = this.leadingColumns.size() - 1; i >= this.offset && match; i--) {
                final Column c = this.leadingColumns.get(i);
                if (!c.isJoinCondition()) {
                    final Value v = c.evaluate(candidate);
                    if (c.isGroupKey() || c.isAggregateKey()) {
                        groupValue = (KeyValue) v;
                    } else {
                        Assert.isTrue(BoolValue.class.isAssignableFrom(v.getClass()));
                        match = check || v.equals(BoolValue.TRUE);
                    }
                }
            }
            if (match) {
                // The new row keeps the candidate's number and is stored under groupValue before
                // its values are appended, so it is already in the buffer when copyPieces asks for
                // rowFor(groupValue).
                final MutableRow resultRow = new MutableRow(candidate.rowNumber());
                if (this.buffer != null) {
                    this.buffer.putRow(groupValue, resultRow);
                }
                // Layout is offset output values, then keyPickers, then trailers: with offset 2,
                // one keyPicker and two trailers, 5 values. emitBuffered strips the trailers from
                // the end first, and emitKeyBuffered then strips the keyPickers, which are last by
                // then.
                copyPieces(candidate, resultRow, this.leadingColumns, this.offset, 0, this.buffer, groupValue, check);
                copyPieces(candidate, resultRow, this.keyPickers, this.keyPickers.size(), this.offset, this.buffer, groupValue, check);
                copyPieces(candidate, resultRow, this.trailers, this.trailers.size(), this.offset + this.keyPickers.size(), this.buffer, groupValue, check);
                results.add(resultRow);
                this.consumeLimit(true, true);
            }
        }
        return results;
    }

    /**
     * Appends count evaluated columns; a parameterized column is first bound to the buffered row
     * of the group at position i + index, the same numbering bindColumns gives to key and trailing
     * columns.
     */
    private void copyPieces(Row candidate, MutableRow resultRow, List<Column> columns, int count, int index, RowBuffer buffer, KeyValue groupValue, boolean check) throws Exception {
        for (int i = 0; i < count; i++) {
            Column c = columns.get(i);
            if (c.isParameterized()) {
                ((ParamColumn)c).bindParameter(buffer.rowFor(groupValue), i + index, check);
            }
            resultRow.append(c.evaluate(candidate));
        }
    }

    /**
     * On the driving cursor the bucket is ignored and its own rows are read; on a join cursor each
     * bucket row is a left row. The returned list is always the results field, cleared on entry,
     * so a caller must copy it before calling again.
     */
    @Override
    public List<Row> fetchAll(final List<Row> bucket) throws Exception {
        this.results.clear();
        if (this.isExhausted()) {
            return this.getResults();
        }
        if (this.joinKind.equals(JoinKind.NONE)) {
            // A new pass rewinds the driving table; with prefetch, hasMore(sorted) also prepares
            // the parents' pending queues and its answer decides the rewind.
            boolean futureOrder = this.sorted;
            if (this.prefetch) {
                futureOrder = this.hasMore(this.sorted);
            }
            while (true) {
                List<Row> result = this.fetchRowsFor(null, futureOrder);
                while (result != null) {
                    this.getResults().addAll(this.applyFilters(result, false));
                    // Without prefetch a batch stops at batchLimit; with prefetch all driving rows
                    // are run against the current chunk.
                    if (this.isExhausted() || (!this.prefetch && this.isBatchFull())) {
                        break;
                    }
                    result = this.fetchRowsFor(null, false);
                }
                // Every later round rewinds the driving table to pair it with the parents' next
                // chunk.
                futureOrder = true;
                // With prefetch on, keep reading while the batch has room and more rows are queued
                if (!this.prefetch || this.isBatchFull() || this.isExhausted() || !this.hasMore(false)) {
                    // Leftover outer-join rows are added only when the batch is empty or
                    // unlimited, and go through the same filters.
                    if (this.getResults().size() == 0 || this.unlimited) {
                        this.getResults().addAll(this.applyFilters(this.drainUnmatched(), false));
                    }
                    // Buffers are emitted only here, at the end of the pass; emitKeyBuffered works
                    // on the results that emitBuffered has just written.
                    this.emitBuffered();
                    this.emitKeyBuffered();
                    break;
                }
            }
        } else {
            // Each left row yields zero or more joined rows, already passed through this cursor's
            // parents.
            for (Row row : bucket) {
                this.getResults().addAll(this.fetchRowsFor(row, true));
            }
        }
        return this.getResults();
    }

    /**
     * Collects this cursor's leftover left and right rows and pushes them through the parents like
     * ordinary rows, then adds the parents' own leftovers. For a join with chunked parents the
     * bucket is fed once per parent chunk, since a parent sees one chunk at a time; the do-while
     * runs at least once, even for an empty bucket.
     */
    @Override
    public List<Row> drainUnmatched() throws Exception {
        final List<Row> bucket = new ArrayList<Row>();
        bucket.addAll(this.collectLeftUnmatched());
        bucket.addAll(this.collectRightUnmatched());
        if (this.parent != null) {
            final List<Row> results = new ArrayList<Row>();
            boolean first = this.isOuterJoin() && this.parent.hasMore(true);
            do {
                results.addAll(this.parent.fetchAll(bucket));
            } while (first && this.parent.hasMore(false));
            results.addAll(this.parent.drainUnmatched());
            return results;
        } else {
            return bucket;
        }
    }

    /**
     * Appends this cursor's columnCount NULLs, then each parent's, so the row reaches the width of
     * the rest of the chain.
     */
    @Override
    public Row padRow(Row row) throws Exception {
        // Filling with NULLs
        for (int i = 0; i < this.columnCount; i++) {
            row.append(new NullValue(null));
        }
        return this.parent == null ? row : this.parent.padRow(row);
    }

    /**
     * Binds every leading column and picks the buffering mode. keyPickers and then trailers get
     * consecutive indices from offset, e.g. offset 2 with two keyPickers gives them 2 and 3 and
     * the first trailer 4, matching the order copyPieces appends them. pendingEmpty marks
     * parameterized columns without a group key, so an empty input still yields one row.
     */
    private void bindColumns(ColumnSource table) throws Exception {
      int countLeading = 0;
      int countGroups = 0;
      int countAggregates = 0;
      for (final Column c : this.leadingColumns) {
         c.bind(table);
         if (c.isParameterized()) {
            countLeading++;
            this.hasParams = this.hasParams || ((ParamColumn)c).hasParameters();
         }
         if (c.isGroupKey()) {
            countGroups++;
         }
         if (c.isAggregateKey()) {
            countAggregates++;
         }
      }
      if ((countLeading > 0) || (countGroups > 0) || (countAggregates > 0)) {
         this.unlimited = true;
         this.buffer = new RowBuffer();
      }
      int i = this.offset;
      if (this.keyPicker != null) {
         this.keyBuffer = new RowBuffer();
         for (final Column c : this.keyPickers) {
            c.setIndex(i++);
         }
         this.keyPicker.bind(table);
      }
      if (this.trailer != null) {
         for (final Column c : this.trailers) {
            c.setIndex(i++);
         }
         this.trailer.bind(table);
      }
      this.pendingEmpty = ((countLeading > 0) && (countGroups == 0));
   }

    /**
     * RIGHT and FULL track right rows, LEFT and FULL track left rows; other kinds track nothing
     * and so produce no leftover rows.
     */
    private void initMatchMaps() {
        if (!this.joinKind.equals(JoinKind.RIGHT) && !this.joinKind.equals(JoinKind.LEFT) && !this.joinKind.equals(JoinKind.FULL)) {
            return;
        }
        if (!this.joinKind.equals(JoinKind.LEFT)) {
            this.rightHashes = new HashMap<Integer, Object>();
        }
        if (!this.joinKind.equals(JoinKind.RIGHT)) {
            this.unmatchedRows = new UnmatchedSet();
            this.leftHashes = new HashMap<Integer, Object>();
        }
    }

    /**
     * Replaces the results with the buffered rows in the order buffer.values() gives them,
     * counting the limit here because applyFilters did not.
     */
    private void emitBuffered() throws Exception {
        // With parameterized columns and no group keys, a single empty row is still evaluated
        if (this.buffer == null || this.buffer.isEmpty()) {
            if (!this.pendingEmpty) {
                return;
            }
            // The probe is row 0 filled with NULLs as wide as the chain; filtering it with check
            // true stores one row in the buffer, and the returned list is not needed.
            final Row probe = this.padRow(new MutableRow(0));
            final List<Row> bucket = new ArrayList<Row>();
            bucket.add(probe);
            this.applyFilters(bucket, true);
        }
        this.pendingEmpty = false;
        // applyFilters also put the buffered rows into results, so they are dropped here and
        // emitted from the buffer only.
        this.getResults().clear();
        try {
            // Shortcut when nothing needs restoring, testing or stripping.
            if (!this.hasParams && this.trailer == null && this.keyPicker == null) {
                for (Row row : this.buffer.values()) {
                    if (this.isExhausted()) {
                        break;
                    }
                    this.getResults().add(row);
                    this.consumeLimit(false, true);
                }
                return;
            }
            for (final Row row : this.buffer.values()) {
                if (this.isExhausted()) {
                    break;
                }
                // Restoring values for parameters
                for (int i = 0; i < this.offset; i++) {
                    final Column c = this.leadingColumns.get(i);
                    if (c.isParameterized()) {
                        ((ParamColumn)c).restore(row);
                    }
                }
                // trailer is the first group column; a row stays only if it evaluates TRUE on the
                // finished row, and then loses its trailers.size() trailing values.
                if (this.trailer == null) {
                    this.getResults().add(row);
                    this.consumeLimit(false, true);
                } else if (this.trailer.evaluateResult(row).equals(BoolValue.TRUE)) {
                    int i = this.trailers.size();
                    for (int j = row.size() - 1; j >= 0 && i > 0; j-- , i--) {
                        row.remove(j);
                    }
                    this.getResults().add(row);
                    this.consumeLimit(false, true);
                }
            }
        } finally {
            this.buffer.clear();
        }
    }

    /**
     * Keys each result row by the keyPicker value, computed before its keyPickers.size() trailing
     * values are removed, and rebuilds the results in the order the key buffer returns them,
     * counting the limit for every row. The key buffer is emptied even if evaluation throws.
     */
    private void emitKeyBuffered() throws Exception {
        if (this.keyPicker == null) {
            return;
        }
        try {
            // Keying the result rows by the keyPicker value
            for (final Row row : this.getResults()) {
                final KeyValue value = (KeyValue)this.keyPicker.evaluateResult(row);
                int i = this.keyPickers.size();
                for (int j = row.size() - 1; j >= 0 && i > 0; j--, i--) {
                    row.remove(j);
                }
                this.keyBuffer.put(value, row);
            }
            this.getResults().clear();
            // Filling the results with keyed rows and adjusting remaining
            for (final Row row : this.keyBuffer.values()) {
                if (this.isExhausted()) {
                    break;
                }
                this.getResults().add(row);
                this.consumeLimit(false, false);
            }
        } finally {
            this.keyBuffer.clear();
        }
    }

    /**
     * Matches are tracked by hashCode only, so rows with equal hashes count as one. A matching
     * left row also leaves the unmatched set, which covers a row recorded as unmatched against an
     * earlier chunk.
     */
    private void recordMatch(Row left, Row right) {
        if (this.rightHashes != null) {
            int rightHash = right.hashCode();
            if (!this.rightHashes.containsKey(rightHash)) {
                this.rightHashes.put(rightHash, EMPTY_MARKER);
            }
        }
        if (this.leftHashes != null) {
            int leftHash = left.hashCode();
            if (!this.leftHashes.containsKey(leftHash)) {
                this.leftHashes.put(leftHash, EMPTY_MARKER);
            }
            if (this.unmatchedRows != null) {
                this.unmatchedRows.remove(Integer.valueOf(leftHash));
            }
        }
    }

    /**
     * Only LEFT and FULL joins have the set.
     */
    private void recordUnmatched(Row leftRow) {
        if (this.unmatchedRows == null) {
            return;
        }
        int leftHash = leftRow.hashCode();
        if (this.leftHashes.containsKey(leftHash)) {
            return;
        }
        this.unmatchedRows.addRow(leftHash, leftRow);
    }

    /**
     * Rescans the whole table straight from the handle and returns each right row whose hash never
     * matched, keeping its row number and prefixed with padCount NULLs. The pending queue is set
     * aside so the scan is not limited to one chunk, and restored even on failure. Dropping
     * rightHashes makes this run once until the next open.
     */
    private List<Row> collectRightUnmatched() throws Exception {
        final List<Row> bucket = new ArrayList<Row>();
        if (this.rightHashes == null) {
            return bucket;
        }
        // Reading directly from the handle, bypassing the pending queue
        RowQueue buffered = pendingQueue;
        pendingQueue = null;
        try {
            this.flushBuffer(null);
            Row right = this.fetchNextRow();
            while (right != null) {
                if (!this.rightHashes.containsKey(right.hashCode())) {
                    Row candidate = new MutableRow(right.rowNumber());
                    // Padding with left NULLs
                    for (int i = 0; i < this.padCount; i++) {
                        candidate.append(ValueConstants.NULL_VALUE);
                    }
                    // Padding with Inner columns
                    for (final Value row : right) {
                        candidate.append(row);
                    }
                    bucket.add(candidate);
                }
                right = this.fetchNextRow();
            }
        } finally {
            pendingQueue = buffered;
        }
        this.rightHashes = null;
        return bucket;
    }

    /**
     * Joins every still-unmatched left row with NULLs for this cursor's columns, then drops both
     * left maps so the rows are reported once until the next open.
     */
    private List<Row> collectLeftUnmatched() throws Exception {
        final List<Row> bucket = new ArrayList<Row>();
        if (this.unmatchedRows == null) {
            return bucket;
        }
        for (final Row row : this.unmatchedRows.rows()) {
            bucket.add(this.joinRow(row, null));
        }
        this.unmatchedRows = null;
        this.leftHashes = null;
        return bucket;
    }

    @Override
    public List<Row> getResults() {
        return this.results;
    }

    @Override
    public RowSet2 asRowSet() {
        return this;
    }

    @Override
    public int size2() {
        return this.results.size();
    }

    /**
     * Opens the handle and the whole parent chain and must precede advance and fetchAll. The row
     * limit goes to the context only when there is no start offset. Each parent gets pad +
     * columnCount: a driving cursor of 3 columns gives its parent pad 3, and a 2-column parent
     * gives the next pad 5.
     */
    @Override
    public void open(final QueryContext context, int pad) throws Exception {
        Assert.isTrue(pad >= 0);
        if (this.handle != null) {
            this.close();
        }
        context.fetchRange((this.extraLimit <= 0) ? this.initialLimit : -1, -1);
        this.handle = this.openHandle(this.source, context, this.table, this.needsJoinState());
        Assert.isTrue(handle != null);
        final ColumnSource sourceFs = context.getSourceTable();
        final ColumnInfo[] fsFields = this.resolveColumns(sourceFs);
        this.padCount = pad;
        this.columnCount = fsFields.length;
        this.bindMapping(context, fsFields);
        // Parents open before the leading columns are bound, so every cursor in the chain has
        // already filled the context through bindTable.
        if (this.parent != null) {
            this.parent.open(context, pad + this.columnCount);
        }
        if (this.joinKind.equals(JoinKind.NONE)) {
            // Only the driving cursor takes the query's columns: the first offset are output, the
            // first group column becomes trailer and the first sort column keyPicker, the rest
            // going to trailers and keyPickers.
            this.leadingColumns = context.getColumns();
            this.offset = context.getRowCount();
            this.trailer = this.pickLeading(context.getGroupColumns(), this.trailers);
            this.keyPicker = this.pickLeading(context.getSortColumns(), this.keyPickers);
            this.resolveKeyColumns(this.leadingColumns);
            this.bindColumns(sourceFs);
            // Chunked reading is used only if every parent supports it.
            this.prefetch = this.parent != null && this.parent.hasMoreBatches();
        } else {
            this.initMatchMaps();
        }
        this.bindKeys(context);
        this.orderIndex = context.buildSortKeys(this.table, pad);
    }

    /**
     * Takes the first join-condition column whose table name equals this table's alias, ignoring
     * case; with none, condition stays null.
     */
    private void bindKeys(final QueryContext context) throws Exception {
        for (final Column c : context.getColumns()) {
            if (c.isJoinCondition()) {
                if (StringUtil2.compareIgnoreCase(c.getTableName(), this.table.getAliasName()) == 0) {
                    this.condition = c;
                    c.bind(context.getSourceTable());
                    break;
                }
            }
        }
    }

    /**
     * Returns the first column and fills dest with the rest after clearing it; an empty source
     * gives null and an empty dest.
     */
    private Column pickLeading(List<Column> source, List<Column> dest) {
        dest.clear();
        if (source.size() > 0) {
            for (int i = 1; i < source.size(); i++) {
                dest.add(source.get(i));
            }
            return source.get(0);
        } else {
            return null;
        }
    }

    private boolean needsJoinState() {
        return this.parent != null || !this.joinKind.equals(JoinKind.NONE);
    }

    private ColumnInfo[] resolveColumns(final ColumnSource driver) throws Exception {
        return this.resolveRows(this.handle, driver);
    }

    private void bindMapping(final QueryContext context, final ColumnInfo[] columns) throws Exception {
        this.bindTable(table, context, columns);
    }

    // Attaches the table to the innermost column of each chain when it is a TypedCursor
    private void resolveKeyColumns(final List<Column> keys) {
        for (final Column key : keys) {
            Column owner = key;
            Column next = owner.getInner();
            while (next != null) {
                owner = next;
                next = owner.getInner();
            }
            if (owner instanceof TypedCursor) {
                ((TypedCursor)owner).setTable(this.table);
            }
        }
    }

    @Override
    public void setParent(BatchSource src) {
        this.parent = src;
    }

    // On a new pass, skips the first extraLimit rows before reporting results
    @Override
    public boolean advance(boolean sorted) throws Exception {
        // A sorted (new) pass sets remaining to initialLimit plus extraLimit and drops the first
        // extraLimit rows: pageSize 10 and start 5 allow 15 rows, 5 are removed, 10 remain. A
        // negative initialLimit means no limit.
        this.sorted = sorted;
        int skipPad = 0;
        if (sorted) {
            this.remaining = Integer.MAX_VALUE;
            if (this.initialLimit >= 0) {
                this.remaining = this.initialLimit;
                if (this.extraLimit >= 0) {
                    this.remaining += this.extraLimit;
                    skipPad = this.extraLimit;
                }
            }
        }
        List<Row> batch = this.fetchAll(null);
        // batch is the results list itself, so advance(false) refills it with the next batch when
        // skipping uses up the current one.
        while (skipPad > 0 && batch != null && batch.size() > 0) {
            for (; skipPad > 0 && batch.size() > 0; skipPad--) {
                batch.remove(0);
            }
            if (skipPad == 0) {
                return batch.size() > 0;
            }
            this.advance(false);
        }
        return batch != null && batch.size() > 0;
    }

    /**
     * True only if this cursor and each parent up the chain is a joined cursor with a positive
     * bufferSize.
     */
    @Override
    public boolean hasMoreBatches() {
        return this.bufferSize > 0 && this.isOuterJoin() && (this.parent == null ? true : this.parent.hasMoreBatches());
    }

    /**
     * Steps the chain's chunks like an odometer: checkRefs true rewinds and loads first chunks,
     * false moves on. When the parents run out with checkRefs false, a joined cursor loads its own
     * next chunk and, if it got rows, rewinds the parents. A joined cursor given checkRefs true
     * answers true even for an empty chunk; a driving cursor only reports its parents' answer.
     */
    @Override
    public boolean hasMore(boolean checkRefs) throws Exception {
        boolean parentLeft = false;
        if (this.parent != null) {
            parentLeft = this.parent.hasMore(checkRefs);
            if (!parentLeft) {
                if (checkRefs) {
                    return false;
                } else {
                    return this.isOuterJoin() && this.fillPending(false) && this.parent.hasMore(true);
                }
            }
            if (!checkRefs) {
                return true;
            }
        }
        if (!this.isOuterJoin()) {
            return parentLeft;
        }
        return this.fillPending(checkRefs) || checkRefs;
    }

    private boolean isOuterJoin() {
        return this.joinKind.equals(JoinKind.INNER) || this.joinKind.equals(JoinKind.RIGHT) || this.joinKind.equals(JoinKind.LEFT)
                        || this.joinKind.equals(JoinKind.FULL);
    }

    /**
     * Reads rows into the queue until addRow refuses one, reusing the old queue after clearing it.
     * pendingQueue is null meanwhile so reads go to the handle, and checkRefs true flushes the
     * handle first. Returns whether the chunk got any rows.
     */
    private boolean fillPending(boolean checkRefs) throws Exception {
        RowQueue buffer = pendingQueue;
        if (buffer != null) {
            buffer.clear();
        } else {
            buffer = new RowQueue(this.bufferSize, this.orderIndex, this.padCount);
        }
        pendingQueue = null;
        if (checkRefs) {
            this.flushBuffer(null);
        }
        while (buffer.addRow(this.fetchNextRow())) {
            ;
        }
        pendingQueue = buffer;
        return buffer.rowCount() > 0;
    }

    /**
     * Releases this handle, then each parent's in turn.
     */
    @Override
    public void close() throws Exception {
        this.releaseHandle(handle);
        handle = null;
        if (this.parent != null) {
            this.parent.close();
        }
    }

    @Override
    public int columnCountOf() {
        return this.columns().length;
    }

    /**
     * Describes the offset output columns, expanding each into sub-columns with running indices: a
     * first column of 3 parts takes 0 to 2 and the next starts at 3. Built on the first call and
     * reused afterwards.
     */
    @Override
    public ColumnInfo[] columns() {
        if (this.columnsCache != null) {
            return this.columnsCache;
        }
        List<ColumnInfo> vecs = new ArrayList<ColumnInfo>();
        int colIndex = 0;
        for (int i = 0; i < this.offset; i++) {
            final Column c = this.leadingColumns.get(i);
            final Column[] cc = c.expand();
            for (final Column subCol : cc) {
                final ColumnInfo field = subCol.describe(colIndex);
                Assert.isTrue(field != null);
                vecs.add(field);
                colIndex++;
            }
        }
        this.columnsCache = vecs.toArray(new ColumnInfo[colIndex]);
        return this.columnsCache;
    }

    /**
     * Registers the listener on this handle and then along the parent chain.
     */
    @Override
    public void addListener(Connection2 lstnr) {
        this.attachListener(this.handle, lstnr);
        if (this.parent != null) {
            this.parent.addListener(lstnr);
        }
    }

   /**
    * Keys this table's columns in lowercase before handing them to the context: the column alias
    * for a subquery, name::tableAlias for a joined table (e.g. id::t1), otherwise the plain name.
    * A later column with the same key replaces the earlier one.
    */
   protected void bindTable(final TableReference table, final QueryContext context, final ColumnInfo[] fields) throws Exception {
        final boolean subquerySource = table.getSubquery() != null;
        final boolean joinSource = table.getParent() != null;
        Hashtable<String, ColumnInfo> vecs = new Hashtable<String, ColumnInfo>();
        for (final ColumnInfo v : fields) {
            String key = null;
            if (subquerySource) {
                key = v.getColumnAlias();
            } else if (joinSource) {
                key = v.getName() + "::" + v.getTableAlias();
            } else {
                key = v.getName();
            }
            vecs.put(key.toLowerCase(), v);
        }
        List<TableReference> tables = new ArrayList<TableReference>();
        collectTables(tables, table);
        context.fillResults(subquerySource, joinSource, tables, vecs, fields, this.padCount);
    }

    /**
     * Adds each parent reference and follows its function's table until reaching a table without a
     * parent, which is added last; a parent without a function fails the assertion.
     */
    private void collectTables(final List<TableReference> bucket, final TableReference table) {
        if (table.getParent() != null) {
            final TableReference subTable = table.getParent();
            bucket.add(subTable);
            Assert.isTrue(subTable.getFunction() != null, "Nested join isn't referring joined table");
            collectTables(bucket, subTable.getFunction().getTable());
        } else {
            bucket.add(table);
        }
    }


    /**
     * Describes the open handle's columns; their count becomes columnCount.
     */
    protected abstract ColumnInfo[] resolveRows(T handle, ColumnSource table) throws Exception;

    protected abstract void releaseHandle(T handle) throws Exception;

    /**
     * open asserts that the returned handle is not null.
     */
    protected abstract T openHandle(C handle, QueryContext context, TableReference table, boolean needsJoinState) throws Exception;

    /**
     * Called by flushBuffer when a scan starts over without a pending queue.
     */
    protected abstract void flushHandle(T handle) throws Exception;

    /**
     * Given an empty MutableRow carrying the next row number; returning null ends the current
     * scan.
     */
    protected abstract Row fetchFrom(T handle, Row src) throws Exception;

    protected abstract void attachListener(T handle, Connection2 lstnr);
}
