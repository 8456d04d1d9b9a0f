package SelneNor; public class ItemSerializer { }
