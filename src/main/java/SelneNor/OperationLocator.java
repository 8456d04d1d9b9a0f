package SelneNor; public class OperationLocator { }
