package SelneNor;

public interface TransactionHandler
{
}
