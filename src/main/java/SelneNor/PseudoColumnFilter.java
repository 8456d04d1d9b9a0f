/*
 * Rewrites SQL conditions so that each ColumnAlias operand of a BaseTask node gets an
 * IsPseudoColumn attribute of true on its binding's ColumnInfo when it is a pseudo column. A name
 * counts if it equals, ignoring case, an entry in the configured PseudoColumns list. Failing that,
 * it counts if the column metadata given to the constructor flags it with a true IsPseudoColumn.
 * Every node then continues to the base class's rewriteCondition.
 */
package SelneNor;

import java.util.Hashtable;

class PseudoColumnFilter extends SqlTreeRewriter {
    /**
     * Read from Config once per instance. null is the default passed here, and in that case only
     * the metadata check can match.
     */
    private String[] pseudoColumns = Config.instance.getStringArray(ConnectionProperty.PseudoColumns, (String[]) null);
    private ColumnInfoList columnFilter;

    public PseudoColumnFilter(ColumnInfo[] columnAttributes) {
        // Null or empty metadata leaves columnFilter null, which turns off the metadata check.
        if (columnAttributes != null && columnAttributes.length > 0)
            columnFilter = new ColumnInfoList(columnAttributes);
        else
            columnFilter = null;
    }

    @Override
    protected SourceNode rewriteCondition(SourceNode node)
        throws Exception
    {
        if (node instanceof BaseTask) {
            BaseTask join = (BaseTask)node;
            if (join.getLeft() instanceof ColumnAlias)
                markPseudoColumns((ColumnAlias)join.getLeft());

            if (join.getRight() instanceof ColumnAlias)
                markPseudoColumns((ColumnAlias)join.getRight());
        }

        return super.rewriteCondition(node);
    }

    private void markPseudoColumns(ColumnAlias column) {
        FieldBinding binding = (FieldBinding) column.getBinding();
        // An unbound column gets a new FieldBinding built from its qualifier, name and alias, so
        // the flag has a ColumnInfo to be stored on.
        if (binding == null) {
            binding = new FieldBinding(new ColumnInfo(0, column.getQualifier(), column.getQualifier(), column.getName(), column.getAlias(), new ColumnInfo()));
            column.setBinding(binding);
        }

        ColumnInfo attributes = binding.getField();
        Hashtable extras = attributes.getAttributes();
        if (extras == null) 
            extras = new Hashtable();

        boolean modified = false;
        if (isPseudoColumn(column.getName())) {
            extras.put("IsPseudoColumn", "true");
            modified = true;
        }

        if (modified)
            attributes.setAttribute("IsPseudoColumn", (String) extras.get("IsPseudoColumn"));
    }

    private boolean isPseudoColumn(String columnName) {
        boolean found = false;

        // look for exact match first
        if (pseudoColumns != null) {
            for (String column : pseudoColumns) {
                if (StringUtils2.equalsIgnoreCase(column, columnName)) {
                    found = true;
                    break;
                }
            }
        }

        // if none found and a column filter is present, check meta data for IsPseudoColumn flag
        if (!found && columnFilter != null) {
            // A RuntimeException during the metadata lookup counts as not a pseudo column.
            try {
                if (columnFilter.contains(columnName)) {
                    String flag = columnFilter.getAttribute(columnName, "IsPseudoColumn");
                    if (StringUtils2.toBoolean(flag, false))
                        found = true;
                }
            } catch (RuntimeException ex) {
                // ignore
            }
        }

        return found;
    }
}
