package SelneNor; public class ScriptEntry { }
