package SelneNor; public class ResolvedPath { }
