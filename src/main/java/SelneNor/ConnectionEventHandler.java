package SelneNor;

public interface ConnectionEventHandler
{
}
