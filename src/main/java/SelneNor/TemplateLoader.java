package SelneNor; public class TemplateLoader { }
