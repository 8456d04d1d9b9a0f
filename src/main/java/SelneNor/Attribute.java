package SelneNor; public class Attribute { }
