/*
 * Turns a parsed SQL-like statement into the parts of a data-source query request: a
 * comma-separated list of source column names, and a set of filter strings taken from simple
 * comparisons in the WHERE tree. build collects the columns, then reads filters from the root
 * WHERE node, then sets the count mode from the select list. The buildWithColumns overloads only
 * collect the columns for insert, upsert and update statements, then append key columns and extra
 * named ones. The schema, column mode, normalized-skip flag, version and entity prefix are read
 * while building, so their setters must be called before build. Results are read back through the
 * getters; the filter fields carry over between calls on the same instance.
 */
package SelneNor;

import java.util.ArrayList;
import java.util.List;

public class QbQueryBuilder {
    /**
     * NONE means no count aggregate was selected, COUNTONLY means count is the only select item,
     * and INLINE means count appears beside other columns; getCountModeName maps these to the
     * request names.
     */
    public enum CountMode {
        NONE,
        COUNTONLY,
        INLINE
    }

    /**
     * Maps SQL column names to source select names; while it is null, collectColumns returns an
     * empty column list.
     */
    private ColumnInfoList columnSchema = null;
    private String selectColumns = "";
    /**
     * "selectindividualcolumns" makes SELECT * expand to every visible schema column. When the
     * mode is empty, buildColumnList sets it for tables whose name ends in shippingaddresses.
     */
    private String columnMode = "";
    private String entityPrefix = "";
    /**
     * addColumn drops any column whose other:qbxmlversion is above this value, so at 8.0 a column
     * marked 10.0 is left out.
     */
    private double qbXmlVersion = 8.0;
    private boolean skipNormalized = false;
    private CountMode countMode = CountMode.NONE;
    private String idFilter = "";
    private String modifiedFrom = "";
    private String modifiedTo = "";
    private String dateFrom = "";
    private String dateTo = "";
    private String parentNameMatch = "";
    private String refNumberMatch = "";
    private String balanceEquals = "";
    private String balanceFrom = "";
    private String balanceTo = "";
    /**
     * These filter fields start as null, not empty, so a getter returns null when no matching
     * comparison was found.
     */
    private String nameFilter;
    private String refNumberFilter;
    private String entityFilter;
    private String itemFilter;
    private String accountFilter;
    private String classFilter;
    private String entityFilterType;
    private String accountFilterType;
    private String itemFilterType;
    private String classFilterType;
    /**
     * Holds a comma-separated list of the values from every TxnDelType or ListDelType equality, in
     * tree order.
     */
    private java.lang.StringBuilder txnDelTypes = new StringBuilder();

    /**
     * The count mode only ever moves away from NONE, so a second build on the same instance keeps
     * an earlier COUNTONLY or INLINE.
     */
    public void build(ResultSink3 select) throws QbException3{
        this.selectColumns=collectColumns(select);
        applyRootFilter(select);
        detectCountMode(select);
    }

    /**
     * Unlike build, this reads no WHERE clause and sets no count mode; the key columns and
     * extraColumns are appended after the collected ones.
     */
    public void buildWithColumns(InsertQuery insert, String extraColumns) throws QbException3{
        this.selectColumns = collectColumns(insert);
        appendSelectColumns(extraColumns);
    }

    public void buildWithColumns(UpsertQuery upsert, String extraColumns) throws QbException3{
        this.selectColumns = collectColumns(upsert);
        appendSelectColumns(extraColumns);
    }

    public void buildWithColumns(UpdateStatement update, String extraColumns) throws QbException3{
        this.selectColumns = collectColumns(update);
        appendSelectColumns(extraColumns);
    }

    /**
     * A null node is ignored. Any filters found are added to, or overwrite, the fields already set
     * by earlier calls.
     */
    public void applyFilters(SourceNode where) throws QbException3{
        if (where != null) applyFilterNode(where, false);
    }

    public String getSelectColumns() {
        return this.selectColumns;
    }

    public String getIdFilter() {
        return this.idFilter;
    }

