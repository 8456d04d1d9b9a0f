package SelneNor;

public interface LinkedTreeNode extends Row {

	LinkedTreeNode getNext();

	void setNext(LinkedTreeNode next);

	int compareKey(LinkedTreeNode node);

}
