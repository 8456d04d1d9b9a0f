package SelneNor;

import java.util.ArrayList;
import java.util.List;

/**
 * Conditions that must all hold, kept as a list (the conditions several clauses put on one
 * statement) rather than as a chain of ANDs: its value is their AND in three-valued logic.
 */
public class ConditionList extends SourceNode {
    private final List<SourceNode> conditions = new ArrayList<SourceNode>();

    public ConditionList(List<SourceNode> conditions) {
        if (conditions != null)
            for (SourceNode condition : conditions)
                if (condition != null)
                    this.conditions.add(condition);
    }

    public List<SourceNode> getConditions() {
        return new ArrayList<SourceNode>(conditions);
    }

    @Override
    public boolean isNegatable() {
        return false;
    }

    @Override
    public boolean isValid() {
        for (SourceNode condition : conditions)
            if (!condition.isValid())
                return false;
        return true;
    }

    @Override
    public SqlValue createContext() throws Exception {
        boolean unknown = false;
        for (SourceNode condition : conditions) {
            Boolean value = truthOf(condition);
            if (Boolean.FALSE.equals(value))
                return truth(Boolean.FALSE);
            unknown |= value == null;
        }
        return truth(unknown ? null : Boolean.TRUE);
    }

    @Override
    public void reset() throws Exception {
        for (SourceNode condition : conditions)
            condition.reset();
    }

    @Override
    public void accept(SqlVisitor visitor) throws Exception {
        visitor.visit(this);
        for (SourceNode condition : conditions)
            condition.accept(visitor);
    }

    @Override
    public Object clone() {
        List<SourceNode> copies = new ArrayList<SourceNode>();
        for (SourceNode condition : conditions)
            copies.add((SourceNode) condition.clone());
        return new ConditionList(copies);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (SourceNode condition : conditions)
            sb.append(sb.length() > 0 ? " AND " : "").append('(').append(condition).append(')');
        return sb.toString();
    }
}
