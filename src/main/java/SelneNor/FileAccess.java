package SelneNor; public class FileAccess { }
