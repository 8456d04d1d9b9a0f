package SelneNor;

public interface Listener
{
}
