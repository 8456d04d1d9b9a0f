package SelneNor;

/**
 * A parameter of an operation as its info describes it: its name, description, whether it is
 * required ("true"/"false"), its mode ("in" for an input, "out" for an output) and its default.
 */
class ParameterInfo {
	public String name = "";
	public String description = "";
	public String required = "false";
	public String mode = "in";
	public String defaultValue = "";
}
