package SelneNor; public class ByteArrayBuilder { }
