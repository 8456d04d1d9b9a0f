package SelneNor; public interface ScriptSource { }
