package SelneNor; public class ObjectFactory { }
