package SelneNor;

class JspCodeBuilder extends ValidationVisitor {
	/**
	 * Only supplies a display name; all other behavior is inherited.
	 */
	@Override
	public String getName() {
		return "JSP Code Builder";
	}
}
