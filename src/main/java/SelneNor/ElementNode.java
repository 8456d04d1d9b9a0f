package SelneNor; public class ElementNode { }
