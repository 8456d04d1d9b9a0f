package SelneNor; public class ContextResult { }
