package SelneNor; public class SelectTag { }
