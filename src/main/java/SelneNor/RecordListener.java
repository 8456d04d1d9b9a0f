package SelneNor;

public interface RecordListener
{
}