    public String getModifiedFrom() {
        return this.modifiedFrom;
    }

    public String getModifiedTo() {
        return this.modifiedTo;
    }

    public String getDateFrom() {
        return this.dateFrom;
    }

    public String getDateTo() {
        return this.dateTo;
    }

    public String getParentNameMatch() {
        return this.parentNameMatch;
    }

    public String getRefNumberMatch() {
        return this.refNumberMatch;
    }

    public String getBalanceEquals() {
        return this.balanceEquals;
    }

    public String getBalanceFrom() {
        return this.balanceFrom;
    }

    public String getBalanceTo() {
        return this.balanceTo;
    }

    public String getNameFilter() {
        return this.nameFilter;
    }

    public String getRefNumberFilter() {
        return this.refNumberFilter;
    }

    public String getEntityFilter() {
        return this.entityFilter;
    }

    public String getItemFilter() {
        return this.itemFilter;
    }

    public String getAccountFilter() {
        return this.accountFilter;
    }

    public String getClassFilter() {
        return this.classFilter;
    }

    public String getEntityFilterType() {
        return this.entityFilterType;
    }

    public String getAccountFilterType() {
        return this.accountFilterType;
    }

    public String getItemFilterType() {
        return this.itemFilterType;
    }

    public String getClassFilterType() {
        return this.classFilterType;
    }

    public String getTxnDelTypes() {
        return this.txnDelTypes.toString();
    }

    public String getCountModeName() {
        if (this.countMode == CountMode.INLINE) {
            return "InlineCount";
        } else if (this.countMode == CountMode.COUNTONLY) {
            return "CountOnly";
        }
        return "None";
    }

    public void setEntityPrefix(String entityPrefix) {
        this.entityPrefix = entityPrefix;
    }

    public void setColumnSchema(ColumnInfoList columnSchema) {
        this.columnSchema = columnSchema;
    }

    /**
     * A null argument keeps the current mode, so the empty default stays in place and
     * buildColumnList can still apply its table-name default.
     */
    public void setColumnMode(String columnMode) {
        if (columnMode != null) {
            this.columnMode = columnMode;
        }
    }

    public void setSkipNormalized(boolean skipNormalized) {
        this.skipNormalized = skipNormalized;
    }

    public void setQbXmlVersion(double qbXmlVersion) {
        this.qbXmlVersion = qbXmlVersion;
    }

    /**
     * Appends the fixed key columns ListID, TxnID and EditSequence. Then each name in extraColumns
     * is looked up with findColumn, and that column's other:selectcolumnname is appended, so
     * columnSchema must be set whenever extraColumns is non-empty.
     */
    private void appendSelectColumns(String extraColumns) throws QbException3{
        this.selectColumns = this.selectColumns + ",ListID,TxnID,EditSequence,";
        if (!StringUtils2.isNullOrEmpty(extraColumns)) {
            for (String s : StringUtils2.split(extraColumns, true)) {
                this.selectColumns = this.selectColumns + "," + this.columnSchema.findColumn(s).getProperty("other:selectcolumnname");
            }
        }
    }

    /**
     * A ChainedColumn named count marks a count aggregate, and every other item marks a non-count
     * column. For example, SELECT COUNT(*) gives COUNTONLY, SELECT Name, COUNT(*) gives INLINE,
     * and a list with no count leaves the mode unchanged.
     */
    private void detectCountMode(ResultSink3 select) {
        boolean hasCountAggregate = false;
        boolean hasNonCount = false;
        for (ColumnAlias column : select.getColumns()) {
            if (column instanceof ChainedColumn && StringUtils2.equalsIgnoreCase(column.getName(), "count")) {
                hasCountAggregate = true;
                continue;
            }
            hasNonCount = true;
        }
        if (hasCountAggregate && !hasNonCount) {
            this.countMode = CountMode.COUNTONLY;
        } else if (hasCountAggregate) {
            this.countMode = CountMode.INLINE;
        }
    }

