package SelneNor;

public interface ConnectionSettings extends ScalarFunctionBase {
}
