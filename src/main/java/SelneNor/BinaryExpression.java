package SelneNor;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a binary expression.
 */
public abstract class BinaryExpression extends Expression {

	private Toggleable left;
	private Toggleable right;
	private List<Toggleable> children;

	protected BinaryExpression(String text, Column origin) {
		super(text, origin);
	}

	void setLeft(Toggleable expression) {
		left = expression;
		children = null;
	}

	void setRight(Toggleable expression) {
		right = expression;
		children = null;
	}

	Toggleable getLeft() {
		return left;
	}

	Toggleable getRight() {
		return right;
	}

	@Override
	public void replace(Toggleable from, Toggleable to) {
		if (left == from) {
			setLeft(to);
		}
		if (right == from) {
			setRight(to);
		}
	}

	@Override
	public boolean isConstant() {
		return (left == null || left.isConstant()) && (right == null || right.isConstant());
	}

	@Override
	public void collect(ColumnSource source) throws Exception {
		if (left != null) left.collect(source);
		if (right != null) right.collect(source);
	}

	@Override
	public List<Toggleable> getChildren() {
		if (children != null) {
			return children;
		}
		if (left != null || right != null) {
			children = new ArrayList<Toggleable>();
			if (left != null) children.add(left);
			if (right != null) children.add(right);
		}
		return children;
	}

	@Override
	public Value evaluate(Row row) throws Exception {
		Assert.isTrue(left != null && right != null);
		return combine(left.evaluate(row), right.evaluate(row));
	}

	@Override
	public Value evaluateAlt(Row row) throws Exception {
		Assert.isTrue(left != null && right != null);
		return combineAlt(left.evaluateAlt(row), right.evaluateAlt(row));
	}

	protected abstract Value combine(Value left, Value right);

	protected abstract Value combineAlt(Value left, Value right);
}
