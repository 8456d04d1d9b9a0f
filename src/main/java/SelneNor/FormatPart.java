package SelneNor; public class FormatPart { }
