/*
 * Extends QbSession with an opener for paged batch cursors and an executeQuery that takes a
 * pending request, flags and the current query-plan page.
 */
package SelneNor;

import java.util.List;

public interface QueryProvider extends QbSession
{
    /**
     * Its arguments control flushing, offsets, page and error-row counts, the table context and
     * the join kind.
     */
    BatchSource openCursor (ResultSink3 statement, 
        boolean canFlush, int flushRows, int offsetPos, int numPages, 
        int errorRows, TableReference context, int fromIndex, JoinKind joinKind) throws Exception;

    ResultCursor executeQuery(PagedRequestBase req, List<TypedParameter> parameters, int flags, QueryPlan currentPage) throws Exception;

}
