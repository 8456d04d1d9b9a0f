package SelneNor;

/**
 * Immutable snapshot of a connector's capability options, read once from TypedOptions in the
 * constructor into public final fields that the getters return unchanged. The boolean flags
 * default to false and the date formats to an empty array. serverSideFunctions, pseudoColumns and
 * resultsIncludeSchema are read without a default. getFeatureNames derives a list of column names
 * from pseudoColumns, each name appearing once.
 */
public final class ConnectorCapabilities {
    public final boolean sourceResolvesAliases;
    public final boolean supportsAccessMultipleIdSelect;
    public final String[] preferredDateFormats;
    public final String[] serverSideFunctions;
    public final boolean joinSupported;
    public final boolean dynamicProperty;
    public final String pseudoColumns;
    public final String resultsIncludeSchema;

    public ConnectorCapabilities(TypedOptions options) {
        this.sourceResolvesAliases = options.getBooleanOrDefault(ConnectionProperty.SourceResolvesAliases, false);
        this.supportsAccessMultipleIdSelect = options.getBooleanOrDefault(ConnectionProperty.SupportsAccessMultipleIdSelect, false);
        // An empty array is the fallback here, unlike serverSideFunctions below, which is read
        // without one.
        this.preferredDateFormats = options.getStringArrayOrDefault(ConnectionProperty.PreferredDateFormats, new String[0]);
        this.serverSideFunctions = options.getStringArray(ConnectionProperty.ServerSideFunctions);
        this.joinSupported = options.getBooleanOrDefault(ConnectionProperty.IsJoinSupport, false);
        this.dynamicProperty = options.getBooleanOrDefault(ConnectionProperty.HasDynamicProperty, false);
        this.pseudoColumns = options.getString(ConnectionProperty.PseudoColumns);
        this.resultsIncludeSchema = options.getString(ConnectionProperty.ResultsIncludeSchema);
    }

    public boolean isSourceResolvesAliases() {
        return this.sourceResolvesAliases;
    }

    public boolean isSupportsAccessMultipleIdSelect() {
        return this.supportsAccessMultipleIdSelect;
    }

    public String[] getPreferredDateFormats() {
        return this.preferredDateFormats;
    }

    public String[] getServerSideFunctions() {
        return this.serverSideFunctions;
    }

    public boolean isJoinSupported() {
        return this.joinSupported;
    }

    public boolean isDynamicProperty() {
        return this.dynamicProperty;
    }

    public String getPseudoColumns() {
        return this.pseudoColumns;
    }

    public String getResultsIncludeSchema() {
        return this.resultsIncludeSchema;
    }

    /**
     * The names of the pseudo columns (PseudoColumns: table.column, ... with * for every table):
     * the inputs a query may give in its WHERE clause.
     */
    public String[] getFeatureNames() {
        java.util.List<String> names = new java.util.ArrayList<String>();
        if (this.pseudoColumns != null) {
            for (String entry : this.pseudoColumns.split(",")) {
                String name = entry.trim();
                // Only the part after the last dot is kept, and a name with no dot is kept whole:
                // "Invoices.Date, *.Id, Id" gives Date and Id, because the second Id is a repeat.
                // Entries of "*" or "x.*" are dropped.
                name = name.substring(name.lastIndexOf('.') + 1).trim();
                if (name.length() > 0 && !name.equals("*") && !names.contains(name))
                    names.add(name);
            }
        }
        // A null pseudoColumns gives an empty array rather than null.
        return names.toArray(new String[names.size()]);
    }

    // ---------------------------------------------------------------- other names

    public String getIncludeSchema() {
        // Another name for getResultsIncludeSchema, returning the same field.
        return getResultsIncludeSchema();
    }
}
