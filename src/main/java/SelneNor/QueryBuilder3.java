package SelneNor; public class QueryBuilder3 { }
