package SelneNor; public class PrintTag { }
