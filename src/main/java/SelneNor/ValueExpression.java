package SelneNor; public class ValueExpression { }
