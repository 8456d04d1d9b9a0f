package SelneNor; public class InfoXmlBuilder { }
