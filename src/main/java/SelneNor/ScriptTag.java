package SelneNor; public class ScriptTag { }
