package SelneNor; public class FormatterInfoProvider { }
