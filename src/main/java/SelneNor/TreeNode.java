/*
 * A binary tree node holding a char value, two child links and a parent link.
 */
package SelneNor;

class TreeNode
{
  public char value;
  public TreeNode left,  right;
  public TreeNode parent;

  TreeNode (TreeNode parent, TreeNode left, TreeNode right)
  {
    this.left = left;
    this.right = right;
    this.parent = parent;
  }
}
