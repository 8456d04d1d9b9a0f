package SelneNor; public class ThrowTag { }
