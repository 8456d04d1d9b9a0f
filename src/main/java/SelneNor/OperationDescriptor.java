/*
 * Abstract contract that pairs an operation's typed parameter list with its description.
 */
package SelneNor;

import java.util.List;

abstract class OperationDescriptor {
	public abstract List<TypedParameter> getParameters();
	public abstract String getDescription();
}
