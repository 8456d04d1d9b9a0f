package SelneNor;

public interface RecordCallback
{
}
