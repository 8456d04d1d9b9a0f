package SelneNor;

public interface QbListener
{
}
