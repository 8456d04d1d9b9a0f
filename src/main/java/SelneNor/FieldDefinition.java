package SelneNor; public class FieldDefinition { }
