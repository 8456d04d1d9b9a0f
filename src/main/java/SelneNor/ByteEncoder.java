package SelneNor; public class ByteEncoder { }
