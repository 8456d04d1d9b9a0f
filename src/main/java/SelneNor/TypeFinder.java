package SelneNor; public interface TypeFinder { }
