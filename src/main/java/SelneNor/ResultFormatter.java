package SelneNor; public interface ResultFormatter { }
