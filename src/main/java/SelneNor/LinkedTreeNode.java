package SelneNor;

public interface LinkedTreeNode extends Row {

	LinkedTreeNode getParent();

	void setParent(LinkedTreeNode parent);

	int compareTo(LinkedTreeNode node);

}
