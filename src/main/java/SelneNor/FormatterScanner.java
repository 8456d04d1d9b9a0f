package SelneNor; public class FormatterScanner { }
