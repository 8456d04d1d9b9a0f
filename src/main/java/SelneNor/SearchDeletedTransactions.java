package SelneNor;

/**
 * Searches the transactions deleted from QuickBooks (the qbSearchDeletedTransactions operation):
 * a TxnDeletedQuery for the transaction type given as txntype; each deleted transaction comes out
 * with its TxnID, TxnDelType, RefNumber, TimeCreated and TimeDeleted.
 */
public class SearchDeletedTransactions extends SearchDeletedEntities
{
    @Override
    protected String getDeletedQueryType()
    {
        return "TxnDeleted";
    }

    @Override
    protected String getDeletedTypeInput()
    {
        return "txntype";
    }
}
