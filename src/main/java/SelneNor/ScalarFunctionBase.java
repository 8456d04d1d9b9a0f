package SelneNor;

public interface ScalarFunctionBase
{
}
