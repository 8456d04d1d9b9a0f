package SelneNor; public class JarLibrary { }
