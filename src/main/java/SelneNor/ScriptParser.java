package SelneNor; public class ScriptParser { }
