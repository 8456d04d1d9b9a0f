package SelneNor; public class ClassNameResolver { }
