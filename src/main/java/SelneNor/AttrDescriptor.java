package SelneNor; public class AttrDescriptor { }