    /**
     * A star clears the names collected so far and stops the scan, so items after it are never
     * looked at. buildColumnList then decides what the star expands to.
     */
    private String collectColumns(ResultSink3 select) throws QbException3{
        List<String> list = new ArrayList();
        boolean selectAll = false;
        String selectColumns = "";
        if (this.columnSchema != null) {
            for (ColumnAlias s : select.getColumns()) {
                if (s instanceof ColumnRef && ((ColumnRef) s).isStar()) {
                    list.clear();
                    selectAll = true;
                    break;
                }
                collectColumn(list, s);
            }
            return buildColumnList(select, list, selectAll);
        }
        return selectColumns;
    }

    /**
     * Walks a select item recursively and stores each column name once, lowercased. It visits
     * ChainedColumn members and both sides of a binary operation, whether the operation is given
     * directly or as a ValueRefExpression result, so a + b yields a and b. Stars and other node
     * types add nothing.
     */
    private void collectColumn(List<String> list, AbstractCopyableDigest value) {
        if (!(value instanceof ColumnRef && ((ColumnRef) value).isStar())) {
            if (value instanceof ColumnRef) {
                ColumnRef col = (ColumnRef) value;
                if (!list.contains(col.getName().toLowerCase())) {
                    list.add(col.getName().toLowerCase());
                }
            } else if (value instanceof ChainedColumn) {
                for (AbstractCopyableDigest v : ((ChainedColumn) value).getMembers()) {
                    collectColumn(list, v);
                }
            } else if ((value instanceof ValueRefExpression) || (value instanceof BinaryOperation)) {
                BinaryOperation functionValueRef = null;
                if (value instanceof BinaryOperation) {
                    functionValueRef = (BinaryOperation) value;
                } else if (value instanceof ValueRefExpression) {
                    functionValueRef = ((ValueRefExpression) value).getResult();
                }
                collectColumn(list, functionValueRef.getLeft());
                collectColumn(list, functionValueRef.getRight());
            }
        }
    }

    /**
     * Explicit names are looked up in the schema. A star expands to all schema columns only in
     * selectindividualcolumns mode; otherwise the result is an empty string. In both paths hidden
     * columns are skipped, and so are columns whose normalized property is true when
     * skipNormalized is set.
     */
    private String buildColumnList(ResultSink3 select, List<String> list, boolean selectAll) throws QbException3{
        List<String> out = new ArrayList();
        // This writes the field itself, so later builds on the same instance keep the derived mode
        // even for other tables.
        if (this.columnMode.equals("") && select.getTableName().endsWith("shippingaddresses")) {
            this.columnMode = "selectindividualcolumns";
        }
        if (!selectAll) {
            for (String qame : list) {
                ColumnInfo qbcolumn = lookupColumn(qame);
                if (!qbcolumn.isHidden()) {
                    if (!(this.skipNormalized && StringUtils2.parseBoolean(qbcolumn.getProperty("normalized"), false))) {
                        addColumn(qbcolumn, qbXmlVersion, out);
                    }
                }
            }
        } else if (selectAll && this.columnMode.equalsIgnoreCase("selectindividualcolumns")) {
            for (int i = 0; i < this.columnSchema.size(); i++) {
                ColumnInfo qbcolumn = this.columnSchema.get(i);
                if (!qbcolumn.isHidden()) {
                    if (!(this.skipNormalized && StringUtils2.parseBoolean(qbcolumn.getProperty("normalized"), false))) {
                        addColumn(qbcolumn, qbXmlVersion, out);
                    }
                }
            }
        }
        StringBuilder sb = new StringBuilder();
        for (String s : out) {
            // Puts a comma only between items, so one column gives "A" and two give "A,B".
            sb.append(sb.length() > 0 ? "," + s : s);
        }
        return sb.toString();
    }

