package SelneNor; public interface ParserListener { }
