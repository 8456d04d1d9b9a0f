package SelneNor;

public class ConnectionSettings extends ScalarFunctionBase {
}