    /**
     * A column's required version defaults to 1.0 when its other:qbxmlversion property is empty. A
     * select name that contains a comma is split into several output columns; for example,
     * "BillAddress,ShipAddress" adds both. Each name is added once, in the order it first appears.
     */
    private void addColumn(ColumnInfo qbcolumn, double qbversion, List<String> out) throws QbException3{
        String qscolumn = qbcolumn.getProperty("other:selectcolumnname");
        double qbcolumnversion = 1.0;
        if (!StringUtils2.isNullOrEmpty(qbcolumn.getProperty("other:qbxmlversion"))) {
            qbcolumnversion = StringUtils2.parseDouble(qbcolumn.getProperty("other:qbxmlversion"), 1.0);
        }
        if (qbversion >= qbcolumnversion && !StringUtils2.isNullOrEmpty(qscolumn)) {
            // A comma at index 0 does not trigger the split, so such a name is added whole.
            if (qscolumn.indexOf(',') > 0) {
                for (String column : StringUtils2.split(qscolumn, true)) {
                    if (!out.contains(column)) {
                        out.add(column);
                    }
                }
            } else if (!out.contains(qscolumn)) {
                out.add(qscolumn);
            }
        }
    }

    private void applyRootFilter(ResultSink3 select) throws QbException3{
        if (select.getWhere() != null) {
            applyFilterNode(select.getWhere(), false);
        }
    }

