package SelneNor; public interface ClassLoaderProvider { }
