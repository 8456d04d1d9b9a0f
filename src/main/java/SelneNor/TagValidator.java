package SelneNor; public class TagValidator { }