    /**
     * Walks AND trees and returns true for a BooleanTest, or for a comparison that is not a column
     * against a value. Only a comparison with a ColumnRef on one side and a NamedValue on the
     * other fills filter fields. When hasWhereRef is true, every filter is skipped except the
     * delete types.
     */
    private boolean applyFilterNode(AbstractCopyableDigest filterItem, boolean hasWhereRef) throws QbException3{
        boolean hasReference = false;
        if (filterItem instanceof LogicalExpression2) {
            LogicalExpression2 filter = (LogicalExpression2) filterItem;
            // Nothing under an OR node is visited, so comparisons joined by OR never set any
            // filter field.
            if (filter.getOperator() == ConditionOperator.Or) {
                // OR branches are not turned into filters
            } else {
                applyFilterNode(filter.getLeft(), hasWhereRef);
                applyFilterNode(filter.getRight(), hasWhereRef);
            }
        } else if (filterItem instanceof BooleanTest) {
            hasReference = true;
        } else if (filterItem instanceof BaseTask) {
            BaseTask filter = (BaseTask) filterItem;
            // Any comparison other than column-op-value or value-op-column counts as a reference
            // and is not turned into a filter.
            if (!(filter.getLeft() instanceof ColumnRef) || !(filter.getRight() instanceof NamedValue)) {
                if (filter.getLeft() instanceof NamedValue && (filter.getRight() instanceof ColumnRef)) {
                } else {
                    hasReference = true;
                }
            }
            if (!hasReference) {
                String column = "";
                String value = "";
                CompareOperator operator = filter.getOperator();
                if (filter.getLeft() instanceof ColumnRef) {
                    column = ((ColumnRef) filter.getLeft()).getName();
                    value = ((NamedValue) filter.getRight()).createContext().asString("");
                } else {
                    column = ((ColumnRef) filter.getRight()).getName();
                    value = ((NamedValue) filter.getLeft()).createContext().asString("");
                    // value is on the left side, so the comparison direction is mirrored
                    if (operator == CompareOperator.BIGGER) {
                        operator = CompareOperator.SMALLER;
                    } else if (operator == CompareOperator.SMALLER) {
                        operator = CompareOperator.BIGGER;
                    } else if (operator == CompareOperator.BIGGER_EQUAL) {
                        operator = CompareOperator.SMALLER_EQUAL;
                    } else if (operator == CompareOperator.SMALLER_EQUAL) {
                        operator = CompareOperator.BIGGER_EQUAL;
                    }
                }
                if (!hasWhereRef) {
                    // Matches id itself or the entity prefix plus id; with prefix "Customer",
                    // CustomerId = '1' sets idFilter. Only equality is used.
                    if ((column.equalsIgnoreCase("id") || column.equalsIgnoreCase(this.entityPrefix + "id")) && operator == CompareOperator.EQUAL) {
                        this.idFilter = value;
                    }
                    if (column.equalsIgnoreCase("timemodified")) {
                        // Strict and inclusive bounds are stored the same way, so > and >= both
                        // set the From field. The date and balance branches below work the same
                        // way.
                        if (operator == CompareOperator.BIGGER || operator == CompareOperator.BIGGER_EQUAL) {
                            this.modifiedFrom = value;
                        } else if (operator == CompareOperator.SMALLER || operator == CompareOperator.SMALLER_EQUAL) {
                            this.modifiedTo = value;
                        }
                    } else if (column.equalsIgnoreCase("date") || column.equalsIgnoreCase("txndate")) {
                        if (operator == CompareOperator.BIGGER || operator == CompareOperator.BIGGER_EQUAL) {
                            this.dateFrom = value;
                        } else if (operator == CompareOperator.SMALLER || operator == CompareOperator.SMALLER_EQUAL) {
                            this.dateTo = value;
                        }
                    } else if ((column.equalsIgnoreCase("name") || column.equalsIgnoreCase("fullname") || column.equalsIgnoreCase("parentname") || column.equalsIgnoreCase("Initial")) && (operator == CompareOperator.EQUAL || operator == CompareOperator.LIKE)) {
                        if (column.equalsIgnoreCase("parentname")) {
                            if (operator == CompareOperator.EQUAL) {
                                this.parentNameMatch = "STARTSWITH";
                                if (!value.endsWith(":")) {
                                    value = value + ":";
                                }
                            }
                        } else if (operator == CompareOperator.EQUAL) {
                            this.parentNameMatch = "EXACT";
                        } else if (operator == CompareOperator.LIKE) {
                            this.parentNameMatch = matchMode(value);
                            value = stripWildcards(value);
                        }
                        this.nameFilter = value;
                    } else if ((column.equalsIgnoreCase("referencenumber") || column.equalsIgnoreCase("refnumber")) && (operator == CompareOperator.EQUAL || operator == CompareOperator.LIKE)) {
                        if (operator == CompareOperator.EQUAL) {
                            this.refNumberMatch = "EXACT";
                        } else if (operator == CompareOperator.LIKE) {
                            this.refNumberMatch = matchMode(value);
                            value = stripWildcards(value);
                        }
                        this.refNumberFilter = value;
                    } else if (column.equalsIgnoreCase("balance")) {
                        if (operator == CompareOperator.EQUAL) {
                            this.balanceEquals = value;
                        } else if (operator == CompareOperator.BIGGER || operator == CompareOperator.BIGGER_EQUAL) {
                            this.balanceFrom = value;
                        } else if (operator == CompareOperator.SMALLER || operator == CompareOperator.SMALLER_EQUAL) {
                            this.balanceTo = value;
                        }
                    } else if ((column.equalsIgnoreCase("entity") || column.equalsIgnoreCase("entityid")) && (operator == CompareOperator.EQUAL || operator == CompareOperator.LIKE)) {
                        this.entityFilter = extractFilterValue(column, value, "entity", "entityid", operator);
                        this.entityFilterType = extractFilterType(column, value, "entity", "entityid", operator);
                    } else if ((column.equalsIgnoreCase("item") || column.equalsIgnoreCase("itemid")) && (operator == CompareOperator.EQUAL || operator == CompareOperator.LIKE)) {
                        this.itemFilter = extractFilterValue(column, value, "item", "itemid", operator);
                        this.itemFilterType = extractFilterType(column, value, "item", "itemid", operator);
                    } else if ((column.equalsIgnoreCase("account") || column.equalsIgnoreCase("accountid")) && (operator == CompareOperator.EQUAL || operator == CompareOperator.LIKE)) {
                        this.accountFilter = extractFilterValue(column, value, "account", "accountid", operator);
                        this.accountFilterType = extractFilterType(column, value, "account", "accountid", operator);
                    } else if ((column.equalsIgnoreCase("class") || column.equalsIgnoreCase("classid")) && (operator == CompareOperator.EQUAL || operator == CompareOperator.LIKE)) {
                        this.classFilter = extractFilterValue(column, value, "class", "classid", operator);
                        this.classFilterType = extractFilterType(column, value, "class", "classid", operator);
                    }
                }
                // This check sits outside the hasWhereRef guard, so delete types are gathered in
                // every case. Each equality is appended; for example, two comparisons with 'Bill'
                // and then 'Invoice' give "Bill,Invoice".
                if ((column.equalsIgnoreCase("TxnDelType") || column.equalsIgnoreCase("ListDelType")) && operator == CompareOperator.EQUAL) {
                    this.txnDelTypes.append(this.txnDelTypes.length() > 0 ? "," + value : value);
                }
            }
        }
        return hasReference;
    }

