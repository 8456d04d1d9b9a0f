package SelneNor; public class ModuleLoader { }
