package SelneNor;

import java.util.Hashtable;

class PseudoColumnFilter extends NodeTransformer {
    private String[] pseudoColumns = Config.instance.getStringArray(ConnectionProperty.PseudoColumns, (String[]) null);
    private ColumnInfoList columnFilter;

    public PseudoColumnFilter(ColumnAttributes[] columnAttributes) {
        if (columnAttributes != null && columnAttributes.length > 0)
            columnFilter = new ColumnInfoList(columnAttributes);
        else
            columnFilter = null;
    }

    @Override
    protected SourceNode transform(SourceNode node)
        throws Exception
    {
        if (node instanceof BinaryNode) {
            BinaryNode join = (BinaryNode)node;
            if (join.getLeft() instanceof ColumnIdentifier)
                markPseudoColumns((ColumnIdentifier)join.getLeft());

            if (join.getRight() instanceof ColumnIdentifier)
                markPseudoColumns((ColumnIdentifier)join.getRight());
        }

        return super.transform(node);
    }

    private void markPseudoColumns(ColumnIdentifier column) {
        AttributeBinding binding = column.getBinding();
        if (binding == null) {
            binding = new AttributeBinding(new ColumnAttributes(column.getName(), column.getQualifier()));
            column.setBinding(binding);
        }

        ColumnAttributes attributes = binding.getAttributes();
        Hashtable extras = attributes.getExtraInfo();
        if (extras == null) 
            extras = new Hashtable();

        boolean modified = false;
        if (isPseudoColumn(column.getName())) {
            extras.put("IsPseudoColumn", "true");
            modified = true;
        }

        if (modified)
            binding.setAttributes(new ColumnAttributes(attributes, extras));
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
            try {
                if (columnFilter.contains(columnName)) {
                    String flag = columnFilter.getAttribute(columnName, "IsPseudoColumn");
                    if (StringUtils2.toBoolean(flag, false))
                        found = true;
                }
            } catch (QbException3 ex) {
                // ignore
            }
        }

        return found;
    }
}
