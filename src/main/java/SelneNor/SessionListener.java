package SelneNor;

public interface SessionListener
{
}
