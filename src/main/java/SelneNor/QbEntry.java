package SelneNor;

public interface QbEntry
{
}
