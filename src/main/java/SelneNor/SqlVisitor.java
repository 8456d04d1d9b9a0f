package SelneNor;

/**
 * Walks a parsed SQL statement: the statement itself, its tables, its columns and its conditions.
 */
public interface SqlVisitor {

    void visit(ResultSink3 statement) throws QbException3;

    void visit(TableReference table) throws QbException3;

    void visit(ColumnAlias column) throws QbException3;

    void visit(SourceNode condition) throws QbException3;
}
