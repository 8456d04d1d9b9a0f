package SelneNor; public class VariableStore extends DataItem { }
