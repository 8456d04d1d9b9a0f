package SelneNor; public class CallTag { }
