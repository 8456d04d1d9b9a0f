package SelneNor; public class FileOperation { }
