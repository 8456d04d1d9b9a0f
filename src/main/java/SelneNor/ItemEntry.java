package SelneNor; public class ItemEntry { }
