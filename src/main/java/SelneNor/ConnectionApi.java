package SelneNor;

public interface ConnectionApi
{
}
