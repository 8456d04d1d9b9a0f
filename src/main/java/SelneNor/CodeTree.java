/*
 * Builds a binary tree from HuffmanCodec's code table and uses it to turn one bit sequence into a
 * character. In each code byte array, 1 means go right and any other value means go left. The
 * character is stored at the node where the path ends. decode follows the same rule.
 */
package SelneNor;

/**
 * A binary prefix code tree
 */
class CodeTree
{

    private TreeNode root;

    CodeTree()
    {
        root = new TreeNode(null, null, null);
        buildTree();
    }

    private void buildTree()
    {
        for (int i = 0; i < HuffmanCodec.size(); i++)
        {
            insertCode(HuffmanCodec.codeAt(i), HuffmanCodec
                    .valueAt(i));
        }
    }

    private void insertCode(byte[] c, char value)
    {
        TreeNode cn = root;
        for (int i = 0; i < c.length; i++)
        {
            if (c[i] != 1)
            {
                if (cn.left == null)
                {
                    cn.left = new TreeNode(cn, null, null);
                }
                cn = cn.left;
            }
            else
            {
                if (cn.right == null)
                {
                    cn.right = new TreeNode(cn, null, null);
                }
                cn = cn.right;
            }
        }
        cn.value = value;
    }

    public boolean decode( byte[] input, StringBuffer buffer )
    {
        TreeNode cn = root;
        for (int i = 0; i < input.length; i++)
        {
            cn = ( input[i] == 1 ) ? ( cn.right ) : ( cn.left );
        }
        // Only a leaf yields a character. For input {1,0}, the walk goes right then left. If that
        // node still has children, the input is only a prefix, so nothing is appended and false is
        // returned.
        if ( cn.left == null && cn.right == null )
        {
            buffer.append( cn.value );
            return true;
        }
        else
        {
            return false;
        }
    }

}
