package SelneNor; public class TagHandlerBase { }
