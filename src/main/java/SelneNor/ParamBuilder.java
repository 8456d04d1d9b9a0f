/*
 * Turns a parsed Query and its TypedParameter list into a Hashtable that maps column names to
 * string values. buildParams chooses a request type from the statement type. collectParams then
 * reads the column list, for non-zero request types only, and the WHERE tree. collectColumn
 * resolves each column's value from a literal, a bound parameter or an argument list, and putParam
 * stores it. statement and mappedIndex are reset by each buildParams call and read by the helpers.
 */
package SelneNor;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class ParamBuilder {

	/**
	 * The parsed statement for which this builder is helping construct params.
	 */
	private Query statement;

	/**
	 * If UseMappedInput is set, this value identifies the next number that should
	 * be used to construct a unique parameter name. This value is incremented for
	 * each parameter that is added to params.
	 */
	private int mappedIndex;
	
	/**
	 * The parameters that will be passed in.
	 */
	private Hashtable params = new Hashtable( );
	
	/**
	 * The connection associated with the builder
	 */
	private BaseConnection connection;
	
	public ParamBuilder( BaseConnection connection){
		this.connection = connection;
	}

    public Hashtable buildParams(Query phrase, int mode, List<TypedParameter> skipVector)
            throws Exception {
        this.statement = phrase;
        this.mappedIndex = 1;
        params = new Hashtable();
        // Any statement type not listed keeps request type 0, which skips the column list in
        // collectParams.
        int requestType = 0;
        if (mode == 4 || this.statement.isEmpty()) {
			params = paramsFromList(skipVector);
		} else {
			if (statement.getType() == StatementType.UNPARSED) {
				throw ErrorFactory2.create("ConnectionException",
						"Invalid statement for the command type specified.", new Object[0]);
			} else if (statement.getType() == StatementType.UPDATE) {
				requestType = 2;
			} else if (statement.getType() == StatementType.INSERT || statement.getType() == StatementType.UPSERT) {
				requestType = 1;
			} else if (statement.getType() == StatementType.DELETE) {
				requestType = 3;
			}else if (statement.getType() == StatementType.GETDELETED) {
				requestType = 4;
			}
			if (statement.getStatement() != null) {
				collectParams(params, statement.getStatement(), skipVector, requestType);
			}

        }

        return params;
    }

    private void collectParams(Hashtable paramsSet, ResultSink3 stmt, List<TypedParameter> paramsMetaData,
            int subquery) throws Exception {
    	boolean isInsertWithoutColumns = false;
    	// An INSERT, UPDATE or DELETE fed by a SELECT contributes no parameters at all, neither
    	// columns nor WHERE.
    	boolean isUpdateWithoutColumns = stmt instanceof UpdateStatement && ((UpdateStatement)stmt).getSelect() != null;
    	boolean isDeleteWithoutColumns = stmt instanceof DeleteStatement && ((DeleteStatement)stmt).getSelect() != null;
    	if (stmt instanceof InsertQuery) {
    		if (((InsertQuery)stmt).getSelect() != null) {
    			isInsertWithoutColumns = true;
    		}
    	}

        if (!isInsertWithoutColumns &&
		        !isUpdateWithoutColumns && !isDeleteWithoutColumns) {
        	
		    // Listed columns pass upsert true, so a column given twice keeps all its values; WHERE
		    // conditions pass false, so putParam overwrites an existing key.
		    if ((stmt.getColumns() != null) && (subquery != 0)) {
		        for (ColumnAlias c : stmt.getColumns()) {
		            if (c instanceof ColumnRef) {
		                collectColumn(paramsSet, (ColumnRef) c, null,
		                        paramsMetaData, true);
		            }
		        }
		    }
		
		    if (stmt.getWhere() != null) {
		        collectExpression(paramsSet, stmt.getWhere(), paramsMetaData);
		    }
			
		}
    }

    private void collectExpression(Hashtable paramsSet, AbstractCopyableDigest expr,
            List<TypedParameter> paramsMetaData) throws Exception {
        // Only comparisons with a ColumnRef on the left are collected, mapping that column to the
        // right side; AND/OR nodes recurse into both sides, BooleanTest into its inner expression,
        // and any other node is ignored.
        if (expr instanceof BooleanTest) {
            collectExpression(paramsSet, ((BooleanTest) expr).getExpression(),
                    paramsMetaData);
        } else if (expr instanceof BaseTask) {
            if (((BaseTask) expr).getLeft() instanceof ColumnRef) {
                collectColumn(paramsSet,
                        (ColumnRef) ((BaseTask) expr).getLeft(),
                        ((BaseTask) expr).getRight(), paramsMetaData, false);
            }
        } else if (expr instanceof LogicalExpression2) {
            collectExpression(paramsSet, ((LogicalExpression2) expr).getLeft(),
                    paramsMetaData);
            collectExpression(paramsSet,
                    ((LogicalExpression2) expr).getRight(), paramsMetaData);
        }
    }

    private void collectColumn(Hashtable paramsSet, ColumnRef name, AbstractCopyableDigest detail,
            List<TypedParameter> paramsMetaData, boolean upsert) throws Exception {
        String table = statement.getStatement().getTableName().toLowerCase();
        String key = name.getColumnName();
        String tmp = key;

        // With no right side, as for a listed column, the value comes from the column's own source
        // expression.
        if (detail == null) {
            detail = name.getSource();
        }

        // The column name, cut at its first '#', is looked up in the table's metadata and replaced
        // by its internalcolumnname property; a null or empty property keeps the original name.
        if (Config.settings.isEnabled(ConnectionProperty.UseInternalName)) {
            String extrafields = connection.getProperty("PseudoColumns");
            ColumnInfoList cols = connection.getColumnInfo(null, null, table, false, extrafields);
            String strName = stripAlias(tmp);
            if (cols.containsColumn(strName))
                tmp = cols.getColumnProperty(strName, "internalcolumnname");
            if (tmp == null || tmp.length() <= 0)
                tmp = key;
        }

        // A parameter counts only when paramsMetaData holds it with a non-null value and the
        // column name is not yet a key.
        if (ForeignKeyParser.isNamedValue(detail)) {
            TypedParameter item = findItem(paramsMetaData,
                    ((NamedValue) detail).getName());
            if (item != null && item.getValue() != null) {
                if (paramsSet.containsKey(key) == false) {
                    putParam(paramsSet, tmp, item.getValueAsString(), upsert);
                }
            }
        } else if (detail instanceof ArgumentList) {
            // Builds "(a,b)" text, quoting string and datetime elements, e.g. 1 and x give
            // (1,'x'); an unresolved parameter adds an empty element, as in (,2).
            StringBuilder val = new StringBuilder();
            for (AbstractCopyableDigest e : ((ArgumentList) detail).getArguments()) {
                if (val.length() > 0)
                    val.append(",");
                ValueType valueType = ValueType.UNKNOWN;
                String elementVal = "";
                if (ForeignKeyParser.isNamedValue(e)) {
                    TypedParameter item = findItem(paramsMetaData,
                            ((NamedValue) e).getName());
                    if (item != null && item.getValue() != null) {
                        if (paramsSet.containsKey(key) == false) {
                            valueType = QuickBooksUtil.parseDataType(MetadataUtils.typeNameOf(item.getType()));
                            elementVal = item.getValueAsString();
                        }
                    }
                } else {
                    SqlValue v = e.createContext();
                    valueType = v.getValueType();
                    elementVal = v.asString("");
                }
                if (valueType == ValueType.STRING
                        || valueType == ValueType.DATETIME)
                    val.append("'").append(elementVal).append("'");
                else
                    val.append(elementVal);
            }
            val.insert(0, "(").append(")");
            putParam(paramsSet, tmp, val.toString(), upsert);
        } else if (detail instanceof NamedValue) {
            // Literal NULL values are not stored.
            SqlValue val = detail == null ? null : detail.createContext();
            if (val != null && val.getValueType() != ValueType.NULL) {
                putParam(paramsSet, tmp, val.asString((String) null), upsert);
            }
        }
    }

    private static TypedParameter findItem(List<TypedParameter> skipVector, String key) {
        return QuickBooksUtil.findParameter(skipVector, key);
    }

    /**
     * Cuts at the first '#', e.g. "Amount#2" becomes "Amount"; names without '#' come back
     * unchanged.
     */
    private static String stripAlias(String s) {
        if (s.contains("#"))
            return s.substring(0, s.indexOf('#'));
        else
            return s;
    }

    /**
     * Entries with a null name or value are skipped, a null list yields an empty table, and a
     * later duplicate name overwrites an earlier one.
     */
    public Hashtable paramsFromList(List<TypedParameter> items) {
        Hashtable ht = new Hashtable();
        int count = (items == null) ? 0 : items.size();
        for (int i = 0; i < count; i++) {
            TypedParameter item = items.get(i);
            if (item.getName() != null && item.getValue() != null)
                ht.put(item.getName(), item.getValueAsString());
        }

        return ht;
    }

    private void putParam(Hashtable ht, String key, String val, boolean upsert) {
    	// make sure we have the correct key based on connection properties
    	String tmp = key;
    	if (!Config.settings.isEnabled(ConnectionProperty.FlexibleSchema)) {
			tmp = stripAlias(tmp);
		}
		// use mapped param if required
    	if (Config.settings.isEnabled(ConnectionProperty.UseMappedInput)) {
			ht.put("map:mappedname" + mappedIndex, tmp);
			tmp = "mappedname" + mappedIndex;
			mappedIndex++;
		}
        // With upsert set, a key that is already present collects all of its values in a list.
        if (ht.containsKey(tmp) && upsert) {
            Object o = ht.get(tmp);
            if (o instanceof List)
                ((List) o).add(val);
            else {
                String cur = (String) o;
                ht.remove(tmp);
                List list = new ArrayList();
                list.add(cur);
                list.add(val);
                ht.put(tmp, list);
            }
        } else {
            ht.put(tmp, val);
        }
    }

}
