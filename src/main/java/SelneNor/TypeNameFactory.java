package SelneNor; public class TypeNameFactory { }
