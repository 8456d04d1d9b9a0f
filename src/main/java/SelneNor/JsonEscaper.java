package SelneNor; public class JsonEscaper { }
