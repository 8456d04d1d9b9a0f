package SelneNor; public class ScopeRef { }
