package SelneNor; public class UrlUtil { }
