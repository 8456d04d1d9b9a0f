/*
 * Evaluates to a fixed edition string when the first member of a chained-column argument is a
 * named value equal to EDITION in any letter case, and to an empty string otherwise.
 */
package SelneNor;

/** 
 Returns the edition of the product.
 */
class EditionFunction extends BuiltinFunction
{
    public EditionFunction(String name, DataType dataType)
    {
        super(name, dataType, 12, 1, 1);
    }

    /** 
     Evaluates the function
     * @param object Objects being passed
     * @return The product edition
     * @throws DatabaseException
     */
    @Override
    public Object evaluate3(Object[] object) throws DatabaseException
    {
        if (object != null && object.length >= 1 && object[0] instanceof ChainedColumn)
        {
            AbstractCopyableDigest comp = ((ChainedColumn)object[0]).getMembers().get(0);
            try
            {
                if (comp instanceof NamedValue && ((NamedValue)comp).getStringValue().equalsIgnoreCase("EDITION"))
                {
                    String mode = "";
                    // Any os.arch other than exactly x86 is reported as 64-bit.
                    if (!System.getProperty("os.arch").equals("x86"))
                    {
                        mode = "64-bit";
                    }
                    else
                    {
                        mode = "32-bit";
                    }                    
                    return "Developer Edition (" + mode + ")";
                }
            } catch (Exception ex) {
                // Any failure while checking the member, such as a null string value, is rethrown
                // as a DatabaseException.
                throw new DatabaseException(16, EncodingException.getMessage(ex));
            }
        }
        return "";
    }
}
