package SelneNor;

/**
 * Represents a column expression element in a parsed query.
 */
public class ColumnReference extends ColumnNode {
	private int kind = -1;
	private SelectResolver.ColumnIndex.ColumnEntry entry;
	
	public ColumnReference(ColumnAlias alias, Column origin, TableReference table) {
		this(alias, alias.getSource(), alias.getName(), table,
				alias.getAlias(), /* qualifier */null, origin);
		ColumnInfo metadata = alias.getMetadata();
		if (metadata != null) {
			MetadataEntry metadataColumn = metadata.getEntry();
			if (metadataColumn != null) {
				String value = metadataColumn.getValue("ISPSEUDOCOLUMN");
				setPseudoColumn(StringUtil2.equalsIgnoreCase(value, "true"));
			}
		}
	}
	
	protected ColumnReference(int kind, SelectResolver.ColumnIndex.ColumnEntry entry, Key key)
			throws Exception {
		this(
				key.getExpression(),
				key.getSubExpression(),
				key.getName(),
				key.getTable(),
				key.getAlias(),
				key.getQualifier(),
				key.getColumn()
		);
		
		this.setOrigin(key.getOrigin());
		this.setDescription(key.getDescription());
		this.entry = entry;
		this.kind = kind;
		this.setPseudoColumn(key.isPseudoColumn());
	}
	
	protected ColumnReference(AbstractCopyableDigest expression,
			AbstractCopyableDigest subExpression, String name,
			TableReference table, String alias, String qualifier, Column origin) {
		super(expression, subExpression, name, table, alias, qualifier, origin);
	}
	/**
	 * Takes over the kind, name and table of the given key.
	 * 
	 * @param key The key to take the values from
	 */
	@Override
	public void update(Key key) throws Exception {
		if (key.isSkipped()) {
			return;
		}
		if (this.kind == key.getKind()) {
			if (this.entry != null) this.entry.getColumns().remove(this);
		}
		this.kind = key.getKind();
		setName(key.getName());
		setTable(key.getTable());
	}
	
	@Override
	protected ColumnNode createChild(int kind, SelectResolver.ColumnIndex.ColumnEntry entry)
			throws Exception {
		return new ColumnReference(kind, entry, this);
	}
	
	/**
	 * @return the column's kind
	 */
	@Override
	public int getKind() {
		return kind;
	}
	
	@Override
	public String toString() {
		return "<" + getName() + ":" + getTable() + ":" + getQualifier() + ">";
	}
	
	@Override
	public SelectResolver.ColumnIndex.ColumnEntry getEntry() {
		return this.entry;
	}
	
	@Override
	public String toSql() throws Exception {
		StringBuilder sb = new StringBuilder();
		sb.append("[").append(getName()).append("]");
		if (!StringUtil2.isEmpty(this.getAlias())) {
			sb.append(" AS [").append(this.getAlias()).append("]");
		}
		
		return sb.toString();
	}
}
