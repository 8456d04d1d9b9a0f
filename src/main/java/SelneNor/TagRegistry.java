package SelneNor; public class TagRegistry { }
