package SelneNor;

public class JournalEntryRequest2 extends RequestBase
{

}
