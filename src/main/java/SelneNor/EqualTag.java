package SelneNor; public class EqualTag { }
