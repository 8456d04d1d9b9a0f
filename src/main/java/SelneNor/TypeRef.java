package SelneNor; public class TypeRef { }
