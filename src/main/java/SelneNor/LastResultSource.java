package SelneNor;

import java.util.ArrayList;
import java.util.List;

/**
 * A SELECT without FROM: its values over one row, as over the DUAL table. The row is the last
 * record of the connection's last change (LastResultInfo), so that SCOPE_IDENTITY() gives the id
 * of the row just inserted; without one it is an empty row.
 */
class LastResultSource extends DualTableSource {

    @Override
    protected ResultCursor doExecute() throws Exception {
        ResultRecorder recorder = connection.getResultRecorder();
        List<ParamMap> records = recorder == null ? null : recorder.getRecords();
        List rows = new ArrayList();
        rows.add(records == null || records.isEmpty() ? PropertyBagFactory.create() : records.get(records.size() - 1));
        return new QueryResultSet(rows, query.getRequest(), connection, this);
    }
}
