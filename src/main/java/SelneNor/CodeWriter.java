package SelneNor; public class CodeWriter { }
