package SelneNor; public class SourceUri { }
