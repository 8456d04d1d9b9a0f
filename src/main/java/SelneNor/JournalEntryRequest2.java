/*
 * Public subclass of QuickBooksRequestBuilder that adds no members of its own.
 */
package SelneNor;

public class JournalEntryRequest2 extends QuickBooksRequestBuilder
{

}
