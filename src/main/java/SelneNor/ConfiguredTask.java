package SelneNor;

public final class ConfiguredTask extends BaseTask  {
	private final boolean strict;
	private final PagedRequestBase target;
	
	public ConfiguredTask(AbstractCopyableDigest left, PagedRequestBase right, boolean sync, CompareOperator op) {
		// The right operand is wrapped for the base class and also kept unwrapped as the target.
		super(left, op, new ValueWrapper(right));

		this.target = right;
		this.strict = sync;
	}
	
	/**
	 * Determines whether the task is read-only.
	 */
	@Override
	public boolean isNegatable() {
		// Always false for this task type.
		return false;
	}

	/**
	 * Determines whether the task is enabled.
	 */
	@Override
	public boolean isValid() {
		return true;
	}
	
	/**
	 * Has no effect.
	 */
	@Override
	public void reset() throws Exception {
	}

	/**
	 * Accepts an SqlVisitor.
	 */	
	@Override
	public void accept(SqlVisitor visitor) throws Exception {
		visitor.visit(this);
	}

	/**
	 * The target expression that is being compared against.
	 */
	public PagedRequestBase getTarget() {
		return target;
	}

	/**
	 * Returns the flag given at construction.
	 */
	public boolean isStrict() {
		return strict;
	}
	
	/**
	 * Clones this task.
	 */
	@Override
	public Object clone() {
		// Rebuilds through the constructor, so the target is wrapped again in a new ValueWrapper.
		return new ConfiguredTask(getSource(), getTarget(), isStrict(), getOperator());
	}
}
