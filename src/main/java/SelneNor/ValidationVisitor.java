package SelneNor; public class ValidationVisitor { }
