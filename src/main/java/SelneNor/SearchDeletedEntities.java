package SelneNor;

/**
 * Searches the list objects deleted from QuickBooks (the qbSearchDeletedEntities operation): a
 * ListDeletedQuery for the list type given as querytype, optionally limited to a range of
 * deletion dates (startmodifieddate, endmodifieddate). Each deleted object comes out with its
 * ListID, ListDelType, FullName, TimeCreated and TimeDeleted. The search itself is the one of
 * {@link SearchQueryHandler}.
 */
public class SearchDeletedEntities extends SearchQueryHandler
{
    /** The list types QBXML names for items: a ListDelType of "Item" does not exist. */
    private static final String ITEM_TYPES = "ItemService,ItemInventory,ItemNonInventory,ItemPayment,ItemDiscount,ItemSalesTax,"
        + "ItemSubtotal,ItemOtherCharge,ItemInventoryAssembly,ItemGroup,ItemSalesTaxGroup,ItemFixedAsset";

    /** The query type of the deleted objects searched, and the input naming their type. */
    protected String getDeletedQueryType()
    {
        return "ListDeleted";
    }

    protected String getDeletedTypeInput()
    {
        return "querytype";
    }

    @Override
    public void execute(RequestContext3 req) throws QbException3
    {
        String deletedType = req.getInput(getDeletedTypeInput());
        if (StringUtils2.isNullOrEmpty(deletedType))
            throw ErrorFactory2.formatException("500", "The {0} input must name the type of the deleted objects.", new Object[] { getDeletedTypeInput() });
        ParamMap inputs = req.getResponse();
        String deletedQuery = getDeletedQueryType();
        inputs.set("querytype", deletedQuery);
        inputs.set("specialquerytype", deletedQuery);
        if (deletedQuery.equals("ListDeleted") && deletedType.equals("Item"))
            deletedType = ITEM_TYPES;
        inputs.set(deletedQuery.equals("ListDeleted") ? "ListDelType" : "TxnDelType", deletedType);
        // the search keeps its query under a connection id until it is read; one search of its own
        if (StringUtils2.isNullOrEmpty(req.getInput("connectionguid")))
            inputs.set("connectionguid", java.util.UUID.randomUUID().toString());
        super.execute(req);
    }

    @Override
    public String getDescription()
    {
        StringBuffer desc = new StringBuffer();
        desc.append("<rsb:info                   desc='Searches the " + (getDeletedQueryType().equals("ListDeleted") ? "list objects" : "transactions") + " deleted from QuickBooks.'>");
        desc.append(this.connectionParams);
        desc.append("<input name='" + getDeletedTypeInput() + "'  desc='The type of the deleted objects, e.g. " + (getDeletedQueryType().equals("ListDeleted") ? "Customer" : "Invoice") + ".' required='true'/>");
        desc.append("<input name='startmodifieddate'      desc='Earliest deletion date to search for.'/>");
        desc.append("<input name='endmodifieddate'        desc='Latest deletion date to search for.'/>");
        desc.append("<output name='" + (getDeletedQueryType().equals("ListDeleted") ? "listid" : "txnid") + "'  desc='The id of the deleted object.'/>");
        desc.append("<output name='timedeleted'           desc='When the object was deleted.'/>");
        desc.append("</rsb:info>");
        return desc.toString();
    }
}
