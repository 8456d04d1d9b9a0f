package SelneNor;

public interface QbSessionApi
{
}
