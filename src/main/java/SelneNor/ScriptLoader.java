package SelneNor; public interface ScriptLoader { }