    /**
     * '%abc%' gives CONTAINS, '%abc' gives ENDSWITH, 'abc%' gives STARTSWITH, and a value with no
     * edge % stays EXACT. A lone "%" counts as CONTAINS.
     */
    private String matchMode(String value) {
        String match = "EXACT";
        if (value.startsWith("%") && value.endsWith("%")) {
            match = "CONTAINS";
        } else if (value.startsWith("%")) {
            match = "ENDSWITH";
        } else if (value.endsWith("%")) {
            match = "STARTSWITH";
        }
        return match;
    }

    private String stripWildcards(String value) {
        // The length guard keeps a lone "%" out of substring(1, 0). That value falls to the next
        // branch instead and becomes "". At most one % is removed from each end, so "%ab%" becomes
        // "ab".
        if (value.startsWith("%") && value.endsWith("%") && value.length() > 1) {
            value = value.substring(1, value.length() - 1);
        } else if (value.startsWith("%")) {
            value = value.substring(1);
        } else if (value.endsWith("%")) {
            value = value.substring(0, value.length() - 1);
        }
        return value;
    }

    /**
     * Name equality and id equality return the value unchanged. A name LIKE ending in ":%" returns
     * the value without those two characters, so 'Acme:%' becomes "Acme". Every other case returns
     * "".
     */
    private String extractFilterValue(String column, String value, String namecolumn, String idcolumn, CompareOperator operator) {
        String filter = "";
        if (column.equalsIgnoreCase(namecolumn) && operator == CompareOperator.EQUAL) {
            return value;
        } else if (column.equalsIgnoreCase(namecolumn) && operator == CompareOperator.LIKE) {
            if (value.endsWith(":%")) {
                filter = value.substring(0, value.length() - 2);
            } else {
                return filter;
            }
        } else if (column.equalsIgnoreCase(idcolumn) && operator == CompareOperator.EQUAL) {
            return value;
        } else {
            return filter;
        }
        return filter;
    }

    /**
     * Gives the filter kind that matches extractFilterValue: "Name", "NameWithChildren" or "ID".
     * Each case that extractFilterValue answers with "" also gives "".
     */
    private String extractFilterType(String column, String value, String namecolumn, String idcolumn, CompareOperator operator) {
        String filter = "";
        if (column.equalsIgnoreCase(namecolumn) && operator == CompareOperator.EQUAL) {
            filter = "Name";
        } else if (column.equalsIgnoreCase(namecolumn) && operator == CompareOperator.LIKE && value.endsWith(":%")) {
            filter = "NameWithChildren";
        } else if (column.equalsIgnoreCase(idcolumn) && operator == CompareOperator.EQUAL) {
            filter = "ID";
        }
        return filter;
    }

    /**
     * Text from the first '#' onward is dropped before the lookup, so "name#2" becomes "name". A
     * '#' at position 0 is kept.
     */
    private ColumnInfo lookupColumn(String qame) throws QbException3{
        if (qame.indexOf('#') > 0) {
            qame = qame.substring(0, qame.indexOf('#'));
        }
        ColumnInfo qbcolumn = QuickBooksUtil.getColumn(qame, this.columnSchema);
        return qbcolumn;
    }
}
