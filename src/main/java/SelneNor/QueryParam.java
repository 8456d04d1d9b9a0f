package SelneNor; public class QueryParam { }
