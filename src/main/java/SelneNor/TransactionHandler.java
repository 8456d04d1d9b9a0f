package SelneNor;

/** The journal entry component, owner of a JournalEntryTransaction. */
public interface TransactionHandler extends QbEntry
{
}
