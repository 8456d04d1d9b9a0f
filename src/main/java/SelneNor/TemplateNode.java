package SelneNor; public class TemplateNode { }
