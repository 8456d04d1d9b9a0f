package SelneNor; public class TryTag { }
