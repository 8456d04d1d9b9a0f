package SelneNor; public class BreakTag { }
