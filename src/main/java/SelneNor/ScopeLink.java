package SelneNor; public class ScopeLink { }
