package SelneNor; public class PathUtils { }
