package SelneNor; public class NestedCall { }
