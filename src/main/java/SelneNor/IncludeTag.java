package SelneNor; public class IncludeTag { }
